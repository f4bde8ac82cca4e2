/*
 * Walks the main menu's items and the screens they open, checking that each one leads back to the
 * menu. Each test opens the menu first. menuReopened compares menuImage with the object held
 * before leaving, so a menu that was left and loaded again is told apart from one that never
 * closed.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;

public class MenuTest
{
    private static final int TITLE = 0x203040;
    
    @Before
    public void openMenu() throws Exception {
        Game.start();
        Game.openMenu();
    }
    
    @Test
    public void upFromTheFirstItemWrapsToExitAndNoComesBack() throws Exception {
        final Object menu = Game.get("menuImage");
        Game.waitFor("the title", () -> Game.pixel(5, 5) == MenuTest.TITLE);
        // One 13px row of the menu strip, between arrows that blink.
        Game.waitFor("the item's row", () -> Game.looks(100, 172, 0xF0F0F0, 100, 173, MenuTest.TITLE));
        // Waiting for the arrows to be on and then off shows that they blink rather than stay
        // drawn.
        Game.waitFor("the arrows on", () -> Game.pixel(86, 165) == 0xFFD000 && Game.pixel(155, 165) == 0xFFD000);
        Game.waitFor("the arrows off", () -> Game.pixel(86, 165) == MenuTest.TITLE);
        // Up from the first item wraps to exit. The left soft key opens the exit question in state
        // 16, and the right soft key answers no.
        Game.tap(Game.UP, "upHeld");
        Game.press(Game.SOFT_LEFT, () -> Game.state() == 16);
        Game.press(Game.SOFT_RIGHT, () -> Game.state() == 1);
        Game.menuReopened(menu);
        assertFalse(Game.midletEnded());
    }
    
    @Test
    public void downFromExitWrapsToNewGame() throws Exception {
        // Up then down lands back on the first item, new game, which must open the ship choice.
        Game.tap(Game.UP, "upHeld");
        Game.tap(Game.DOWN, "downHeld");
        Game.press(Game.SOFT_LEFT, Game::choosingShips);
        Game.press(Game.SOFT_RIGHT, () -> Game.state() == 1);
    }
    
    @Test
    public void resumeIsOfferedOnlyWhilePaused() throws Exception {
        // The menu reads paused as it opens: leave it through the exit question and come back.
        final Object menu = Game.get("menuImage");
        Game.tap(Game.UP, "upHeld");
        Game.press(Game.SOFT_LEFT, () -> Game.state() == 16);
        Game.set("weaponPower", Integer.valueOf(3));
        Game.set("paused", Boolean.TRUE);
        Game.press(Game.SOFT_RIGHT, () -> Game.state() == 1);
        Game.menuReopened(menu);
        // The paused menu starts on resume; up wraps to exit and down back to resume.
        Game.tap(Game.UP, "upHeld");
        Game.tap(Game.DOWN, "downHeld");
        Game.press(Game.SOFT_LEFT, () -> Game.state() == 3);
        assertFalse(Game.flag("paused"));
    }
    
    @Test
    public void continueWithoutASaveShowsTheNoRecordNoticeAndStaysOnTheMenu() throws Exception {
        final Object menu = Game.get("menuImage");
        // With hasSave false, item two shows a black notice instead of loading a stage, and then
        // the menu comes back with new images.
        Game.choose(2, () -> Game.pixel(5, 5) == 0);
        Game.menuReopened(menu);
        assertFalse(Game.flag("hasSave"));
        Game.waitFor("the title", () -> Game.pixel(5, 5) == MenuTest.TITLE);
    }
    
    @Test
    public void helpShowsTwoPagesThenTheMenu() throws Exception {
        final Object menu = Game.get("menuImage");
        Game.choose(3, () -> Game.state() == 9);
        final int[] first = Game.screen();
        // tap waits until the game thread has cleared softLeftPressed, so the key is taken once
        // and only one page turns.
        Game.tap(Game.SOFT_LEFT, "softLeftPressed");
        // Comparing whole captures shows that the page changed, without knowing what either page
        // holds.
        Game.waitFor("the second page", () -> !java.util.Arrays.equals(first, Game.screen()));
        Game.press(Game.SOFT_RIGHT, () -> Game.state() == 1);
        Game.menuReopened(menu);
    }
    
    @Test
    public void aboutReturnsOnTheRightSoftKey() throws Exception {
        final Object menu = Game.get("menuImage");
        // Item four leads to state 8. Its black pixel at (5, 5) tells the about page from the
        // menu's title colour.
        Game.choose(4, () -> Game.state() == 8);
        Game.waitFor("the about page", () -> Game.pixel(5, 5) == 0);
        Game.press(Game.SOFT_RIGHT, () -> Game.state() == 1);
        Game.menuReopened(menu);
    }
    
    @Test
    public void moreGamesOpensThePortalAndTheMenuComesBack() throws Exception {
        final Object menu = Game.get("menuImage");
        final PrintStream out = System.out;
        // Printed output is captured to see the portal request. finally restores System.out even
        // if the wait times out.
        final ByteArrayOutputStream said = new ByteArrayOutputStream();
        System.setOut(new PrintStream(said, true));
        try {
            Game.choose(5, () -> said.toString().contains("AppRouter"));
        }
        finally {
            System.setOut(out);
        }
        // The printed request must name the game's MIDlet class.
        assertTrue(said.toString().contains("unnamed.MID"));
        Game.menuReopened(menu);
    }
}
