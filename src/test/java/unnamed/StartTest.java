package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
    @Test
    public void aStartedGameStaysOnItsNoticeOnADesktopHost() throws Exception {
        Game.start();
        // The notice: text on white, in greys where a font draws it anti-aliased. Give the game
        // thread time to move on if it could.
        Game.waitFor("the notice", () -> Game.pixel(0, 0) == 0xFFFFFF && Game.marks(0xFFFFFF, 0, 150, 240, 30));
        // Long enough for a state change, if one came, to show before the asserts.
        Thread.sleep(1500L);
        // State 0 is the notice.
        assertEquals(0, Game.state());
        assertTrue("still the notice", Game.pixel(0, 0) == 0xFFFFFF);
    }
}
