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
        Game.waitFor("the purchase screen", () -> Game.pixel(120, 80) == 0x80C0FF);
        final int[] screen = Game.screen();
        assertEquals(0xFFE600, screen[10 * 240 + 120]);
        assertEquals(0x969696, screen[250 * 240 + 120]);
        assertEquals(0x00C800, screen[310 * 240 + 5]);
        assertEquals(0xC80000, screen[310 * 240 + 234]);
        Game.press(Game.SOFT_LEFT, () -> Game.state() == 1);
        assertEquals("paid is saved", 1, Game.savedRecord()[5]);
        assertFalse(Game.midletEnded());
    }
}
