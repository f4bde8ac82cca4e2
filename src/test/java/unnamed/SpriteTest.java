/*
 * Checks how a Sprite slot is reused. Spawn must reset motion and frame, and move must add
 * velocity to position. Draw must copy only the current frame's cell from a strip, and nothing at
 * all for a dead sprite.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SpriteTest
{
    @Test
    public void aReusedSlotSpawnsAtRestAndMovesByItsVelocity() throws Exception {
        final Sprite sprite = new Sprite(null, null);
        sprite.spawn(1, 0, 0, 8, 8, 28);
        sprite.vx = -500;
        sprite.vy = 700;
        sprite.frame = 2;
        sprite.alive = false;
        // Arguments read as kind, x, y, width, height and age. The asserts expect kind 4 and age
        // 6, and after a move by (300, -200), position 1300, 1800.
        sprite.spawn(4, 1000, 2000, 24, 24, 6);
        assertEquals(true, sprite.alive);
        assertEquals(4, sprite.kind);
        assertEquals(6, sprite.age);
        assertEquals(0, sprite.vx);
        assertEquals(0, sprite.vy);
        assertEquals(0, sprite.frame);
        sprite.vx = 300;
        sprite.vy = -200;
        sprite.move();
        assertEquals(1300, sprite.x);
        assertEquals(1800, sprite.y);
    }
    
    @Test
    public void drawShowsOnlyTheFramesCellAndNothingWhenDead() throws Exception {
        Game.start();
        // Two 2x2 cells side by side: red, then green.
        final Image strip = Image.createRGBImage(new int[] { 0xFFFF0000, 0xFFFF0000, 0xFF00FF00, 0xFF00FF00, 0xFFFF0000, 0xFFFF0000, 0xFF00FF00, 0xFF00FF00 }, 4, 2, false);
        final Image screen = Image.createImage(20, 20);
        final Graphics g = screen.getGraphics();
        final Sprite sprite = new Sprite(null, null);
        // Per the asserts below, position 500, 600 lands on screen pixel (5,6), one hundredth of
        // each, so the 2x2 cell covers (5,6) to (6,7).
        sprite.spawn(0, 500, 600, 2, 2, 0);
        sprite.alive = false;
        sprite.draw(g, strip);
        // A dead sprite draws nothing, so the mutable image keeps its white fill.
        assertEquals(0xFFFFFF, Game.pixel(screen, 5, 6));
        sprite.alive = true;
        // Frame 1 selects the second cell, green. Red at (5,6) would mean frame 0's cell was
        // drawn, and colour at x 4 or 7 would mean more than one cell's width was copied.
        sprite.frame = 1;
        sprite.draw(g, strip);
        assertEquals(0x00FF00, Game.pixel(screen, 5, 6));
        assertEquals(0x00FF00, Game.pixel(screen, 6, 7));
        assertEquals(0xFFFFFF, Game.pixel(screen, 4, 6));
        assertEquals(0xFFFFFF, Game.pixel(screen, 7, 6));
    }
}
