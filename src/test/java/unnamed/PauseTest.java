/*
 * Follows one paused game through each item of the pause menu: resume, help, the sound toggle and
 * quit. Answering no to quit must keep the game paused and unsaved. Answering yes must save and
 * return to the main menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest
{
    @Test
    public void thePauseMenuResumesHelpsTogglesSoundAndQuits() throws Exception {
        Game.start();
        Game.play(1, 0);
        Game.press(Game.SOFT_LEFT, () -> Game.flag("paused"));
        // The dot beside the first row: resume.
        Game.waitFor("the pause menu", () -> Game.pixel(65, 110) == 0xFFFFFF);
        Game.press(Game.SOFT_LEFT, () -> !Game.flag("paused"));
        // The game is paused again, and a single down from here must reach help.
        Game.press(Game.SOFT_LEFT, () -> Game.flag("paused"));
        // Help opened from here comes back here.
        Game.tap(Game.DOWN, "downHeld");
        Game.press(Game.SOFT_LEFT, () -> Game.state() == 9);
        Game.tap(Game.SOFT_LEFT, "softLeftPressed");
        Game.press(Game.SOFT_RIGHT, () -> Game.state() == 3);
        assertTrue(Game.flag("paused"));
        Game.tap(Game.DOWN, "downHeld");
        Game.press(Game.SOFT_LEFT, () -> !Game.flag("soundOn"));
        // Quit: no returns to the paused game, yes saves and opens the menu.
        Game.tap(Game.DOWN, "downHeld");
        Game.press(Game.SOFT_LEFT, () -> Game.state() == 44);
        Game.press(Game.SOFT_RIGHT, () -> Game.state() == 3);
        assertTrue(Game.flag("paused"));
        // The no answer must not have written a record.
        assertEquals(null, Game.savedRecord());
        Game.press(Game.SOFT_LEFT, () -> Game.state() == 44);
        Game.press(Game.SOFT_LEFT, () -> Game.state() == 1);
        // The wait needs both the pause cleared and a saved record, whose first byte is expected
        // to be 1.
        Game.waitFor("the save", () -> !Game.flag("paused") && Game.savedRecord() != null);
        assertEquals("hasSave", 1, Game.savedRecord()[0]);
    }
}
