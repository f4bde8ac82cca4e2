/*
 * Drives DrawUtil.drawLogo by hand on an off-screen image. Twenty frames bring logoStep to 20, and
 * later frames stay there while musicPending holds. Clearing the flag lets the step go on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class LogoTest
{
    @Test
    public void theLogoStepsToTheSoundQuestionAndWaitsThereForTheChoice() throws Exception {
        Game.start();
        final Image screen = Image.createImage(240, 320);
        final Graphics g = screen.getGraphics();
        final Image sound = Image.createImage("/Mobile/soundY.png");
        final Image logo = Image.createImage("/Mobile/logoMenu.png");
        // Both are static and shared with the running game, so they are set to their starting
        // values before frames are counted.
        DrawUtil.logoStep = 0;
        DrawUtil.musicPending = true;
        for (int i = 0; i < 20; ++i) {
            DrawUtil.drawLogo(g, sound, logo, 240, 320);
        }
        assertEquals(20, DrawUtil.logoStep);
        // The 20th call still drew the logo, because it read logoStep while it was 19. The sound
        // image first shows on the next call.
        assertEquals(0xFF8C00, Game.pixel(screen, 120, 160));
        for (int i = 0; i < 5; ++i) {
            DrawUtil.drawLogo(g, sound, logo, 240, 320);
        }
        assertEquals("held at the question", 20, DrawUtil.logoStep);
        assertEquals(0x00A0A0, Game.pixel(screen, 120, 160));
        // GameCanvas clears musicPending once a soft key has answered.
        DrawUtil.musicPending = false;
        DrawUtil.drawLogo(g, sound, logo, 240, 320);
        assertEquals(21, DrawUtil.logoStep);
    }
}
