package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class HideTest
{
    @Test
    public void hidingPausesAndTheFiveKeyResumesWithTheSound() throws Exception {
        Game.start();
        Game.play(1, 0);
        final Player music = Game.music();
        // This is what the platform calls when the canvas leaves the screen.
        Game.canvas.hideNotify();
        Game.waitFor("the pause", () -> Game.flag("paused"));
        // PREFETCHED means the music has stopped but is still loaded.
        assertEquals(Player.PREFETCHED, music.getState());
        // The overlay: black, with the pause notice on it. A font may draw it anti-aliased, in greys.
        assertTrue("pause notice", Game.pixel(0, 0) == 0 && Game.marks(0, 0, 100, 240, 30));
        // Only the 5 or centre key answers while hidden.
        Game.canvas.keyPressed(Game.SOFT_LEFT);
        assertFalse(Game.flag("softLeftPressed"));
        // 53 is the 5 key.
        Game.canvas.keyPressed(53);
        Game.canvas.keyReleased(53);
        // Resuming clears hidden, but the game stays paused while the music starts again.
        assertFalse(Game.flag("hidden"));
        assertTrue(Game.flag("paused"));
        assertTrue(Game.flag("soundOn"));
        assertEquals(Player.STARTED, music.getState());
    }
}
