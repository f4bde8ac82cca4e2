package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A stage's enemy map, read from a text file at the jar root. Its first line holds the tile size
 * and the column spacing in pixels, and the scroll speed in tenths of a pixel a frame; each
 * further line is one row, top row first, one character a column: ';' to 'A' (59..65) bring
 * enemy kinds 0..6, anything else none.
 */
public final class TileMap
{
    /** The stage's background, drawn twice to wrap as bgOffset grows. */
    public static Image tileImage;
    public byte[][] cells;
    /** The next row to spawn; GameCanvas counts it down toward the map's top. */
    public int row;
    /** The row at the top of the screen, negative like scrollY (loadLevel starts it far off). */
    public int scrollRow;
    /** The screen's top below the map's top, in tenths of a pixel: negative, rising toward 0. */
    public int scrollY;
    /**
     * Tenths of a pixel a frame, from the file's third number.
     */
    public int scrollSpeed;
    public int tileSize;
    public int laneSpacing;
    public int bgOffset;
    public int lane;
    /** The x of each column, in pixels. */
    public int[] lanes;
    
    public TileMap(final String name) throws IOException {
        // Names are given without a leading slash; the slash anchors them at the jar root.
        final Vector lines = DrawUtil.readLines("/" + name);
        final int[] header = DrawUtil.parseNumbers((String)lines.elementAt(0));
        this.tileSize = header[0];
        this.laneSpacing = header[1];
        this.scrollSpeed = header[2];
        final int rows = lines.size() - 1;
        // Cells are [column][row]. The first map row fixes the column count, so every later row
        // must be at least that long or charAt throws.
        this.cells = new byte[((String)lines.elementAt(1)).length()][rows];
        this.lanes = new int[this.cells.length];
        for (int c = 0; c < this.cells.length; ++c) {
            // Column 3 with a spacing of 30 lies at x 90.
            this.lanes[c] = c * this.laneSpacing;
            for (int r = 0; r < rows; ++r) {
                // The raw character is stored; the ';'..'A' kind mapping is applied where enemies
                // spawn.
                this.cells[c][r] = (byte)((String)lines.elementAt(r + 1)).charAt(c);
            }
        }
    }
    
    /**
     * Puts scrollRow on the row that scrollY has reached, so each row spawns once as the scroll
     * passes it and scrollRow is 0 only on the map's top row, where the boss comes.
     */
    public void advance() {
        // A row is tileSize * 10 tenths. With tileSize 24, scrollY -4800 gives row -20. Division
        // truncates toward zero, so -239..0 all give row 0.
        this.scrollRow = this.scrollY / (this.tileSize * 10);
    }
}
