package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless mode and drives its canvas. Tests begin
 * behind the start-up check by setting the canvas's state to the screen under test.
 */
final class Game
{
    /**
     * These are key codes as the emulator hands them to the canvas; 57 is the 9 key.
     */
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int BOMB = 57;
    
    static MIDlet midlet;
    static GameCanvas canvas;
    
    interface Check
    {
        boolean holds() throws Exception;
    }
    
    static GameCanvas start() throws Exception {
        // The emulator starts once per JVM, so later tests share this canvas and set the state
        // they need.
        if (Game.canvas == null) {
            // The system class loader makes the MIDlet share the test's classes, so the GameCanvas
            // cast and DrawUtil's statics refer to one copy.
            Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "unnamed.MID" });
            // The MIDlet is recorded here for midletEnded.
            Game.waitFor("the game canvas", () -> (Game.midlet = MIDletBridge.getCurrentMIDlet()) != null && Display.getDisplay(Game.midlet).getCurrent() instanceof GameCanvas);
            Game.canvas = (GameCanvas)Display.getDisplay(Game.midlet).getCurrent();
        }
        return Game.canvas;
    }
    
    /** Polls with a generous time-out: the game thread sleeps between frames. */
    static void waitFor(final String what, final Check check) throws Exception {
        // This gives a 30-second deadline, checked every 20 ms.
        final long end = System.currentTimeMillis() + 30000L;
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20L);
        }
    }
    
    static Object get(final String name) throws Exception {
        // Names must match GameCanvas's fields exactly; a rename shows up as NoSuchFieldException.
        final Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(Game.canvas);
    }
    
    static void set(final String name, final Object value) throws Exception {
        final Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(Game.canvas, value);
    }
    
    static int state() throws Exception {
        return ((Byte)Game.get("state")).intValue();
    }
    
    static void state(final int state) throws Exception {
        // Values must be boxed as the field's own type: an Integer cannot be set into a byte
        // field.
        Game.set("state", Byte.valueOf((byte)state));
    }
    
    static void waitState(final int state) throws Exception {
        Game.waitFor("state " + state, () -> Game.state() == state);
    }
    
    static boolean flag(final String name) throws Exception {
        return ((Boolean)Game.get(name)).booleanValue();
    }
    
    /** Holds the key until the check holds, as a player holds it until the screen answers. */
    static void press(final int key, final Check until) throws Exception {
        // The key stays down until the check holds, so the game thread cannot miss it between
        // frames.
        Game.canvas.keyPressed(key);
        Game.waitFor("an answer to key " + key, until);
        Game.canvas.keyReleased(key);
    }
    
    /** Presses the key once, released as soon as the game thread has taken its flag. */
    static void tap(final int key, final String flag) throws Exception {
        // The flag is set on press and cleared by the game thread once handled.
        Game.press(key, () -> !Game.flag(flag));
    }
    
    static boolean midletEnded() {
        // Once the MIDlet is destroyed, the current MIDlet is no longer the one started here.
        return MIDletBridge.getCurrentMIDlet() != Game.midlet;
    }
    
    /** What the screen shows: one 0xRRGGBB value a pixel, row after row. */
    static int[] screen() {
        final Image image = Image.createImage(240, 320);
        // This is a fresh paint on the test thread, not the frame on the phone's screen.
        Game.canvas.paint(image.getGraphics());
        final int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        for (int i = 0; i < rgb.length; ++i) {
            // Alpha is dropped so colours compare as 0xRRGGBB.
            rgb[i] &= 0xFFFFFF;
        }
        return rgb;
    }
    
    static int pixel(final int x, final int y) {
        // The layout is row-major, so (239, 319) is index 319 * 240 + 239 = 76799, the last pixel.
        return Game.screen()[y * 240 + x];
    }
    
    static int pixel(final Image image, final int x, final int y) {
        final int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
    
    /** Whether one capture shows each colour at its place: x, y, colour, x, y, colour... */
    static boolean looks(final int... places) {
        final int[] screen = Game.screen();
        for (int i = 0; i < places.length; i += 3) {
            // places[i] is x and places[i + 1] is y.
            if (screen[places[i + 1] * 240 + places[i]] != places[i + 2]) {
                return false;
            }
        }
        return true;
    }
    
    /** Whether one capture shows the colour anywhere in the rectangle. */
    static boolean shows(final int colour, final int x, final int y, final int w, final int h) {
        return Game.count(colour, x, y, w, h) > 0;
    }
    
    /** Whether one capture shows anything but the background in the rectangle: text, in any font. */
    static boolean marks(final int background, final int x, final int y, final int w, final int h) {
        // Any pixel not in the background colour counts, so anti-aliased text is found too.
        return Game.count(background, x, y, w, h) < w * h;
    }
    
    /** How many pixels of one capture's rectangle are the colour. */
    private static int count(final int colour, final int x, final int y, final int w, final int h) {
        final int[] screen = Game.screen();
        int count = 0;
        for (int j = y; j < y + h; ++j) {
            for (int i = x; i < x + w; ++i) {
                if (screen[j * 240 + i] == colour) {
                    ++count;
                }
            }
        }
        return count;
    }
    
    /** Opens the main menu and waits until it has loaded its images. */
    static void openMenu() throws Exception {
        // The state is set only when needed, so an open menu is not restarted.
        if (Game.state() != 1) {
            Game.state(1);
        }
        Game.waitFor("the menu", () -> Game.get("menuImage") != null);
    }
    
    /** Waits until the menu has been left and opened afresh, with new images. */
    static void menuReopened(final Object before) throws Exception {
        // A new menuImage shows the menu was rebuilt, not merely left in state 1.
        Game.waitFor("the menu again", () -> Game.state() == 1 && Game.get("menuImage") != null && Game.get("menuImage") != before);
    }
    
    /** From the menu's first item, moves down to item and picks it. */
    static void choose(final int item, final Check until) throws Exception {
        // Item 1 is where the menu starts, so item n takes n - 1 downs.
        for (int i = 1; i < item; ++i) {
            Game.tap(Game.DOWN, "downHeld");
        }
        Game.press(Game.SOFT_LEFT, until);
    }
    
    /** Starts play on a stage with one of the three ships, the way Continue does. */
    static void play(final int stage, final int ship) throws Exception {
        Game.set("stage", Byte.valueOf((byte)stage));
        Game.set("selectedIndex", Byte.valueOf((byte)ship));
        Game.set("weaponSlot", Byte.valueOf((byte)ship));
        // Ships 0, 1 and 2 carry weapon types 5, 1 and 0.
        Game.set("weaponType", Byte.valueOf((byte)new int[] { 5, 1, 0 }[ship]));
        Game.set("weaponPower", Integer.valueOf(3));
        Game.set("screenState", Integer.valueOf(1));
        // Play runs in state 3, after state 2.
        Game.state(2);
        Game.waitFor("play", () -> Game.state() == 3 && Game.player().alive);
    }
    
    /** The weapon choice is on screen once it has placed the preview ship. */
    static boolean choosingShips() throws Exception {
        return Game.state() == 10 && Game.player().alive;
    }
    
    static PlayerShip player() throws Exception {
        return (PlayerShip)Game.get("player");
    }
    
    static Sprite[] pool(final String name) throws Exception {
        return (Sprite[])Game.get(name);
    }
    
    /**
     * Puts a whole new sprite into the last slot of a pool, so the game thread never sees it half
     * made. The last slot is the one the game fills last.
     */
    static Sprite place(final String pool, final int kind, final int x, final int y, final int width, final int height, final int hp) throws Exception {
        // The sprite is whole before the one reference write that hands it over. Whatever was in
        // the slot is dropped.
        final Sprite sprite = new Sprite(Game.canvas, null);
        sprite.hp = hp;
        sprite.spawn(kind, x, y, width, height, 0);
        final Sprite[] sprites = Game.pool(pool);
        sprites[sprites.length - 1] = sprite;
        return sprite;
    }
    
    static void call(final String method) throws Exception {
        final java.lang.reflect.Method m = GameCanvas.class.getDeclaredMethod(method);
        m.setAccessible(true);
        m.invoke(Game.canvas);
    }
    
    /** Starts the tune the way the start-up sound choice does. */
    static javax.microedition.media.Player music() throws Exception {
        final javax.microedition.media.Player music = javax.microedition.media.Manager.createPlayer(GameCanvas.class.getResourceAsStream("/1.mid"), "audio/midi");
        // A loop count of -1 plays forever.
        music.setLoopCount(-1);
        music.start();
        Game.set("music", music);
        Game.set("soundOn", Boolean.TRUE);
        return music;
    }
    
    static byte[] savedRecord() throws Exception {
        // Opening with create true makes a missing store read as no save instead of throwing.
        final javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("ww2", true);
        try {
            // Record 1 is the first record in the store.
            return (store.getNumRecords() > 0) ? store.getRecord(1) : null;
        }
        finally {
            store.closeRecordStore();
        }
    }
}
