/*
 * Drives SpriteAnimation through setAnimation, draw and update on an offscreen Image, then reads
 * pixels back to tell which frame was drawn and whether the caller's clip survives.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SpriteAnimationTest
{
    @Test
    public void framesPlayInOrderAcrossRowsAndWrap() throws Exception {
        Game.start();
        final SpriteAnimation animation = new SpriteAnimation("/anim.sprite", "/anim.png");
        final Image screen = Image.createImage(10, 10);
        final Graphics g = screen.getGraphics();
        animation.setAnimation(0);
        // Animation 0 runs red, green, blue, and the fourth step expects red again, so update must
        // wrap to the first frame after the last. Drawn at (1,1), pixel (2,2) lies inside every
        // frame.
        final int[] expected = { 0xFF0000, 0x00FF00, 0x0000FF, 0xFF0000 };
        for (int i = 0; i < expected.length; ++i) {
            animation.draw(g, 1, 1);
            assertEquals("step " + i, expected[i], Game.pixel(screen, 2, 2));
            animation.update();
        }
        // Animation 1 must repaint (2,2) white, a pixel that would otherwise still show the red
        // from the last step.
        animation.setAnimation(1);
        animation.draw(g, 1, 1);
        assertEquals(0xFFFFFF, Game.pixel(screen, 2, 2));
    }
    
    @Test
    public void drawLeavesTheClipAsItWas() throws Exception {
        Game.start();
        final SpriteAnimation animation = new SpriteAnimation("/feij.sprite", "/feij.png");
        animation.setAnimation(0);
        final Graphics g = Image.createImage(240, 320).getGraphics();
        // The clip differs from the full image, so a draw that narrows the clip without restoring
        // it fails one of the four asserts below.
        g.setClip(5, 7, 200, 300);
        animation.draw(g, 60, 40);
        assertEquals(5, g.getClipX());
        assertEquals(7, g.getClipY());
        assertEquals(200, g.getClipWidth());
        assertEquals(300, g.getClipHeight());
    }
}
