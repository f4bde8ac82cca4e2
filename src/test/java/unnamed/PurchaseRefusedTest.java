/*
 * With no paid answer set on Billing, the left soft key in state 66 must end the MIDlet, keep the
 * state at 66 and save nothing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PurchaseRefusedTest
{
    @Test
    public void anUnpaidPurchaseEndsTheGame() throws Exception {
        Game.start();
        Game.state(66);
        Game.press(Game.SOFT_LEFT, Game::midletEnded);
        assertEquals(66, Game.state());
        assertNull("nothing saved", Game.savedRecord());
    }
}
