/*
 * Picks new game and checks that the ship choice draws three ships and preview shots. It moves the
 * selection past both ends, then expects the chosen ship to start stage one with its weapon.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewGameTest
{
    private static final int SHIP = 0x30A0FF;
    
    @Test
    public void newGameShowsThreeShipsAndTheChosenOneFliesTheFirstStage() throws Exception {
        Game.start();
        Game.openMenu();
        Game.choose(1, Game::choosingShips);
        Game.waitFor("three ships and the preview shots", () -> Game.looks(60, 195, NewGameTest.SHIP, 120, 195, NewGameTest.SHIP, 170, 195, NewGameTest.SHIP) && Game.shows(0xFFF040, 0, 0, 240, 170));
        // Left from the first ship wraps to the third, right from the third to the first.
        Game.press(Game.LEFT, () -> ((Byte)Game.get("selectedIndex")).intValue() == 2);
        Game.tap(Game.RIGHT, "rightHeld");
        Game.tap(Game.RIGHT, "rightHeld");
        // From index 2, two rights wrap to 0 and then to 1. So the second ship's slot and weapon
        // type, both 1, are expected.
        Game.press(Game.SOFT_LEFT, () -> Game.state() == 3);
        assertEquals(1, ((Byte)Game.get("weaponSlot")).intValue());
        assertEquals(1, ((Byte)Game.get("weaponType")).intValue());
        assertEquals(1, ((Byte)Game.get("stage")).intValue());
        Game.waitFor("the ship in play", () -> Game.player().alive && Game.shows(NewGameTest.SHIP, 0, 40, 240, 280));
    }
}
