package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One slot of a GameCanvas pool: an enemy, a shot, an effect or a pickup. Places and velocities
 * are in hundredths of a pixel like every world coordinate; width and height are one image cell in
 * pixels.
 */
public class Sprite
{
    public boolean alive;
    public int kind;
    // int, not short: a falling enemy passes 32767 before the off-screen test and would wrap.
    public int x;
    public int y;
    /**
     * A short holds up to 32767 hundredths, about 327 pixels a frame.
     */
    public short vx;
    public short vy;
    public int width;
    public int height;
    public int age;
    public byte frame;
    /**
     * spawn leaves hp as it is, so a reused slot keeps its old hp unless the caller sets it.
     */
    public int hp;
    
    /**
     * The pools are filled with dead slots and are handed their image at each draw, so neither
     * argument is kept.
     */
    public Sprite(final GameCanvas canvas, final Image image) {
    }
    
    /**
     * Brings the slot to life at rest on cell 0, so a reused slot carries no speed or frame over.
     */
    public void spawn(final int kind, final int x, final int y, final int width, final int height, final int age) {
        this.alive = true;
        this.kind = kind;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.age = age;
        this.vx = 0;
        this.vy = 0;
        this.frame = 0;
    }
    
    public void move() {
        // Velocities are in hundredths of a pixel a frame: vx 150 moves 1.5 pixels.
        this.x += this.vx;
        this.y += this.vy;
    }
    
    /**
     * Draws cell frame of a strip of width-pixel cells laid side by side. The clip is left on the
     * cell: GameCanvas sets its own clip after drawing sprites.
     */
    public void draw(final Graphics g, final Image image) {
        if (!this.alive) {
            return;
        }
        // World hundredths become pixels here, so x 12345 is pixel 123.
        g.setClip(this.x / 100, this.y / 100, this.width, this.height);
        // The strip is shifted left by frame * width so the wanted cell sits under the clip. Frame
        // 2 of 24-pixel cells draws the strip 48 pixels left.
        g.drawImage(image, this.x / 100 - this.frame * this.width, this.y / 100, 0);
    }
}
