/*
 * Even with Billing set to answer paid, the right soft key in state 66 must end the MIDlet and
 * leave no saved record.
 */
package unnamed;

import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PurchaseDeclinedTest
{
    @Test
    public void theRightSoftKeyLeavesWithoutBuying() throws Exception {
        Game.start();
        Billing.answerPaid(true);
        Game.state(66);
        Game.press(Game.SOFT_RIGHT, Game::midletEnded);
        assertNull(Game.savedRecord());
    }
}
