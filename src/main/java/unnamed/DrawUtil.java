package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing helpers for the menus and the start-up logo, and the text reader that the level and
 * sprite files share.
 */
public final class DrawUtil
{
    /** Start-up step: the logo shows for steps 0..19, step 20 asks about sound. */
    public static int logoStep;
    /** Holds step 20 until GameCanvas has taken the sound choice and cleared it. */
    public static boolean musicPending;
    
    /**
     * Draws the w x h part of image that starts at (srcX, srcY) with its corner at (x, y).
     */
    public static void drawRegion(final Graphics g, final Image image, final int x, final int y, final int w, final int h, final int srcX, final int srcY) {
        // The clip keeps the draw to the w x h window, and the image is shifted so that (srcX,
        // srcY) lands on (x, y). With srcX 32 and x 10, the image goes at -22. The clip is left
        // set.
        g.setClip(x, y, w, h);
        g.drawImage(image, x - srcX, y - srcY, 0);
    }
    
    /**
     * One start-up frame: the logo, or from step 20 the sound question, centred on white.
     */
    public static void drawLogo(final Graphics g, final Image soundImage, final Image logoImage, final int width, final int height) {
        g.setClip(0, 0, width, height);
        // White, 0xFFFFFF.
        g.setColor(16777215);
        g.fillRect(0, 0, width, height);
        // Anchor 3 is HCENTER | VCENTER, so (width / 2, height / 2) is the image's centre, not its
        // corner.
        g.drawImage((DrawUtil.logoStep < 20) ? logoImage : soundImage, width / 2, height / 2, 3);
        // Only step 20 waits, and only while musicPending holds. Every other step advances once a
        // frame.
        if (DrawUtil.logoStep != 20 || !DrawUtil.musicPending) {
            ++DrawUtil.logoStep;
        }
    }
    
    /**
     * Reads a text resource from the jar root into its lines, without line ends or blank lines.
     */
    static Vector readLines(final String name) throws IOException {
        final InputStream in = DrawUtil.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException(name + " is missing");
        }
        final Vector lines = new Vector();
        final StringBuffer line = new StringBuffer();
        // The loop ends only at the end of the stream (-1).
        for (int c = in.read(); true; c = in.read()) {
            // A last line without a line end is still kept. Empty lines are dropped rather than
            // stored as "".
            if (c == '\n' || c == -1) {
                if (line.length() > 0) {
                    lines.addElement(line.toString());
                    line.setLength(0);
                }
                if (c == -1) {
                    break;
                }
            }
            else if (c != '\r') {
                // Each byte becomes one char, so only single-byte text reads as written. Dropping
                // '\r' lets CRLF files give the same lines.
                line.append((char)c);
            }
        }
        in.close();
        return lines;
    }
    
    /**
     * Splits a line of numbers that single spaces separate.
     */
    static int[] parseNumbers(final String line) {
        // The added space closes the last number, so spaces and numbers are equal in count. For
        // example, "3 4" becomes "3 4 ", which has 2 spaces and gives {3, 4}.
        final String text = line.trim() + " ";
        int count = 0;
        for (int i = 0; i < text.length(); ++i) {
            if (text.charAt(i) == ' ') {
                ++count;
            }
        }
        final int[] numbers = new int[count];
        int start = 0;
        int n = 0;
        for (int i = 0; i < text.length(); ++i) {
            if (text.charAt(i) == ' ') {
                // Two spaces in a row would give an empty substring, which parseInt rejects.
                numbers[n++] = Integer.parseInt(text.substring(start, i));
                start = i + 1;
            }
        }
        return numbers;
    }
    
    static {
        // Start-up begins on the logo, with the sound question still to answer.
        DrawUtil.logoStep = 0;
        DrawUtil.musicPending = true;
    }
}
