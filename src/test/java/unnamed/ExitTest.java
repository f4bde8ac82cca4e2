/*
 * Picks menu item seven, then expects the left soft key to end the MIDlet.
 */
package unnamed;

import org.junit.Test;

public class ExitTest
{
    @Test
    public void yesOnTheExitQuestionEndsTheGame() throws Exception {
        Game.start();
        Game.openMenu();
        Game.choose(7, () -> Game.state() == 16);
        Game.press(Game.SOFT_LEFT, Game::midletEnded);
    }
}
