/*
 * Checks that Continue restores what saveRecord stored. A record is written for stage 3 and the
 * third ship, and the live fields are then set back to other values. Picking the menu's second
 * item must bring both values back and start play.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContinueTest
{
    @Test
    public void continueLoadsTheSavedStageAndShip() throws Exception {
        Game.start();
        Game.set("hasSave", Boolean.TRUE);
        Game.set("stage", Byte.valueOf((byte)3));
        Game.set("selectedIndex", Byte.valueOf((byte)2));
        Game.set("weaponSlot", Byte.valueOf((byte)2));
        Game.set("weaponType", Byte.valueOf((byte)0));
        Game.call("saveRecord");
        // The fields are overwritten after the save, so the asserts below can pass only if
        // Continue reads the record.
        Game.set("hasSave", Boolean.FALSE);
        Game.set("stage", Byte.valueOf((byte)1));
        Game.set("weaponSlot", Byte.valueOf((byte)0));
        Game.openMenu();
        Game.choose(2, () -> Game.state() == 3 && Game.player().alive);
        assertEquals(3, ((Byte)Game.get("stage")).intValue());
        assertEquals(2, ((Byte)Game.get("weaponSlot")).intValue());
        // The third map, and the third ship's beam.
        Game.waitFor("the third map", () -> Game.pixel(239, 319) == 0x401040);
        Game.waitFor("the beam", () -> Game.pool("playerShots")[0].alive && Game.pool("playerShots")[0].kind == 0);
    }
}
