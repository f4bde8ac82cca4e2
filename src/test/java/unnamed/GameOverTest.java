/*
 * Drops the ship's hp to 0 in play and follows the end screen back to the menu. A record must then
 * be saved, with 1 as its first byte.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameOverTest
{
    @Test
    public void losingTheShipEndsTheGameWithASave() throws Exception {
        Game.start();
        Game.play(1, 0);
        Game.player().hp = 0;
        Game.waitState(11);
        Game.waitFor("the end screen", () -> Game.pixel(5, 5) == 0);
        Game.press(Game.SOFT_RIGHT, () -> Game.state() == 1);
        Game.waitFor("the save", () -> Game.savedRecord() != null);
        assertEquals("hasSave", 1, Game.savedRecord()[0]);
    }
}
