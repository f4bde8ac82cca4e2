package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A frame animation cut from one image. The sprite file's first line holds the frame width and
 * height in pixels; each further line is one animation, the frame numbers it plays in order.
 * Frames are numbered left to right, then top to bottom.
 */
public final class SpriteAnimation
{
    private Image image;
    private int width;
    private int height;
    private int[][] animations;
    private int animation;
    private int step;
    
    public SpriteAnimation(final String spriteFile, final String imageFile) {
        try {
            final Vector lines = DrawUtil.readLines(spriteFile);
            // The first line must hold at least two numbers: width, then height.
            final int[] size = DrawUtil.parseNumbers((String)lines.elementAt(0));
            this.width = size[0];
            this.height = size[1];
            // There is one animation per line after the first. A file with only the size line has
            // none to play.
            this.animations = new int[lines.size() - 1][];
            for (int i = 0; i < this.animations.length; ++i) {
                this.animations[i] = DrawUtil.parseNumbers((String)lines.elementAt(i + 1));
            }
            this.image = Image.createImage(imageFile);
        }
        catch (IOException ex) {
            // The error is only printed; fields not yet read keep their defaults.
            System.out.println("sprite is err");
        }
    }
    
    public void setAnimation(final int animation) {
        this.animation = animation;
        // The step restarts even when the same animation is set again.
        this.step = 0;
    }
    
    /** One step a frame, back to the first frame after the last. */
    public void update() {
        if (++this.step >= this.animations[this.animation].length) {
            this.step = 0;
        }
    }
    
    /** Draws the current frame with its corner at (x, y); the clip is left as it was. */
    public void draw(final Graphics g, final int x, final int y) {
        final int frame = this.animations[this.animation][this.step];
        // Frames run left to right across the columns. In a 96-pixel image with 24-pixel frames
        // there are 4 columns, so frame 6 is column 2, row 1.
        final int columns = this.image.getWidth() / this.width;
        // Transform 0 draws the region as it is in the image.
        g.drawRegion(this.image, frame % columns * this.width, frame / columns * this.height, this.width, this.height, 0, x, y, 0);
    }
    
    public int getWidth() {
        return this.width;
    }
    
    public int getHeight() {
        return this.height;
    }
}
