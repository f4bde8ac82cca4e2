package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the operator's billing SDK, which can't be had here. It charges nothing: a
 * purchase answers unpaid unless a test has set the answer by its own call to answerPaid.
 */
public final class Billing
{
    private static boolean paidAnswer;
    
    /** For tests only: the answer the next purchases give. */
    static void answerPaid(final boolean paid) {
        Billing.paidAnswer = paid;
    }
    
    public static void init() {
    }
    
    public static boolean purchase(final MIDlet midlet, final Displayable screen, final int item, final int count) {
        return Billing.paidAnswer;
    }
    
    /** Leaves the game, as the SDK's exit does. */
    public static void exit(final MIDlet midlet) {
        midlet.notifyDestroyed();
    }
}
