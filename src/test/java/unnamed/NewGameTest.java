package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest
{
    private static final int SHIP = 0x30A0FF;
    
    @Test
    public void newGameShowsThreeShipsAndTheChosenOneFliesTheFirstStage() throws Exception {
        Game.start();
        Game.openMenu();
        Game.choose(1, Game::choosingShips);
        Game.waitFor("the preview shots", () -> NewGameTest.shows(0xFFF040));
        final int[] screen = Game.screen();
        for (int x = 60; x < 200; x += 50) {
            assertEquals("ship at " + x, NewGameTest.SHIP, screen[195 * 240 + x]);
        }
        // Left from the first ship wraps to the third, right from the third to the first.
        Game.tap(Game.LEFT, "leftHeld");
        assertEquals(2, ((Byte)Game.get("selectedIndex")).intValue());
        Game.tap(Game.RIGHT, "rightHeld");
        Game.tap(Game.RIGHT, "rightHeld");
        Game.press(Game.SOFT_LEFT, () -> Game.state() == 3);
        assertEquals(1, ((Byte)Game.get("weaponSlot")).intValue());
        assertEquals(1, ((Byte)Game.get("weaponType")).intValue());
        assertEquals(1, ((Byte)Game.get("stage")).intValue());
        Game.waitFor("the ship in play", () -> Game.player().alive);
        assertTrue(NewGameTest.shows(NewGameTest.SHIP));
    }
    
    private static boolean shows(final int colour) {
        final int[] screen = Game.screen();
        for (int i = 0; i < screen.length; ++i) {
            if (screen[i] == colour) {
                return true;
            }
        }
        return false;
    }
}
