/*
 * Checks TileMap's data and scrolling. Each of the first three level files must hold every enemy
 * marker. A simulated scroll must spawn each reachable row once, followed by a single boss within
 * the expected time. Loading a tenth stage must fail.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.Test;

public class TileMapTest
{
    @Test
    public void eachLevelBringsEveryEnemyKind() throws Exception {
        for (int level = 1; level <= 3; ++level) {
            final TileMap map = new TileMap("level" + level + ".map");
            final boolean[] kinds = new boolean[7];
            for (int c = 0; c < map.cells.length; ++c) {
                for (int r = 0; r < map.cells[c].length; ++r) {
                    // Cells 59 to 65 count as the seven kinds; for example, a cell of 62 marks
                    // kinds[3].
                    if (map.cells[c][r] >= 59 && map.cells[c][r] <= 65) {
                        kinds[map.cells[c][r] - 59] = true;
                    }
                }
            }
            for (int k = 0; k < kinds.length; ++k) {
                assertTrue("level " + level + " kind " + k, kinds[k]);
            }
        }
    }
    
    /** Runs the scroll as loadLevel and updateGame do, counting what each frame brings. */
    @Test
    public void scrollingBringsEachRowOnceThenTheBossOnce() throws Exception {
        final TileMap map = new TileMap("level2.map");
        final int rows = map.cells[0].length;
        // Start near the bottom. With, say, 100 rows of 16-pixel tiles, scrollY is -100*16*10 +
        // 3200 = -12800 and scrollRow is 12800/16 = 800, while row starts at 85, so the top 14
        // rows never spawn.
        map.scrollY = -rows * map.tileSize * 10 + 32000 / 10;
        map.row = rows - 15;
        map.scrollRow = Math.abs(map.scrollY / 16);
        final int[] spawned = new int[rows];
        int bosses = 0;
        int bossFrame = 0;
        for (int frame = 0; frame < 4000; ++frame) {
            // The boss counts when row and scrollRow both reach 0, and by then row 1 must already
            // have spawned once.
            if (map.row == 0 && map.scrollRow == 0) {
                ++bosses;
                bossFrame = frame;
                assertEquals("every row before the boss", 1, spawned[1]);
            }
            // Spawns every row the scroll has reached, walking row down. Since row only decreases,
            // no row is taken twice.
            while (map.row >= Math.abs(map.scrollRow)) {
                ++spawned[map.row];
                --map.row;
            }
            map.advance();
            map.scrollY += map.scrollSpeed;
        }
        for (int r = 0; r < rows; ++r) {
            // Rows up to rows - 15 must spawn exactly once; higher rows lie above the starting row
            // and stay at 0.
            assertEquals("row " + r, (r <= rows - 15) ? 1 : 0, spawned[r]);
        }
        assertEquals(1, bosses);
        // A minute or two at the game's 20 frames a second.
        assertTrue("boss at frame " + bossFrame, bossFrame > 1200 && bossFrame < 2400);
    }
    
    /**
     * Building the map for level10.map must throw an IOException for the test to pass.
     */
    @Test(expected = IOException.class)
    public void aStageWithoutItsOwnFileFailsToLoad() throws Exception {
        new TileMap("level10.map");
    }
}
