/*
 * Covers a paid purchase. Billing answers paid, and the test waits in state 66 until the purchase
 * screen's colours show. The left soft key must then lead to state 1 with a saved record, and the
 * MIDlet must still be running.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class PurchaseTest
{
    @Test
    public void aPaidPurchaseIsSavedAndOpensTheMenu() throws Exception {
        Game.start();
        Billing.answerPaid(true);
        Game.state(66);
        // The feature animation with the flash, service, yes and no images around it.
        Game.waitFor("the purchase screen", () -> Game.looks(120, 80, 0x80C0FF, 120, 10, 0xFFE600, 120, 250, 0x969696, 5, 310, 0x00C800, 234, 310, 0xC80000));
        Game.press(Game.SOFT_LEFT, () -> Game.state() == 1);
        Game.waitFor("the save", () -> Game.savedRecord() != null);
        // Byte 5 of the saved record holds the paid flag, written as 1.
        assertEquals("paid is saved", 1, Game.savedRecord()[5]);
        assertFalse(Game.midletEnded());
    }
}
