/*
 * Plays stage 1 up to its boss, kills it and follows the game to stage 2's own map. It then jumps
 * to stage 9, kills that boss, and checks that the game returns to state 1 with the stage reset to
 * 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StageClearTest
{
    @Test
    public void killingTheBossClearsTheStageAndAfterStageNineTheGame() throws Exception {
        Game.start();
        Game.play(1, 0);
        StageClearTest.killBoss(8);
        Game.press(Game.SOFT_LEFT, () -> Game.state() == 3 && ((Byte)Game.get("stage")).intValue() == 2);
        // Stage 2 flies over its own map.
        Game.waitFor("the second map", () -> Game.pixel(239, 319) == 0x104020);
        Game.play(9, 0);
        StageClearTest.killBoss(9);
        Game.waitState(7);
        Game.press(Game.SOFT_RIGHT, () -> Game.state() == 1);
        assertEquals(1, ((Byte)Game.get("stage")).intValue());
    }
    
    /** Scrolls the map to its top, where the boss comes, and kills the boss. */
    private static void killBoss(final int kind) throws Exception {
        // The map is swapped for a fresh level1 map at row 0 with scrollY and scrollRow at -1,
        // which puts the scroll at its top, where the boss comes. The current speed is kept so
        // frame timing matches the stage.
        final TileMap map = (TileMap)Game.get("map");
        final TileMap top = new TileMap("level1.map");
        top.row = 0;
        top.scrollY = -1;
        top.scrollRow = -1;
        top.scrollSpeed = map.scrollSpeed;
        Game.set("map", top);
        final Sprite[] enemies = Game.pool("enemies");
        Game.waitFor("the boss", () -> StageClearTest.find(enemies, kind) != null);
        // Only hp is zeroed, and the game's own update must then carry the kill through to state 6
        // or 7.
        StageClearTest.find(enemies, kind).hp = 0;
        Game.waitFor("stage clear", () -> Game.state() == 6 || Game.state() == 7);
    }
    
    /**
     * Returns the first live enemy of the given kind, or null if there is none; dead slots are
     * skipped even when their kind matches.
     */
    private static Sprite find(final Sprite[] enemies, final int kind) {
        for (int i = 0; i < enemies.length; ++i) {
            if (enemies[i].alive && enemies[i].kind == kind) {
                return enemies[i];
            }
        }
        return null;
    }
}
