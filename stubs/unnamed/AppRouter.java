package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the "more games" portal SDK, which can't be had here. It says what it was asked
 * to open and returns to the game.
 */
public final class AppRouter
{
    private static final AppRouter INSTANCE = new AppRouter();
    
    public static AppRouter getInstance() {
        return AppRouter.INSTANCE;
    }
    
    public void open(final MIDlet midlet) {
        System.out.println("AppRouter stand-in: open the more-games portal for " + midlet.getClass().getName());
    }
}
