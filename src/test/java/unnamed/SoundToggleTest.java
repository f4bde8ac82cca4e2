/*
 * From the open menu, item 6 toggles sound. Choosing it must turn soundOn off and leave the music
 * prefetched. A second left soft key must turn it on again and start the music, with the menu
 * still in state 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundToggleTest
{
    @Test
    public void theSoundItemStopsAndStartsTheMusic() throws Exception {
        Game.start();
        Game.openMenu();
        final Player music = Game.music();
        Game.choose(6, () -> !Game.flag("soundOn") && music.getState() == Player.PREFETCHED);
        // The sound item keeps the menu open on itself.
        Game.press(Game.SOFT_LEFT, () -> Game.flag("soundOn") && music.getState() == Player.STARTED);
        assertEquals(1, Game.state());
    }
}
