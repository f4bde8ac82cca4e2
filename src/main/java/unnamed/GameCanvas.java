package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable
{
    private int screenState;
    private String[] powerLabels;
    private final int[] cosTable;
    private final int[] sinTable;
    private byte weaponType;
    private byte selectedIndex;
    private int frameCounter;
    private byte weaponSlot;
    private boolean shotFired;
    private boolean compactScreen;
    private boolean fireHeld;
    private boolean upHeld;
    private boolean downHeld;
    private boolean rightHeld;
    private boolean leftHeld;
    private boolean centerPressed;
    private boolean softLeftPressed;
    private boolean softRightPressed;
    private boolean bombHeld;
    /**
     * Horizontal screen size in hundredths of a pixel: every world coordinate uses this unit, so
     * /100 gives pixels and /200 gives the pixel centre (24000 gives 240 and 120).
     */
    private static int scaledWidth;
    private static int scaledHeight;
    private MID midlet;
    private boolean running;
    private boolean paused;
    private boolean soundOn;
    private byte state;
    private byte frameDelay;
    private int tick;
    private int weaponPower;
    private byte stage;
    private boolean bossDying;
    private int bossTimer;
    private Player music;
    private Image backBuffer;
    private Graphics backGraphics;
    private Random random;
    private TileMap map;
    private PlayerShip player;
    private Image[] playerImages;
    private Sprite[] playerShots;
    private Image[] playerShotImages;
    private Sprite[] enemies;
    private Image[] enemyImages;
    private Sprite[] enemyShots;
    private Image[] enemyShotImages;
    private Sprite[] detonations;
    private Image[] detonateImages;
    private Sprite trump;
    private Image[] trumpImages;
    private Sprite[] specials;
    private Image[] specialImages;
    private Sprite[] pickups;
    private Image gunImage;
    private Image gameIcon;
    private Image lifeIcon;
    private Image selectImage;
    private Image titleImage;
    private Image menuImage;
    private Image arrowImage;
    private boolean paid;
    private Image soundImage;
    private Image spareImage1;
    private Image logoImage;
    private Image spareImage2;
    private Image spareImage3;
    private Image spareImage4;
    private Image spareImage5;
    private Image spareImage6;
    private Image spareImage7;
    private Image spareImage8;
    private Image spareImage9;
    private SpriteAnimation featureSprite;
    private Image flashImage;
    private Image yesImage;
    private Image noImage;
    private Image serviceImage;
    private int pauseIndex;
    private boolean helpFromPause;
    private Image promoImage;
    private int pauseFrame;
    private static boolean hidden;
    private static boolean soundWasOn;
    private boolean hasSave;
    
    /**
     * Reads the single save record. The field order must match saveRecord exactly. Any failure,
     * including a short or missing record, is swallowed and leaves the fields as they were.
     */
    private void loadRecord() {
        try {
            final RecordStore open = RecordStore.openRecordStore("ww2", true);
            if (open.getNumRecords() > 0) {
                // Record IDs start at 1, and only one record is ever written, so record 1 holds
                // the whole save.
                final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(open.getRecord(1));
                final DataInputStream byteIn = new DataInputStream(byteArrayInputStream);
                this.hasSave = byteIn.readBoolean();
                this.stage = byteIn.readByte();
                this.selectedIndex = byteIn.readByte();
                this.weaponSlot = byteIn.readByte();
                this.weaponType = byteIn.readByte();
                this.paid = byteIn.readBoolean();
                byteIn.close();
                byteArrayInputStream.close();
            }
            open.closeRecordStore();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Writes the whole save as record 1, replacing it if present. The byte order must stay in step
     * with loadRecord. Errors are ignored, so a failed save is silent, but the store is always
     * closed so a failed write does not leave it open.
     */
    private void saveRecord() {
        RecordStore open = null;
        try {
            open = RecordStore.openRecordStore("ww2", true);
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream byteOut = new DataOutputStream(byteArrayOutputStream);
            byteOut.writeBoolean(this.hasSave);
            byteOut.writeByte(this.stage);
            byteOut.writeByte(this.selectedIndex);
            byteOut.writeByte(this.weaponSlot);
            byteOut.writeByte(this.weaponType);
            byteOut.writeBoolean(this.paid);
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            // addRecord is used only for the first save. Later saves overwrite record 1 so the
            // store never grows.
            if (open.getNumRecords() > 0) {
                open.setRecord(1, byteArray, 0, byteArray.length);
            }
            else {
                open.addRecord(byteArray, 0, byteArray.length);
            }
            byteOut.close();
            byteArrayOutputStream.close();
        }
        catch (Exception ex) {}
        finally {
            try {
                if (open != null) {
                    open.closeRecordStore();
                }
            }
            catch (Exception ex) {}
        }
    }
    
    /**
     * Main loop, run on its own thread from the constructor. Each pass runs one screen handler
     * chosen by state, at most once per frameDelay ms (50). Several handlers block inside their
     * own wait loops until a key flag is set by keyPressed on the UI thread.
     */
    public final void run() {
        long lastFrame = 0L;
        mainLoop:
        while (this.running) {
            // When the canvas is hidden during play, the game is forced into its pause menu so it
            // does not keep running in the background.
            if (GameCanvas.hidden && this.state == 3) {
                this.paused = true;
            }
            try {
                // Frame throttle. If less than frameDelay ms has passed, the pass does nothing and
                // the loop spins.
                if (System.currentTimeMillis() - lastFrame >= this.frameDelay) {
                    lastFrame = System.currentTimeMillis();
                    switch (this.state) {
                        case 3: {
                            if (this.paused) {
                                if (!this.compactScreen) {
                                    // The pause menu is drawn into the back buffer each frame. The
                                    // dot marker moves 30px per pauseIndex to line up with the
                                    // four rows.
                                    this.backGraphics.setClip(0, 0, GameCanvas.scaledWidth / 100, GameCanvas.scaledHeight / 100);
                                    this.backGraphics.setColor(0);
                                    this.backGraphics.fillRect(0, 0, GameCanvas.scaledWidth / 100, GameCanvas.scaledHeight / 100);
                                    this.backGraphics.setColor(16777215);
                                    this.backGraphics.fillArc(GameCanvas.scaledWidth / 200 - 60, GameCanvas.scaledHeight / 200 + this.pauseIndex * 30 + 5 - 60, 10, 10, 0, 360);
                                    this.backGraphics.drawString("\u7ee7\u7eed\u6e38\u620f", GameCanvas.scaledWidth / 200, GameCanvas.scaledHeight / 200 - 60, 17);
                                    this.backGraphics.drawString("\u5e2e\u52a9\u8bf4\u660e", GameCanvas.scaledWidth / 200, GameCanvas.scaledHeight / 200 - 30, 17);
                                    if (this.soundOn) {
                                        this.backGraphics.drawString("\u58f0\u97f3\u5f00\u542f", GameCanvas.scaledWidth / 200, GameCanvas.scaledHeight / 200, 17);
                                    }
                                    else {
                                        this.backGraphics.drawString("\u58f0\u97f3\u5173\u95ed", GameCanvas.scaledWidth / 200, GameCanvas.scaledHeight / 200, 17);
                                    }
                                    this.backGraphics.drawString("\u9000\u51fa\u6e38\u620f", GameCanvas.scaledWidth / 200, GameCanvas.scaledHeight / 200 + 30, 17);
                                    this.backGraphics.drawString("\u786e\u5b9a", 0, GameCanvas.scaledHeight / 100 - 5, 36);
                                }
                                else {
                                    this.backGraphics.setClip(0, 0, GameCanvas.scaledWidth / 100, GameCanvas.scaledHeight / 100);
                                    this.backGraphics.setColor(0);
                                    this.backGraphics.fillRect(0, 0, GameCanvas.scaledWidth / 100, GameCanvas.scaledHeight / 100);
                                    this.backGraphics.setColor(16777215);
                                    this.backGraphics.fillArc(GameCanvas.scaledWidth / 200 - 60, GameCanvas.scaledHeight / 200 + this.pauseIndex * 30 - 60 + 5, 10, 10, 0, 360);
                                    this.backGraphics.drawString("\u7ee7\u7eed\u6e38\u620f", GameCanvas.scaledWidth / 200, GameCanvas.scaledHeight / 200 - 60, 17);
                                    this.backGraphics.drawString("\u5e2e\u52a9\u8bf4\u660e", GameCanvas.scaledWidth / 200, GameCanvas.scaledHeight / 200 - 30, 17);
                                    if (this.soundOn) {
                                        this.backGraphics.drawString("\u58f0\u97f3\u5f00\u542f", GameCanvas.scaledWidth / 200, GameCanvas.scaledHeight / 200, 17);
                                    }
                                    else {
                                        this.backGraphics.drawString("\u58f0\u97f3\u5173\u95ed", GameCanvas.scaledWidth / 200, GameCanvas.scaledHeight / 200, 17);
                                    }
                                    this.backGraphics.drawString("\u9000\u51fa\u6e38\u620f", GameCanvas.scaledWidth / 200, GameCanvas.scaledHeight / 200 + 30, 17);
                                    this.backGraphics.drawString("\u786e\u5b9a", GameCanvas.scaledWidth / 100, GameCanvas.scaledHeight / 100 - 5, 40);
                                }
                            }
                            // Game logic only advances while not paused. Menu keys are handled
                            // only while paused, one key per frame.
                            if (!this.paused) {
                                ++this.tick;
                                this.updateGame();
                            }
                            else if (this.softLeftPressed || this.centerPressed) {
                                this.softLeftPressed = false;
                                this.centerPressed = false;
                                // pauseIndex rows: 0 resume, 1 help screen (state 9, helpFromPause
                                // makes help return here), 2 toggle music, 3 quit confirmation
                                // (state 44).
                                switch (this.pauseIndex) {
                                    case 0: {
                                        this.paused = false;
                                        break;
                                    }
                                    case 1: {
                                        this.helpFromPause = true;
                                        this.state = 9;
                                        break;
                                    }
                                    case 2: {
                                        this.soundOn = !this.soundOn;
                                        if (this.soundOn) {
                                            try {
                                                // A loop count of -1 makes the player repeat without
                                                // end.
                                                this.music.setLoopCount(-1);
                                                this.music.start();
                                            }
                                            catch (Exception ex9) {
                                                System.out.println("music4 is err");
                                            }
                                        }
                                        else {
                                            try {
                                                this.music.stop();
                                            }
                                            catch (Exception ex10) {
                                                System.out.println("music5 is err");
                                            }
                                        }
                                        break;
                                    }
                                    case 3: {
                                        this.state = 44;
                                        break;
                                    }
                                }
                            }
                            else if (this.upHeld) {
                                this.upHeld = false;
                                if (this.pauseIndex > 0) {
                                    --this.pauseIndex;
                                }
                            }
                            else if (this.downHeld) {
                                this.downHeld = false;
                                // Keeps pauseIndex within the four rows 0..3.
                                if (this.pauseIndex < 3) {
                                    ++this.pauseIndex;
                                }
                            }
                            this.repaint();
                            this.serviceRepaints();
                            continue;
                        }
                        // Menu state. Input flags are cleared first so a key still set from the
                        // previous screen is not taken as a menu choice.
                        case 1: {
                            this.upHeld = false;
                            this.downHeld = false;
                            this.rightHeld = false;
                            this.leftHeld = false;
                            this.centerPressed = false;
                            this.softLeftPressed = false;
                            this.softRightPressed = false;
                            this.showMenu();
                            continue;
                        }
                        case 2: {
                            this.upHeld = false;
                            this.downHeld = false;
                            this.rightHeld = false;
                            this.leftHeld = false;
                            this.centerPressed = false;
                            this.softLeftPressed = false;
                            this.softRightPressed = false;
                            this.player = new PlayerShip(this);
                            this.player.spawnDelay = 1;
                            this.resetLevel();
                            this.player.kind = 3;
                            // screenState 0 loads only the player assets and goes to weapon
                            // selection. screenState 1 loads everything and starts play.
                            if (this.screenState == 0) {
                                this.loadLevel(1);
                                continue;
                            }
                            if (this.screenState == 1) {
                                this.loadLevel(2);
                                continue;
                            }
                            continue;
                        }
                        case 5: {
                            this.state = 3;
                            continue;
                        }
                        // Stage-clear screen. stage is incremented first, so finishing stage 9
                        // reaches 10 and goes to the final clear screen.
                        case 6: {
                            ++this.stage;
                            if (this.stage >= 10) {
                                this.state = 7;
                                continue;
                            }
                            // This loop blocks the game thread, redrawing the ship animation every
                            // 70ms until a confirm key is pressed.
                            while (true) {
                                ++this.frameCounter;
                                this.backGraphics.setClip(0, 0, GameCanvas.scaledWidth / 100, GameCanvas.scaledHeight / 100);
                                this.backGraphics.setColor(0);
                                this.backGraphics.fillRect(0, 0, GameCanvas.scaledWidth / 100, GameCanvas.scaledHeight / 100);
                                this.backGraphics.setClip(0, 0, GameCanvas.scaledWidth / 100, GameCanvas.scaledHeight / 100);
                                // The ship is re-spawned every frame here only to place it for the
                                // animation.
                                this.player.spawn(this.weaponType, GameCanvas.scaledWidth / 2 - 1500, GameCanvas.scaledHeight / 2, this.playerImages[this.selectedIndex].getWidth() / 2, this.playerImages[this.selectedIndex].getHeight(), 0);
                                this.player.frame = (byte)(this.frameCounter % 2);
                                this.player.draw(this.backGraphics, this.playerImages[this.selectedIndex]);
                                this.backGraphics.setClip(0, 0, GameCanvas.scaledWidth / 100, GameCanvas.scaledHeight / 100);
                                this.backGraphics.setColor(16777215);
                                this.backGraphics.drawString("\u6e38\u620f\u8fc7\u5173", GameCanvas.scaledWidth / 200, GameCanvas.scaledHeight / 200 - 50, 17);
                                if (this.compactScreen) {
                                    this.backGraphics.drawString("\u7ee7\u7eed", GameCanvas.scaledWidth / 100 - 10, GameCanvas.scaledHeight / 100 - 30, 24);
                                }
                                else {
                                    this.backGraphics.drawString("\u7ee7\u7eed", 10, GameCanvas.scaledHeight / 100 - 30, 0);
                                }
                                this.repaint();
                                if (this.softLeftPressed || this.centerPressed) {
                                    break;
                                }
                                try {
                                    Thread.sleep(70L);
                                }
                                catch (Exception ex) {}
                            }
                            this.centerPressed = false;
                            this.softLeftPressed = false;
                            this.resetLevel();
                            this.state = 2;
                            continue;
                        }
                        // All-stages-cleared screen. stage is reset to 1 before waiting, so the
                        // next new game starts from the beginning.
                        case 7: {
                            this.stage = 1;
                            this.backGraphics.setClip(0, 0, GameCanvas.scaledWidth / 100, GameCanvas.scaledHeight / 100);
                            this.backGraphics.setColor(0);
                            this.backGraphics.fillRect(0, 0, GameCanvas.scaledWidth / 100, GameCanvas.scaledHeight / 100);
                            this.backGraphics.setColor(16777215);
                            this.backGraphics.drawString("\u901a\u5173", GameCanvas.scaledWidth / 200, GameCanvas.scaledHeight / 200 - 50, 17);
                            this.backGraphics.setColor(16777215);
                            this.backGraphics.drawString("\u9000\u51fa", GameCanvas.scaledWidth / 100 - 40, GameCanvas.scaledHeight / 100 - 35, 0);
                            // Drawn twice one pixel apart to make the label look bold.
                            this.backGraphics.drawString("\u9000\u51fa", GameCanvas.scaledWidth / 100 - 40 + 1, GameCanvas.scaledHeight / 100 - 35, 0);
                            this.repaint();
                            // Blocks until the right soft key or the centre key is pressed.
                            while (!this.softRightPressed && !this.centerPressed) {
                                try {
                                    Thread.sleep(70L);
                                }
                                catch (Exception ex2) {}
                            }
                            this.centerPressed = false;
                            this.softRightPressed = false;
                            this.state = 1;
                            continue;
                        }
                        case 8: {
                            this.backGraphics.setClip(0, 0, GameCanvas.scaledWidth / 100, GameCanvas.scaledHeight / 100);
                            this.backGraphics.setColor(0);
                            this.backGraphics.fillRect(0, 0, GameCanvas.scaledWidth / 100, GameCanvas.scaledHeight / 100);
                            this.backGraphics.setColor(16777215);
                            final int centerX = GameCanvas.scaledWidth / 200;
                            this.backGraphics.drawString("\u5173\u4e8e", centerX, 10, 17);
                            this.backGraphics.drawString("\u53d1\u884c\u5546:\u793a\u4f8b\u516c\u53f8", centerX, 35, 17);
                            this.backGraphics.drawString("\u7535\u8bdd:", centerX, 60, 17);
                            this.backGraphics.drawString("000-00000000", centerX, 85, 17);
                            this.backGraphics.drawString("\u5ba2\u670d\u90ae\u7bb1\uff1a", centerX, 110, 17);
                            this.backGraphics.drawString("support@", centerX, 135, 17);
                            this.backGraphics.drawString("mail.example", centerX, 160, 17);
                            if (this.compactScreen) {
                                this.backGraphics.drawString("\u8fd4\u56de", 10, GameCanvas.scaledHeight / 100 - 25, 0);
                            }
                            else {
                                this.backGraphics.drawString("\u8fd4\u56de", GameCanvas.scaledWidth / 100 - 10, GameCanvas.scaledHeight / 100 - 25, 24);
                            }
                            this.repaint();
                            // The short sleep before waiting lets the key that opened this screen
                            // be released, so it does not close the screen at once.
                            try {
                                Thread.sleep(500L);
                            }
                            catch (Exception ex3) {}
                            while (!this.softRightPressed) {
                                try {
                                    Thread.sleep(70L);
                                }
                                catch (Exception ex4) {}
                            }
                            this.state = 1;
                            continue;
                        }
                        // Help screen, two pages. The left soft key turns the page and the right
                        // soft key returns. The return target depends on helpFromPause: back to the
                        // pause menu when opened from it, otherwise to the main menu.
                        case 9: {
                            this.backGraphics.setClip(0, 0, GameCanvas.scaledWidth, GameCanvas.scaledHeight);
                            this.backGraphics.setColor(0);
                            this.backGraphics.fillRect(0, 0, GameCanvas.scaledWidth, GameCanvas.scaledHeight);
                            this.backGraphics.setColor(16777215);
                            final int centerX = GameCanvas.scaledWidth / 200;
                            this.backGraphics.drawString("\u6e38\u620f\u7b80\u4ecb\uff1a", centerX, 5, 17);
                            this.backGraphics.drawString("\u4eba\u7c7b\u751f\u5b58\u7684\u5bb6\u56ed", centerX, 65, 17);
                            this.backGraphics.drawString("\u53d7\u5230\u4e86\u6765\u81ea\u5f02\u57df", centerX, 90, 17);
                            this.backGraphics.drawString("\u5916\u661f\u4eba\u7684\u5a01\u80c1,\u4eba", centerX, 115, 17);
                            this.backGraphics.drawString("\u7c7b\u6218\u58eb\u9a7e\u9a76\u7740X\u6218", centerX, 140, 17);
                            this.backGraphics.drawString("\u673a\u5f00\u59cb\u4e86\u4e0e\u5f02\u57df\u6218", centerX, 165, 17);
                            this.backGraphics.drawString("\u673a\u7684\u5bf9\u6297\u3002", centerX, 190, 17);
                            this.backGraphics.drawString("", centerX, 152, 0);
                            this.backGraphics.drawString("", centerX, 168, 0);
                            if (this.compactScreen) {
                                this.backGraphics.drawString("\u4e0b\u4e00\u9875", GameCanvas.scaledWidth / 100 - 10, GameCanvas.scaledHeight / 100 - 25, 24);
                            }
                            else {
                                this.backGraphics.drawString("\u4e0b\u4e00\u9875", 10, GameCanvas.scaledHeight / 100 - 25, 0);
                            }
                            this.repaint();
                            try {
                                Thread.sleep(500L);
                            }
                            catch (Exception ex5) {}
                            while (true) {
                                if (this.softLeftPressed) {
                                    this.softLeftPressed = false;
                                    this.backGraphics.setClip(0, 0, GameCanvas.scaledWidth, GameCanvas.scaledHeight);
                                    this.backGraphics.setColor(0);
                                    this.backGraphics.fillRect(0, 0, GameCanvas.scaledWidth, GameCanvas.scaledHeight);
                                    this.backGraphics.setColor(16777215);
                                    this.backGraphics.drawString("\u5de6\u8f6f\u952e\u786e\u5b9a", centerX, 40, 17);
                                    this.backGraphics.drawString("\u53f3\u8f6f\u952e\u8fd4\u56de", centerX, 65, 17);
                                    this.backGraphics.drawString("\u2191\u952e/2\u952e\uff1a\u5411\u4e0a\u79fb\u52a8", centerX, 90, 17);
                                    this.backGraphics.drawString("\u2193\u952e/8\u952e\uff1a\u5411\u4e0b\u79fb\u52a8", centerX, 115, 17);
                                    this.backGraphics.drawString("\u2190\u952e/4\u952e\uff1a\u5411\u5de6\u79fb\u52a8", centerX, 140, 17);
                                    this.backGraphics.drawString("\u2192\u952e/6\u952e\uff1a\u5411\u53f3\u79fb\u52a8", centerX, 165, 17);
                                    this.backGraphics.drawString("\u6570\u5b579\u952e\uff1a\u5fc5\u6740", centerX, 190, 17);
                                    if (this.compactScreen) {
                                        this.backGraphics.drawString("\u8fd4\u56de", 10, GameCanvas.scaledHeight / 100 - 25, 0);
                                    }
                                    else {
                                        this.backGraphics.drawString("\u8fd4\u56de", GameCanvas.scaledWidth / 100 - 10, GameCanvas.scaledHeight / 100 - 25, 24);
                                    }
                                    this.repaint();
                                    try {
                                        Thread.sleep(500L);
                                    }
                                    catch (Exception ex6) {}
                                    while (true) {
                                        if (this.softRightPressed) {
                                            this.softRightPressed = false;
                                            // If opened from the pause menu but not currently
                                            // paused, state is left unchanged.
                                            if (this.paused && this.helpFromPause) {
                                                this.state = 3;
                                            }
                                            else if (!this.helpFromPause) {
                                                this.state = 1;
                                            }
                                            this.helpFromPause = false;
                                            continue mainLoop;
                                        }
                                        try {
                                            Thread.sleep(70L);
                                        }
                                        catch (Exception ex7) {}
                                    }
                                }
                                try {
                                    Thread.sleep(70L);
                                }
                                catch (InterruptedException ex8) {
                                    ex8.printStackTrace();
                                }
                            }
                        }
                        // Weapon selection. weaponPower is reset to 3 after selectWeapon returns,
                        // overriding the 9 it uses for the preview.
                        case 10: {
                            this.upHeld = false;
                            this.downHeld = false;
                            this.rightHeld = false;
                            this.leftHeld = false;
                            this.centerPressed = false;
                            this.softLeftPressed = false;
                            this.softRightPressed = false;
                            this.selectWeapon();
                            this.weaponPower = 3;
                            continue;
                        }
                        // Game over. The session is marked as saved after the end screen closes.
                        case 11: {
                            this.upHeld = false;
                            this.downHeld = false;
                            this.rightHeld = false;
                            this.leftHeld = false;
                            this.centerPressed = false;
                            this.softLeftPressed = false;
                            this.softRightPressed = false;
                            this.showEnding();
                            this.hasSave = true;
                            this.saveRecord();
                            continue;
                        }
                        case 15: {
                            this.backGraphics.setClip(0, 0, 500, 500);
                            this.backGraphics.setColor(0);
                            this.backGraphics.fillRect(0, 0, 500, 500);
                            // Draws a null image at the centre.
                            this.backGraphics.drawImage(null, GameCanvas.scaledWidth / 200, GameCanvas.scaledHeight / 200, 3);
                            this.backGraphics.setColor(-1);
                            this.backGraphics.drawString("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", GameCanvas.scaledWidth / 200, GameCanvas.scaledHeight / 200 - 60, 17);
                            this.backGraphics.drawString("\u5c3d\u5728\u6e38\u620f\u9891\u9053", GameCanvas.scaledWidth / 200, GameCanvas.scaledHeight / 200 - 30, 17);
                            this.backGraphics.drawString("wap.portal.example", GameCanvas.scaledWidth / 200, GameCanvas.scaledHeight / 200, 17);
                            this.backGraphics.drawString("\u786e\u5b9a", 0, GameCanvas.scaledHeight / 100 - 5, 36);
                            this.backGraphics.drawString("\u8fd4\u56de", GameCanvas.scaledWidth / 100, GameCanvas.scaledHeight / 100 - 5, 40);
                            this.repaint();
                            // Blocks until a soft key is pressed. Confirming requests the platform
                            // to open the portal and then ends the MIDlet.
                            while (true) {
                                if (this.softRightPressed) {
                                    this.softRightPressed = false;
                                    this.state = 1;
                                    this.promoImage = null;
                                    break;
                                }
                                if (this.softLeftPressed || this.centerPressed) {
                                    this.centerPressed = false;
                                    this.softLeftPressed = false;
                                    try {
                                        this.midlet.platformRequest("http://portal.example/go");
                                        this.midlet.notifyDestroyed();
                                    }
                                    catch (ConnectionNotFoundException ex11) {
                                        ex11.printStackTrace();
                                    }
                                }
                                try {
                                    Thread.sleep(70L);
                                }
                                catch (Exception ex12) {}
                            }
                            continue;
                        }
                        // Exit confirmation from the main menu. The left soft key or centre key
                        // leaves through Billing.exit, and the right soft key returns to the menu.
                        case 16: {
                            this.backGraphics.setClip(0, 0, 500, 500);
                            this.backGraphics.setColor(0);
                            this.backGraphics.fillRect(0, 0, 500, 500);
                            this.backGraphics.setColor(-1);
                            this.backGraphics.drawString("\u662f\u5426\u9000\u51fa\uff1f", GameCanvas.scaledWidth / 200, GameCanvas.scaledHeight / 200, 17);
                            this.backGraphics.drawString("\u662f", 0, GameCanvas.scaledHeight / 100 - 5, 36);
                            this.backGraphics.drawString("\u5426", GameCanvas.scaledWidth / 100, GameCanvas.scaledHeight / 100 - 5, 40);
                            this.repaint();
                            try {
                                Thread.sleep(70L);
                            }
                            catch (Exception ex13) {}
                            while (!this.softLeftPressed && !this.centerPressed) {
                                if (this.softRightPressed) {
                                    this.softRightPressed = false;
                                    this.state = 1;
                                    continue mainLoop;
                                }
                                try {
                                    Thread.sleep(70L);
                                }
                                catch (InterruptedException ex14) {
                                    ex14.printStackTrace();
                                }
                            }
                            this.centerPressed = false;
                            this.softLeftPressed = false;
                            Billing.exit(this.midlet);
                            continue;
                        }
                        // Variant of the portal screen where the right soft key ends the MIDlet
                        // instead of returning.
                        case 17: {
                            this.backGraphics.setClip(0, 0, 500, 500);
                            this.backGraphics.setColor(0);
                            this.backGraphics.fillRect(0, 0, 500, 500);
                            this.backGraphics.setColor(-1);
                            this.backGraphics.drawImage(null, GameCanvas.scaledWidth / 200, GameCanvas.scaledHeight / 200, 3);
                            this.backGraphics.drawString("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", GameCanvas.scaledWidth / 200, GameCanvas.scaledHeight / 200 - 60, 17);
                            this.backGraphics.drawString("\u5c3d\u5728\u6e38\u620f\u9891\u9053", GameCanvas.scaledWidth / 200, GameCanvas.scaledHeight / 200 - 30, 17);
                            this.backGraphics.drawString("wap.portal.example", GameCanvas.scaledWidth / 200, GameCanvas.scaledHeight / 200, 17);
                            this.backGraphics.drawString("\u786e\u5b9a", 0, GameCanvas.scaledHeight / 100 - 5, 36);
                            this.backGraphics.drawString("\u9000\u51fa", GameCanvas.scaledWidth / 100, GameCanvas.scaledHeight / 100 - 5, 40);
                            this.repaint();
                            try {
                                Thread.sleep(70L);
                            }
                            catch (Exception ex15) {}
                            while (!this.softLeftPressed && !this.centerPressed) {
                                if (this.softRightPressed) {
                                    this.softRightPressed = false;
                                    this.midlet.notifyDestroyed();
                                    continue mainLoop;
                                }
                                try {
                                    Thread.sleep(70L);
                                }
                                catch (InterruptedException ex16) {
                                    ex16.printStackTrace();
                                }
                            }
                            this.centerPressed = false;
                            this.softLeftPressed = false;
                            try {
                                this.midlet.platformRequest("http://portal.example/go");
                                this.midlet.notifyDestroyed();
                            }
                            catch (ConnectionNotFoundException ex17) {
                                ex17.printStackTrace();
                            }
                            continue;
                        }
                        // In-game quit confirmation. "No" returns to the paused game. "Yes" saves
                        // progress with hasSave set and goes to the main menu.
                        case 44: {
                            this.backGraphics.setClip(0, 0, 500, 500);
                            this.backGraphics.setColor(0);
                            this.backGraphics.fillRect(0, 0, 500, 500);
                            this.backGraphics.setColor(-1);
                            this.backGraphics.drawString("\u662f\u5426\u9000\u51fa?", GameCanvas.scaledWidth / 200, GameCanvas.scaledHeight / 200 - 30, 17);
                            this.backGraphics.drawString("\u662f", 0, GameCanvas.scaledHeight / 100 - 5, 36);
                            this.backGraphics.drawString("\u5426", GameCanvas.scaledWidth / 100, GameCanvas.scaledHeight / 100 - 5, 40);
                            this.repaint();
                            while (true) {
                                if (this.softRightPressed) {
                                    this.softRightPressed = false;
                                    this.state = 3;
                                    this.paused = true;
                                    break;
                                }
                                if (this.softLeftPressed || this.centerPressed) {
                                    this.centerPressed = false;
                                    this.softLeftPressed = false;
                                    this.state = 1;
                                    this.paused = false;
                                    this.hasSave = true;
                                    this.saveRecord();
                                    break;
                                }
                                try {
                                    Thread.sleep(70L);
                                }
                                catch (Exception ex18) {}
                            }
                            continue;
                        }
                        // Purchase screen, shown at start-up only when paid is false. A successful
                        // purchase is saved at once, so later launches skip this screen. A failed
                        // purchase or the right soft key exits the application.
                        case 66: {
                            this.featureSprite.update();
                            if (this.softLeftPressed) {
                                this.softLeftPressed = false;
                                if (!this.paid) {
                                    if (Billing.purchase(this.midlet, this, 8, 1)) {
                                        System.out.println("\u8ba1\u8d39\u6210\u529f");
                                        this.state = 1;
                                        this.paid = true;
                                        this.saveRecord();
                                    }
                                    else {
                                        System.out.println("\u8ba1\u8d39\u5931\u8d25");
                                        Billing.exit(this.midlet);
                                    }
                                }
                                else {
                                    this.state = 1;
                                }
                            }
                            if (this.softRightPressed) {
                                this.softRightPressed = false;
                                Billing.exit(this.midlet);
                            }
                            this.backGraphics.setClip(0, 0, GameCanvas.scaledWidth / 100, GameCanvas.scaledHeight / 100);
                            this.backGraphics.setColor(0);
                            this.backGraphics.fillRect(0, 0, GameCanvas.scaledWidth / 100, GameCanvas.scaledHeight / 100);
                            // The sprite is drawn at half its own size as the offset.
                            this.featureSprite.draw(this.backGraphics, this.featureSprite.getWidth() / 2, this.featureSprite.getHeight() / 2);
                            this.backGraphics.drawImage(this.flashImage, GameCanvas.scaledWidth / 200, 0, 17);
                            this.backGraphics.drawImage(this.serviceImage, GameCanvas.scaledWidth / 200, GameCanvas.scaledHeight / 100 - 100, 17);
                            this.backGraphics.drawImage(this.yesImage, 0, GameCanvas.scaledHeight / 100 - this.yesImage.getHeight(), 0);
                            this.backGraphics.drawImage(this.noImage, GameCanvas.scaledWidth / 100 - this.noImage.getWidth(), GameCanvas.scaledHeight / 100 - this.noImage.getHeight(), 0);
                            this.repaint();
                            try {
                                Thread.sleep(80L);
                            }
                            catch (InterruptedException ex19) {
                                ex19.printStackTrace();
                            }
                            continue;
                        }
                        // Start-up state. On an emulator the game stops here for good, drawing a
                        // notice every 100ms without leaving state 0.
                        case 0: {
                            if (isEmulator()) {
                                this.backGraphics.setClip(0, 0, GameCanvas.scaledWidth / 100, GameCanvas.scaledHeight / 100);
                                this.backGraphics.setColor(-1);
                                this.backGraphics.fillRect(0, 0, GameCanvas.scaledWidth / 100, GameCanvas.scaledHeight / 100);
                                this.backGraphics.setColor(0);
                                // This frame is drawn into the back buffer, but no repaint is
                                // requested on this path.
                                this.backGraphics.drawString("\u8bf7\u5728\u624b\u673a\u4e0a\u8fd0\u884c\uff01", GameCanvas.scaledWidth / 200, GameCanvas.scaledHeight / 200, 17);
                                try {
                                    Thread.sleep(100L);
                                }
                                catch (InterruptedException ex20) {
                                    ex20.printStackTrace();
                                }
                                continue;
                            }
                            DrawUtil.drawLogo(this.backGraphics, this.soundImage, this.logoImage, GameCanvas.scaledWidth / 100, GameCanvas.scaledHeight / 100);
                            // At logo step 20 the logo waits for a sound choice: the left soft key
                            // loads and starts the music, the right soft key leaves it off.
                            if (DrawUtil.logoStep == 20) {
                                if (this.softLeftPressed) {
                                    try {
                                        // If creating the player fails, music stays null and later
                                        // start/stop calls fall into their catch blocks.
                                        this.music = Manager.createPlayer(this.getClass().getResourceAsStream("/1.mid"), "audio/midi");
                                    }
                                    catch (Exception ex22) {
                                        System.out.println("logo count =20 is err");
                                    }
                                    this.softLeftPressed = false;
                                    this.soundOn = true;
                                    DrawUtil.musicPending = false;
                                    try {
                                        if (this.soundOn) {
                                            this.music.setLoopCount(-1);
                                            this.music.start();
                                        }
                                    }
                                    catch (Exception ex23) {
                                        System.out.println(" logo \u505a\u8f6f\u4ef6\u52a0\u8f7d\u97f3\u4e50music4 is err");
                                    }
                                    System.out.println("DDDD  " + this.soundOn);
                                }
                                if (this.softRightPressed) {
                                    this.softRightPressed = false;
                                    this.soundOn = false;
                                    DrawUtil.musicPending = false;
                                }
                            }
                            // After the logo, the start-up images are released and the GC is run
                            // to free heap before the game assets are loaded.
                            if (DrawUtil.logoStep > 20) {
                                this.soundImage = null;
                                this.spareImage1 = null;
                                this.logoImage = null;
                                this.spareImage2 = null;
                                this.spareImage3 = null;
                                this.spareImage4 = null;
                                this.spareImage5 = null;
                                this.spareImage6 = null;
                                this.spareImage7 = null;
                                this.spareImage8 = null;
                                this.spareImage9 = null;
                                System.gc();
                                // The save is loaded again here only when sound was chosen on. The
                                // constructor has already loaded it once.
                                if (this.soundOn) {
                                    this.loadRecord();
                                }
                                System.out.println();
                                if (!this.paid) {
                                    this.state = 66;
                                }
                                else {
                                    this.state = 1;
                                }
                                // logoStep is reset so the logo sequence can start over if state 0
                                // is entered again.
                                DrawUtil.logoStep = 0;
                                continue;
                            }
                            this.repaint();
                            try {
                                Thread.sleep(50L);
                            }
                            catch (InterruptedException ex21) {
                                ex21.printStackTrace();
                            }
                            continue;
                        }
                    }
                }
            }
            catch (Exception ex24) {}
        }
    }
    
    /**
     * Sets defaults, loads the save, then loads purchase-screen images only if not yet paid. It
     * fixes the screen size, allocates the back buffer, and finally starts the game thread, so
     * every field must be ready before the last line.
     */
    protected GameCanvas(final MID midlet) {
        this.screenState = 0;
        this.powerLabels = new String[] { "\u4e3b\u70ae\u5a01\u529b", "\u5fc5\u6740\u5a01\u529b" };
        // Direction tables in tenths: entry k is roughly cos/sin of k steps around a 32-step
        // circle. Eight extra entries repeat the start, so indices up to 39 are valid. Boss kind 7
        // reads indices 0..31.
        this.cosTable = new int[] { 10, 10, 9, 8, 7, 6, 3, 2, 0, -2, -3, -6, -7, -8, -9, -10, -10, -10, -9, -8, -7, -6, -3, -2, 0, 2, 3, 6, 7, 8, 9, 10, 10, 10, 9, 8, 7, 6, 3, 2 };
        this.sinTable = new int[] { 0, -2, -3, -6, -7, -8, -9, -10, -10, -10, -9, -8, -7, -6, -3, -2, 0, 2, 3, 6, 7, 8, 9, 10, 10, 10, 9, 8, 7, 6, 3, 2, 0, -2, -3, -6, -7, -8, -9, -10 };
        this.weaponType = 0;
        this.selectedIndex = 0;
        this.frameCounter = 0;
        this.weaponSlot = 0;
        this.shotFired = false;
        this.compactScreen = false;
        this.fireHeld = false;
        this.upHeld = false;
        this.downHeld = false;
        this.rightHeld = false;
        this.leftHeld = false;
        this.centerPressed = false;
        this.softLeftPressed = false;
        this.softRightPressed = false;
        this.bombHeld = false;
        this.running = true;
        this.paused = false;
        this.soundOn = true;
        this.state = 0;
        this.frameDelay = 50;
        this.tick = 0;
        this.weaponPower = 0;
        this.stage = 1;
        this.bossDying = false;
        this.bossTimer = 0;
        this.random = new Random();
        this.playerImages = null;
        this.playerShots = new Sprite[100];
        this.playerShotImages = null;
        this.enemies = new Sprite[50];
        this.enemyImages = null;
        this.enemyShots = new Sprite[50];
        this.enemyShotImages = null;
        this.detonations = new Sprite[50];
        this.detonateImages = null;
        this.trumpImages = null;
        this.specials = new Sprite[10];
        this.specialImages = null;
        this.pickups = new Sprite[6];
        this.gunImage = null;
        this.gameIcon = null;
        this.lifeIcon = null;
        this.selectImage = null;
        this.titleImage = null;
        this.menuImage = null;
        this.arrowImage = null;
        this.featureSprite = null;
        this.flashImage = null;
        Billing.init();
        this.loadRecord();
        if (!this.paid) {
            // featureSprite was just set to null, so this check always creates the sprite.
            if (this.featureSprite == null) {
                this.featureSprite = new SpriteAnimation("/feij.sprite", "/feij.png");
            }
            this.featureSprite.setAnimation(0);
            try {
                this.flashImage = Image.createImage("/leidian.png");
                this.serviceImage = Image.createImage("/kefu.png");
                this.yesImage = Image.createImage("/yes.png");
                this.noImage = Image.createImage("/no.png");
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        try {
            this.soundImage = Image.createImage("/Mobile/soundY.png");
            this.logoImage = Image.createImage("/Mobile/logoMenu.png");
        }
        catch (IOException ex2) {
            ex2.printStackTrace();
        }
        this.setFullScreenMode(true);
        this.midlet = midlet;
        // Screen size in hundredths of a pixel.
        GameCanvas.scaledWidth = 24000;
        GameCanvas.scaledHeight = 32000;
        // The height is assigned 32000 just above, so this branch and compactScreen stay false
        // unless that assignment changes; compactScreen switches both the soft-key layout and the
        // whole key map.
        if (GameCanvas.scaledHeight == 18200) {
            this.compactScreen = true;
            GameCanvas.scaledHeight = 20400;
        }
        // The back buffer is in pixels (240x320). All drawing goes there first and paint only
        // blits it.
        this.backBuffer = Image.createImage(GameCanvas.scaledWidth / 100, GameCanvas.scaledHeight / 100);
        this.backGraphics = this.backBuffer.getGraphics();
        new Thread(this).start();
    }
    
    /**
     * Weapon-selection loop, which blocks the game thread. The selection preview fires the chosen
     * weapon at full power (9). Index 0..2 maps to a weaponType/weaponSlot pair, wrapping at both
     * ends. Confirm sets screenState 1 and state 2 to load and start the level. The right soft key
     * returns to the menu.
     */
    private void selectWeapon() {
        while (true) {
            switch (this.selectedIndex) {
                case 0: {
                    this.weaponType = 5;
                    this.weaponSlot = 0;
                    break;
                }
                case 1: {
                    this.weaponType = 1;
                    this.weaponSlot = 1;
                    break;
                }
                case 2: {
                    this.weaponType = 0;
                    this.weaponSlot = 2;
                    break;
                }
            }
            this.weaponPower = 9;
            this.backGraphics.setClip(0, 0, GameCanvas.scaledWidth / 100, GameCanvas.scaledHeight / 100);
            this.backGraphics.setColor(0);
            this.backGraphics.fillRect(0, 0, GameCanvas.scaledWidth / 100, GameCanvas.scaledHeight / 100);
            // Selection frame x: centre minus a quarter of a ship image width, shifted 50px per
            // slot from the middle, so slots 0, 1 and 2 sit at -50, 0 and +50.
            this.backGraphics.drawImage(this.selectImage, GameCanvas.scaledWidth / 200 - this.playerImages[2].getWidth() / 4 - 50 * (1 - this.selectedIndex) - 3, 170, 0);
            this.backGraphics.setColor(0);
            this.backGraphics.drawString(this.powerLabels[0] + ":" + (this.weaponSlot + 1), 12, 22, 0);
            // The two power figures always add up to 4: slot 0 shows 1 and 3, slot 2 shows 3 and
            // 1.
            this.backGraphics.drawString(this.powerLabels[1] + ":" + (3 - this.weaponSlot), 12, 62, 0);
            this.backGraphics.setColor(255, 255, 255);
            this.backGraphics.drawString(this.powerLabels[0] + ":" + (this.weaponSlot + 1), 10, 20, 0);
            this.backGraphics.drawString(this.powerLabels[1] + ":" + (3 - this.weaponSlot), 10, 60, 0);
            this.backGraphics.setColor(255, 255, 255);
            this.backGraphics.drawString(this.powerLabels[0] + ":" + (this.weaponSlot + 1), 11, 20, 0);
            this.backGraphics.drawString(this.powerLabels[1] + ":" + (3 - this.weaponSlot), 11, 60, 0);
            this.player.spawn(this.weaponType, GameCanvas.scaledWidth / 2 + this.playerImages[this.selectedIndex].getWidth() * 100 / 4, GameCanvas.scaledHeight / 3, this.playerImages[this.selectedIndex].getWidth() / 2, this.playerImages[this.selectedIndex].getHeight(), 0);
            this.player.frame = (byte)(this.frameCounter % 2);
            this.fireWeapon(this.weaponType);
            this.updatePlayerShots();
            // Weapon type 0 is drawn with two preview shots, the others with three.
            for (int i = 0; i < ((this.weaponType == 0) ? 2 : 3); ++i) {
                // Selection index 1 uses the next image up from its weaponType.
                this.playerShots[i].draw(this.backGraphics, this.playerShotImages[(this.selectedIndex == 1) ? (this.weaponType + 1) : this.weaponType]);
            }
            this.player.draw(this.backGraphics, this.playerImages[this.selectedIndex]);
            for (int j = 0; j < 3; ++j) {
                // The clip limits each ship to the left half of its image, the first animation
                // frame.
                this.backGraphics.setClip(GameCanvas.scaledWidth / 200 - this.playerImages[j].getWidth() / 4 - 50 * (1 - j), 180, this.playerImages[j].getWidth() / 2, this.playerImages[j].getHeight());
                this.backGraphics.drawImage(this.playerImages[j], GameCanvas.scaledWidth / 200 - this.playerImages[j].getWidth() / 4 - 50 * (1 - j), 180, 0);
            }
            this.backGraphics.setClip(0, 0, GameCanvas.scaledWidth / 100, GameCanvas.scaledHeight / 100);
            if (this.rightHeld) {
                this.rightHeld = false;
                this.player.busy = false;
                // Shots from the previous weapon are cleared so they do not show in the new
                // preview.
                for (int k = 0; k < this.playerShots.length; ++k) {
                    this.playerShots[k].alive = false;
                }
                if (++this.selectedIndex > 2) {
                    this.selectedIndex = 0;
                }
            }
            else if (this.leftHeld) {
                this.leftHeld = false;
                this.player.busy = false;
                for (int l = 0; l < this.playerShots.length; ++l) {
                    this.playerShots[l].alive = false;
                }
                if (--this.selectedIndex < 0) {
                    this.selectedIndex = 2;
                }
            }
            this.backGraphics.setColor(0);
            this.backGraphics.drawString("\u786e\u5b9a", 1, GameCanvas.scaledHeight / 100 - 22 + 1, 0);
            this.backGraphics.setColor(255, 255, 255);
            this.backGraphics.drawString("\u786e\u5b9a", 0, GameCanvas.scaledHeight / 100 - 5, 36);
            // frameCounter drives the preview animation and the shot frames while state is 10.
            ++this.frameCounter;
            this.repaint();
            if (this.softLeftPressed || this.centerPressed) {
                break;
            }
            this.backGraphics.drawString("\u8fd4\u56de", GameCanvas.scaledWidth / 100, GameCanvas.scaledHeight / 100 - 5, 40);
            if (this.softRightPressed) {
                this.state = 1;
                return;
            }
            try {
                Thread.sleep(100L);
            }
            catch (Exception ex) {}
        }
        this.softLeftPressed = false;
        this.centerPressed = false;
        this.screenState = 1;
        this.state = 2;
        this.player.alive = false;
        this.player.busy = false;
        for (int n = 0; n < this.playerShots.length; ++n) {
            this.playerShots[n].alive = false;
        }
    }
    
    /**
     * Clears every pool and recreates it with fresh dead Sprites, then sizes the image arrays. The
     * images themselves are filled later by loadLevel. Anything that draws or spawns before
     * loadLevel would use null images.
     */
    private void resetLevel() {
        // The HP bar is drawn 1px per hp, so 100 fills the 100px bar.
        this.player.hp = 100;
        this.bossTimer = 0;
        for (int i = 0; i < this.specials.length; ++i) {
            this.specials[i] = null;
        }
        for (int j = 0; j < this.enemies.length; ++j) {
            this.enemies[j] = null;
        }
        for (int k = 0; k < this.playerShots.length; ++k) {
            this.playerShots[k] = null;
        }
        for (int l = 0; l < this.enemyShots.length; ++l) {
            this.enemyShots[l] = null;
        }
        for (int n = 0; n < this.detonations.length; ++n) {
            this.detonations[n] = null;
        }
        for (int n2 = 0; n2 < this.pickups.length; ++n2) {
            this.pickups[n2] = null;
        }
        this.trump = null;
        this.playerShotImages = null;
        this.enemyImages = null;
        this.enemyShotImages = null;
        this.detonateImages = null;
        this.trumpImages = null;
        this.selectImage = null;
        this.specialImages = null;
        this.bossDying = false;
        this.tick = 0;
        for (int n3 = 0; n3 < this.enemies.length; ++n3) {
            this.enemies[n3] = new Sprite(this, null);
        }
        for (int n4 = 0; n4 < this.playerShots.length; ++n4) {
            this.playerShots[n4] = new Sprite(this, null);
        }
        for (int n5 = 0; n5 < this.enemyShots.length; ++n5) {
            this.enemyShots[n5] = new Sprite(this, null);
        }
        for (int n6 = 0; n6 < this.detonations.length; ++n6) {
            this.detonations[n6] = new Sprite(this, null);
        }
        for (int n7 = 0; n7 < this.pickups.length; ++n7) {
            this.pickups[n7] = new Sprite(this, null);
        }
        this.trump = new Sprite(this, null);
        for (int n8 = 0; n8 < this.specials.length; ++n8) {
            this.specials[n8] = new Sprite(this, null);
        }
        this.playerImages = new Image[3];
        this.playerShotImages = new Image[9];
        this.enemyImages = new Image[11];
        this.enemyShotImages = new Image[7];
        this.detonateImages = new Image[3];
        this.trumpImages = new Image[3];
        this.specialImages = new Image[2];
        this.paused = false;
        this.player.busy = false;
        this.player.bombing = false;
    }
    
    /**
     * One game frame, run from the state 3 handler. The order is: boss death timer, bomb overlay
     * sprite, input, spawning, movement, collisions, deaths, then drawing the whole frame into the
     * back buffer.
     */
    private void updateGame() {
        if (this.bossDying) {
            ++this.bossTimer;
            // Boss death explosions appear at frames 5 and 10. At bossTimer 10 state becomes 6,
            // and updateGame is only called in state 3, so the 15 and 20 cases are not reached by
            // this flow.
            switch (this.bossTimer) {
                case 5: {
                    this.spawnDetonation(1, GameCanvas.scaledWidth / 8, GameCanvas.scaledHeight / 8);
                    break;
                }
                case 10: {
                    this.spawnDetonation(1, GameCanvas.scaledWidth / 8 * 5, GameCanvas.scaledHeight / 8);
                    break;
                }
                case 15: {
                    this.spawnDetonation(1, GameCanvas.scaledWidth / 8, GameCanvas.scaledHeight / 4);
                    break;
                }
                case 20: {
                    this.spawnDetonation(1, GameCanvas.scaledWidth / 8 * 5, GameCanvas.scaledHeight / 4);
                    break;
                }
            }
            if (this.bossTimer >= 10) {
                this.state = 6;
            }
        }
        // The bomb overlay runs a 5-frame animation until its age drops below 0. Kinds 1 and 2
        // also copy the ship's velocity so they move with it.
        switch (this.trump.kind) {
            case 0: {
                if (this.trump.alive) {
                    --this.trump.age;
                    ++this.trump.frame;
                    if (this.trump.frame >= 5) {
                        this.trump.frame = 0;
                    }
                    if (this.trump.age < 0) {
                        this.trump.alive = false;
                        break;
                    }
                    break;
                }
                break;
            }
            case 1:
            case 2: {
                if (this.trump.alive) {
                    --this.trump.age;
                    ++this.trump.frame;
                    if (this.trump.frame >= 5) {
                        this.trump.frame = 0;
                    }
                    if (this.trump.age < 0) {
                        this.trump.alive = false;
                    }
                    this.trump.vx = this.player.vx;
                    this.trump.vy = this.player.vy;
                    this.trump.move();
                    break;
                }
                break;
            }
        }
        // During play the left soft key opens the pause menu.
        if (this.softLeftPressed) {
            this.softLeftPressed = false;
            this.state = 3;
            this.paused = true;
        }
        // spawnDelay > 0 means the ship is (re)spawned when dead. Once it is 0 or lower, each
        // frame decrements it, and at -10 the game-over state 11 is entered, giving about ten
        // frames of death animation.
        if (this.player.spawnDelay > 0) {
            if (!this.player.alive) {
                this.player.spawn(this.weaponSlot, GameCanvas.scaledWidth / 4, GameCanvas.scaledHeight, this.playerImages[this.weaponSlot].getWidth() / 2, this.playerImages[this.weaponSlot].getHeight(), 0);
                this.player.hp = 100;
            }
        }
        else {
            --this.player.spawnDelay;
            if (this.player.spawnDelay <= -10) {
                this.state = 11;
            }
        }
        if (this.player.alive) {
            if (this.upHeld) {
                // Ship speed is 400 hundredths of a pixel per frame (4px). Up beats down and left
                // beats right when both are held.
                this.player.vy = -400;
            }
            else if (this.downHeld) {
                this.player.vy = 400;
            }
            if (this.leftHeld) {
                this.player.vx = -400;
            }
            else if (this.rightHeld) {
                this.player.vx = 400;
            }
            this.player.frame = (byte)(this.tick / 2 % 2);
            if (!this.leftHeld && !this.rightHeld) {
                this.player.vx = 0;
            }
            if (!this.upHeld && !this.downHeld) {
                this.player.vy = 0;
            }
            // A bomb uses one charge and spawns the overlay. Slot 0 centres the overlay on the
            // screen, other slots place it over the ship. bombTick restarts for the 15-frame bomb.
            if (this.bombHeld && this.player.bombs > 0) {
                this.bombHeld = false;
                this.player.bombing = true;
                if (this.player.bombs > 0) {
                    --this.player.bombs;
                }
                if (this.weaponSlot == 0) {
                    this.spawnTrump(this.weaponSlot, GameCanvas.scaledWidth / 2 - this.trumpImages[this.weaponSlot].getWidth() * 25, GameCanvas.scaledHeight / 2 - this.trumpImages[this.weaponSlot].getHeight() * 50);
                }
                else {
                    this.spawnTrump(this.weaponSlot, this.player.x - 2800, this.player.y - this.trumpImages[this.weaponSlot].getHeight() * 100);
                }
                this.player.bombTick = 0;
            }
            if (this.player.bombing) {
                ++this.player.bombTick;
                if (this.player.bombTick == 15) {
                    this.player.bombing = false;
                    this.player.bombTick = 0;
                }
                // Damage is dealt only on bomb frames 3..5, so each enemy is hit three times.
                // Every enemy shot is also removed during those frames.
                if (this.player.bombTick > 2 && this.player.bombTick < 6) {
                    for (int i = 0; i < this.enemies.length; ++i) {
                        if (this.enemies[i].alive) {
                            // Bomb damage depends on player.kind: case 2 sets it to 3, and the
                            // ship's spawn in play replaces that with its weapon slot.
                            switch (this.player.kind) {
                                case 0: {
                                    this.enemies[i].hp -= 600;
                                    break;
                                }
                                case 1: {
                                    this.enemies[i].hp -= 300;
                                    break;
                                }
                                case 2: {
                                    this.enemies[i].hp -= 150;
                                    break;
                                }
                            }
                        }
                    }
                    for (int j = 0; j < this.enemyShots.length; ++j) {
                        if (this.enemyShots[j].alive) {
                            this.enemyShots[j].alive = false;
                        }
                    }
                }
            }
            // Keeps the ship inside the screen. Its size is in pixels and is scaled by 100 to
            // match the coordinates.
            if (this.player.y < 0) {
                this.player.y = 0;
            }
            if (this.player.y > GameCanvas.scaledHeight - this.player.height * 100) {
                this.player.y = GameCanvas.scaledHeight - this.player.height * 100;
            }
            if (this.player.x < 0) {
                this.player.x = 0;
            }
            if (this.player.x > GameCanvas.scaledWidth - this.player.width * 100) {
                this.player.x = GameCanvas.scaledWidth - this.player.width * 100;
            }
            // Firing stops while a bomb runs.
            if (!this.player.bombing) {
                this.fireWeapon(this.weaponType);
                // Secondary shots fire when tick/(weaponPower/3) is a multiple of 20. At power 3
                // that is every 20 frames. At power 6 it is two consecutive frames every 40.
                // weaponPower must be at least 3 here or the division fails.
                if (this.tick / (this.weaponPower / 3) % 20 == 0) {
                    this.fireWeapon((byte)6);
                }
            }
            this.player.move();
        }
        this.updatePlayerShots();
        // When the map has scrolled to its top, each stage places its boss in the first free enemy
        // slot, centred, 50px above the screen. Stages 4..9 repeat the bosses of 1..3.
        if (this.map.row == 0 && this.map.scrollRow == 0) {
            if (this.stage == 1) {
                for (int n = 0; n < this.enemies.length; ++n) {
                    if (!this.enemies[n].alive) {
                        this.enemies[n].spawn(8, GameCanvas.scaledWidth / 2 - this.enemyImages[8].getWidth() * 100 / 2, -5000, this.enemyImages[8].getWidth(), this.enemyImages[8].getHeight(), 0);
                        this.enemies[n].hp = 5000;
                        break;
                    }
                }
            }
            else if (this.stage == 2) {
                for (int n = 0; n < this.enemies.length; ++n) {
                    if (!this.enemies[n].alive) {
                        this.enemies[n].spawn(7, GameCanvas.scaledWidth / 2 - this.enemyImages[7].getWidth() * 100 / 2, -5000, this.enemyImages[7].getWidth(), this.enemyImages[7].getHeight(), 0);
                        this.enemies[n].hp = 8000;
                        break;
                    }
                }
            }
            else if (this.stage == 3) {
                for (int n = 0; n < this.enemies.length; ++n) {
                    if (!this.enemies[n].alive) {
                        this.enemies[n].spawn(9, GameCanvas.scaledWidth / 2 - this.enemyImages[9].getWidth() * 100 / 2, -5000, this.enemyImages[9].getWidth(), this.enemyImages[9].getHeight(), 0);
                        this.enemies[n].hp = 10000;
                        break;
                    }
                }
            }
            if (this.stage == 4) {
                for (int n = 0; n < this.enemies.length; ++n) {
                    if (!this.enemies[n].alive) {
                        this.enemies[n].spawn(8, GameCanvas.scaledWidth / 2 - this.enemyImages[8].getWidth() * 100 / 2, -5000, this.enemyImages[8].getWidth(), this.enemyImages[8].getHeight(), 0);
                        this.enemies[n].hp = 5000;
                        break;
                    }
                }
            }
            else if (this.stage == 5) {
                for (int n = 0; n < this.enemies.length; ++n) {
                    if (!this.enemies[n].alive) {
                        this.enemies[n].spawn(7, GameCanvas.scaledWidth / 2 - this.enemyImages[7].getWidth() * 100 / 2, -5000, this.enemyImages[7].getWidth(), this.enemyImages[7].getHeight(), 0);
                        this.enemies[n].hp = 8000;
                        break;
                    }
                }
            }
            else if (this.stage == 6) {
                for (int n = 0; n < this.enemies.length; ++n) {
                    if (!this.enemies[n].alive) {
                        this.enemies[n].spawn(9, GameCanvas.scaledWidth / 2 - this.enemyImages[9].getWidth() * 100 / 2, -5000, this.enemyImages[9].getWidth(), this.enemyImages[9].getHeight(), 0);
                        this.enemies[n].hp = 10000;
                        break;
                    }
                }
            }
            if (this.stage == 7) {
                for (int n = 0; n < this.enemies.length; ++n) {
                    if (!this.enemies[n].alive) {
                        this.enemies[n].spawn(8, GameCanvas.scaledWidth / 2 - this.enemyImages[8].getWidth() * 100 / 2, -5000, this.enemyImages[8].getWidth(), this.enemyImages[8].getHeight(), 0);
                        this.enemies[n].hp = 5000;
                        break;
                    }
                }
            }
            else if (this.stage == 8) {
                for (int n = 0; n < this.enemies.length; ++n) {
                    if (!this.enemies[n].alive) {
                        this.enemies[n].spawn(7, GameCanvas.scaledWidth / 2 - this.enemyImages[7].getWidth() * 100 / 2, -5000, this.enemyImages[7].getWidth(), this.enemyImages[7].getHeight(), 0);
                        this.enemies[n].hp = 8000;
                        break;
                    }
                }
            }
            else if (this.stage == 9) {
                for (int n = 0; n < this.enemies.length; ++n) {
                    if (!this.enemies[n].alive) {
                        this.enemies[n].spawn(9, GameCanvas.scaledWidth / 2 - this.enemyImages[9].getWidth() * 100 / 2, -5000, this.enemyImages[9].getWidth(), this.enemyImages[9].getHeight(), 0);
                        this.enemies[n].hp = 10000;
                        break;
                    }
                }
            }
        }
        // The map row counter counts down. Each row is spawned once as the scroll passes it. For
        // each column the first free enemy slot takes that cell's enemy, and an empty cell still
        // uses up that pass of the slot search.
        while (this.map.row >= Math.abs(this.map.scrollRow)) {
            for (int n = 0; n < this.map.cells.length; ++n) {
                for (int i2 = 0; i2 < this.enemies.length; ++i2) {
                    if (!this.enemies[i2].alive) {
                        switch (this.map.cells[n][this.map.row]) {
                            case 59: {
                                // Column n is spawned at x = n * laneSpacing pixels, 30px above
                                // the screen.
                                this.enemies[i2].spawn(0, n * 100 * this.map.laneSpacing, -3000, this.enemyImages[0].getWidth(), this.enemyImages[0].getHeight(), 0);
                                this.enemies[i2].hp = 150;
                                break;
                            }
                            case 60: {
                                this.enemies[i2].spawn(1, n * 100 * this.map.laneSpacing, -3000, this.enemyImages[1].getWidth(), this.enemyImages[1].getHeight(), 0);
                                this.enemies[i2].hp = 400;
                                break;
                            }
                            case 61: {
                                this.enemies[i2].spawn(2, n * 100 * this.map.laneSpacing, -3000, this.enemyImages[2].getWidth(), this.enemyImages[2].getHeight(), 0);
                                this.enemies[i2].hp = 650;
                                break;
                            }
                            case 62: {
                                this.enemies[i2].spawn(3, n * 100 * this.map.laneSpacing, -3000, this.enemyImages[3].getWidth() / 2, this.enemyImages[3].getHeight(), 0);
                                this.enemies[i2].hp = 700;
                                break;
                            }
                            case 63: {
                                this.enemies[i2].spawn(4, n * 100 * this.map.laneSpacing, -3000, this.enemyImages[4].getWidth() / 8, this.enemyImages[4].getHeight(), 0);
                                this.enemies[i2].frame = 0;
                                this.enemies[i2].hp = 400;
                                break;
                            }
                            case 64: {
                                // Cell 64 enters from the right and cell 65 from the left. For
                                // these the column index sets the height instead, at 10px per
                                // column.
                                this.enemies[i2].spawn(5, GameCanvas.scaledWidth + 3000, n * 1000, this.enemyImages[5].getWidth() / 2, this.enemyImages[5].getHeight(), 0);
                                this.enemies[i2].vx = -500;
                                this.enemies[i2].vy = -200;
                                this.enemies[i2].hp = 750;
                                break;
                            }
                            case 65: {
                                this.enemies[i2].spawn(6, -3000, n * 1000, this.enemyImages[6].getWidth() / 2, this.enemyImages[6].getHeight(), 0);
                                this.enemies[i2].vx = 500;
                                this.enemies[i2].vy = 200;
                                this.enemies[i2].hp = 750;
                                break;
                            }
                        }
                        break;
                    }
                }
            }
            --this.map.row;
        }
        for (int n = 0; n < this.enemies.length; ++n)
        {
            if (this.enemies[n].alive) {

                switch (this.enemies[n].kind) {

                    case 0: {
                        this.enemies[n].vy += 40;
                        this.enemies[n].move();
                        if (this.enemies[n].y > GameCanvas.scaledHeight) {
                            this.enemies[n].alive = false;
                        }
                        break;
                    }

                    case 1: {
                        // Kind 1 drops in for 15 frames, strafes while firing every 19 frames,
                        // then falls away with increasing speed.
                        if (this.enemies[n].age < 15) {
                            this.enemies[n].y += 300;
                        } else if (this.enemies[n].age > 20 && this.enemies[n].age < 100) {
                            if (this.enemies[n].age / 10 % 2 == 0) {
                                this.enemies[n].x += 300;
                            } else {
                                this.enemies[n].x -= 300;
                            }
                            if (this.enemies[n].age % 19 == 0) {
                                this.spawnEnemyPattern(6, this.enemies[n].x + this.enemies[n].width * 50, this.enemies[n].y + this.enemies[n].height * 90);
                            }
                        } else if (this.enemies[n].age > 100) {
                            this.enemies[n].vy += 50;
                            this.enemies[n].y += this.enemies[n].vy;
                            if (this.enemies[n].y > GameCanvas.scaledHeight) {
                                this.enemies[n].alive = false;
                            }
                        }
                        ++this.enemies[n].age;
                        break;
                    }
                    case 2: {
                        if (this.enemies[n].age < 15) {
                            this.enemies[n].y += 500;
                        } else if (this.enemies[n].age > 20 && this.enemies[n].age < 150) {
                            if (this.enemies[n].age / 16 % 2 == 0) {
                                this.enemies[n].x += 200;
                            } else {
                                this.enemies[n].x -= 200;
                            }
                            if ((this.enemies[n].age + 8) / 16 % 2 == 0) {
                                this.enemies[n].y += 100;
                            } else {
                                this.enemies[n].y -= 100;
                            }
                            // Fires on even ages in the first two of every three 6-frame windows.
                            // The non-short-circuit & evaluates both sides.
                            if (this.enemies[n].age / 6 % 3 == 0 & this.enemies[n].age % 2 == 0) {
                                this.spawnEnemyPattern(1, this.enemies[n].x + this.enemies[n].width * 50, this.enemies[n].y + this.enemies[n].height * 50);
                            }
                        } else if (this.enemies[n].age > 150) {
                            this.enemies[n].vy += 60;
                            this.enemies[n].y -= this.enemies[n].vy;
                            if (this.enemies[n].y < -5000) {
                                this.enemies[n].alive = false;
                            }
                        }
                        ++this.enemies[n].age;
                        break;
                    }
                    case 3: {
                        this.enemies[n].frame = (byte)(this.tick % 2);
                        if (this.enemies[n].age < 15) {
                            this.enemies[n].y += 500;
                        } else {
                            if (this.enemies[n].age / 32 % 2 == 0) {
                                this.enemies[n].x += 200;
                            } else {
                                this.enemies[n].x -= 200;
                            }
                            if ((this.enemies[n].age + 32) / 16 % 2 == 0) {
                                this.enemies[n].y += 100;
                            } else {
                                this.enemies[n].y -= 100;
                            }
                            if (this.enemies[n].age / 4 % 4 == 0 & this.enemies[n].age % 8 == 0) {
                                this.spawnEnemyPattern(11, this.enemies[n].x + this.enemies[n].width * 50, this.enemies[n].y + this.enemies[n].height * 90);
                            }
                        }
                        ++this.enemies[n].age;
                        break;
                    }
                    case 4: {
                        // Kind 4 turns to face the ship, picking one of 8 frames by relative
                        // position, and fires an aimed shot every 40 ticks.
                        if (this.enemies[n].x > this.player.x + this.player.width * 100 && this.enemies[n].y > this.player.y + this.player.height * 100) {
                            this.enemies[n].frame = 5;
                            if (this.tick % 40 == 0) {
                                this.spawnEnemyPattern(0, this.enemies[n].x + 1000, this.enemies[n].y + 800);
                            }
                        }
                        if (this.enemies[n].x > this.player.x + this.player.width * 100 && this.enemies[n].y + this.enemies[n].height * 100 < this.player.y) {
                            this.enemies[n].frame = 7;
                            if (this.tick % 40 == 0) {
                                this.spawnEnemyPattern(0, this.enemies[n].x + 600, this.enemies[n].y + this.enemies[n].height * 100 - 1600);
                            }
                        }
                        if (this.enemies[n].x > this.player.x + this.player.width * 100 && this.enemies[n].y < this.player.y + this.player.height * 100 && this.enemies[n].y + this.enemies[n].height * 100 > this.player.y) {
                            this.enemies[n].frame = 6;
                            if (this.tick % 40 == 0) {
                                this.spawnEnemyPattern(0, this.enemies[n].x, this.enemies[n].y + 2300);
                            }
                        }
                        if (this.enemies[n].x + this.enemies[n].width * 100 < this.player.x && this.enemies[n].y < this.player.y + this.player.height * 100 && this.enemies[n].y + this.enemies[n].height * 100 > this.player.y) {
                            this.enemies[n].frame = 2;
                            if (this.tick % 40 == 0) {
                                this.spawnEnemyPattern(0, this.enemies[n].x + this.enemies[n].width * 100 - 1000, this.enemies[n].y + 2300);
                            }
                        }
                        if (this.enemies[n].x + this.enemies[n].width * 100 < this.player.x && this.enemies[n].y > this.player.y + this.player.height * 100) {
                            this.enemies[n].frame = 3;
                            if (this.tick % 40 == 0) {
                                this.spawnEnemyPattern(0, this.enemies[n].x + this.enemies[n].width * 100 - 1000, this.enemies[n].y + 800);
                            }
                        }
                        if (this.enemies[n].x + this.enemies[n].width * 100 < this.player.x && this.enemies[n].y + this.enemies[n].height * 100 < this.player.y) {
                            this.enemies[n].frame = 1;
                            if (this.tick % 40 == 0) {
                                this.spawnEnemyPattern(0, this.enemies[n].x + this.enemies[n].width * 100 - 1500, this.enemies[n].y + this.enemies[n].height * 100 - 1500);
                            }
                        }
                        if (this.enemies[n].x < this.player.x + this.player.width * 100 && this.enemies[n].y > this.player.y + this.player.height * 100 && this.enemies[n].x + this.enemies[n].width * 100 > this.player.x) {
                            this.enemies[n].frame = 4;
                            if (this.tick % 40 == 0) {
                                this.spawnEnemyPattern(0, this.enemies[n].x + this.enemies[n].width * 50 - 400, this.enemies[n].y);
                            }
                        }
                        if (this.enemies[n].x < this.player.x + this.player.width * 100 && this.enemies[n].y + this.enemies[n].height * 100 < this.player.y && this.enemies[n].x + this.enemies[n].width * 100 > this.player.x) {
                            this.enemies[n].frame = 0;
                            if (this.tick % 40 == 0) {
                                this.spawnEnemyPattern(0, this.enemies[n].x + this.enemies[n].width * 50 - 400, this.enemies[n].y + this.enemies[n].height * 85);
                            }
                        }
                        this.enemies[n].y += 200;
                        if (this.enemies[n].y > GameCanvas.scaledHeight) {
                            this.enemies[n].alive = false;
                        }
                        ++this.enemies[n].age;
                        break;
                    }
                    case 5: {
                        ++this.enemies[n].age;
                        this.enemies[n].frame = 0;
                        this.enemies[n].x += this.enemies[n].vx;
                        if (this.enemies[n].age > 15) {
                            this.enemies[n].frame = 1;
                            this.enemies[n].y += this.enemies[n].vy;
                        }
                        if (this.enemies[n].y + this.enemies[n].height * 100 >= 0 && this.enemies[n].x + this.enemies[n].width * 100 >= 0) {
                            break;
                        }
                        this.enemies[n].alive = false;
                        break;
                    }
                    case 6: {
                        ++this.enemies[n].age;
                        this.enemies[n].frame = 1;
                        this.enemies[n].x += this.enemies[n].vx;
                        if (this.enemies[n].age > 15) {
                            this.enemies[n].frame = 0;
                            this.enemies[n].y += this.enemies[n].vy;
                        }
                        if (this.enemies[n].y <= GameCanvas.scaledHeight && this.enemies[n].x <= GameCanvas.scaledWidth) {
                            break;
                        }
                        this.enemies[n].alive = false;
                        break;
                    }
                    case 7: {
                        if (this.enemies[n].age < 10) {
                            this.enemies[n].y += 500;
                        } else {
                            if (this.enemies[n].age / 30 % 2 == 0) {
                                this.enemies[n].x += 100;
                            } else {
                                this.enemies[n].x -= 100;
                            }
                            if ((this.enemies[n].age + 15) / 30 % 2 == 0) {
                                this.enemies[n].y += 50;
                            } else {
                                this.enemies[n].y -= 50;
                            }
                            // Boss kind 7 has a 200-frame cycle: 0..39 spread bursts, 56..87 a
                            // mirrored pair of ring shots using the direction tables, 101..169
                            // aimed shots.
                            if (this.enemies[n].age % 200 < 40) {
                                if (this.enemies[n].age % 4 == 0) {
                                    this.spawnEnemyPattern(5, this.enemies[n].x + this.enemies[n].width * 50, this.enemies[n].y + this.enemies[n].height * 50);
                                }
                            } else if (this.enemies[n].age % 200 > 55 && this.enemies[n].age % 200 < 88) {
                                // k runs 0..31, inside the 40-entry tables. Each table value
                                // scaled by 80 gives speeds up to 800.
                                final int k = this.enemies[n].age % 200 - 56;
                                this.spawnEnemyShot(5, this.enemies[n].x + this.enemies[n].width * 50, this.enemies[n].y + this.enemies[n].height * 50, this.cosTable[k] * 80, this.sinTable[k] * 80);
                                this.spawnEnemyShot(5, this.enemies[n].x + this.enemies[n].width * 50, this.enemies[n].y + this.enemies[n].height * 50, -this.cosTable[k] * 80, this.sinTable[k] * 80);
                            } else if (this.enemies[n].age % 200 > 100 && this.enemies[n].age % 200 < 170 && this.enemies[n].age % 4 == 0) {
                                this.spawnEnemyPattern(8, this.enemies[n].x + this.enemies[n].width * 50, this.enemies[n].y + this.enemies[n].height * 50);
                            }
                        }
                        ++this.enemies[n].age;
                        break;
                    }
                    case 8: {
                        if (this.enemies[n].age < 10) {
                            this.enemies[n].y += 500;
                        } else {
                            if (this.enemies[n].age / 30 % 2 == 0) {
                                this.enemies[n].x += 200;
                            } else {
                                this.enemies[n].x -= 200;
                            }
                            if ((this.enemies[n].age + 15) / 30 % 2 == 0) {
                                this.enemies[n].y += 50;
                            } else {
                                this.enemies[n].y -= 50;
                            }
                            // Boss kind 8 has a 100-frame cycle: 0..19 twin spreads, 31..49 an
                            // 8-shot fan, 61..79 aimed pairs.
                            if (this.enemies[n].age % 100 < 20) {
                                if (this.enemies[n].age % 3 == 0) {
                                    this.spawnEnemyPattern(5, this.enemies[n].x + this.enemies[n].width * 20, this.enemies[n].y + this.enemies[n].height * 50);
                                    this.spawnEnemyPattern(5, this.enemies[n].x + this.enemies[n].width * 80, this.enemies[n].y + this.enemies[n].height * 50);
                                }
                            } else if (this.enemies[n].age % 100 > 30 && this.enemies[n].age % 100 < 50) {
                                if (this.enemies[n].age % 5 == 0) {
                                    for (int m = 0; m < 8; ++m) {
                                        this.spawnEnemyPattern(10, this.enemies[n].x + this.enemies[n].width * 80 * m / 6, this.enemies[n].y + this.enemies[n].height * 80 - Math.abs(3 - m) * 450);
                                    }
                                }
                            } else if (this.enemies[n].age % 100 > 60 && this.enemies[n].age % 100 < 80 && this.enemies[n].age % 3 == 0) {
                                for (int m = 0; m < 2; ++m) {
                                    this.spawnEnemyPattern(0, this.enemies[n].x + this.enemies[n].width * 80 * m / 6 + this.enemies[n].width * 80, this.enemies[n].y + this.enemies[n].height * 80 - Math.abs(3 - m) * 450);
                                    this.spawnEnemyPattern(0, this.enemies[n].x + this.enemies[n].width * 80 * m / 6, this.enemies[n].y + this.enemies[n].height * 80 - Math.abs(3 - m) * 450);
                                }
                            }
                        }
                        ++this.enemies[n].age;
                        break;
                    }
                    case 9: {
                        if (this.enemies[n].age < 15) {
                            this.enemies[n].y += 500;
                        } else {
                            if (this.enemies[n].age / 30 % 2 == 0) {
                                this.enemies[n].x += 100;
                            } else {
                                this.enemies[n].x -= 100;
                            }
                            if ((this.enemies[n].age + 15) / 30 % 2 == 0) {
                                this.enemies[n].y += 50;
                            } else {
                                this.enemies[n].y -= 50;
                            }
                            // Boss kind 9 has a 200-frame cycle. In frames 56..64 k runs 0..8 and
                            // sweeps eight shots per frame through rotating directions.
                            if (this.enemies[n].age % 200 < 10) {
                                if (this.enemies[n].age % 3 == 0) {
                                    this.spawnEnemyPattern(5, this.enemies[n].x + this.enemies[n].width * 50, this.enemies[n].y + this.enemies[n].height * 50);
                                }
                            } else if (this.enemies[n].age % 200 > 15 && this.enemies[n].age % 200 < 30) {
                                if (this.enemies[n].age % 3 == 0) {
                                    for (int m = 0; m < 2; ++m) {
                                        this.spawnEnemyPattern(8, this.enemies[n].x + this.enemies[n].width * 80 * m / 6, this.enemies[n].y + this.enemies[n].height * 80 - Math.abs(3 - m) * 450);
                                        this.spawnEnemyPattern(8, this.enemies[n].x + this.enemies[n].width * 100 - this.enemies[n].width * 80 * m / 6, this.enemies[n].y + this.enemies[n].height * 80 - Math.abs(3 - m) * 450);
                                    }
                                }
                            } else if (this.enemies[n].age % 200 > 55 && this.enemies[n].age % 200 < 65) {
                                final int k = this.enemies[n].age % 200 - 56;
                                this.spawnEnemyShot(5, this.enemies[n].x + this.enemies[n].width * 50, this.enemies[n].y + this.enemies[n].height * 50, -k * 100, -600);
                                this.spawnEnemyShot(5, this.enemies[n].x + this.enemies[n].width * 50, this.enemies[n].y + this.enemies[n].height * 50, k * 100, 600);
                                this.spawnEnemyShot(5, this.enemies[n].x + this.enemies[n].width * 50, this.enemies[n].y + this.enemies[n].height * 50, -600, k * 100);
                                this.spawnEnemyShot(5, this.enemies[n].x + this.enemies[n].width * 50, this.enemies[n].y + this.enemies[n].height * 50, 600, -k * 100);
                                this.spawnEnemyShot(5, this.enemies[n].x + this.enemies[n].width * 50, this.enemies[n].y + this.enemies[n].height * 50, -600 - k * 70, -600 + k * 70);
                                this.spawnEnemyShot(5, this.enemies[n].x + this.enemies[n].width * 50, this.enemies[n].y + this.enemies[n].height * 50, -600 + k * 70, 600 + k * 70);
                                this.spawnEnemyShot(5, this.enemies[n].x + this.enemies[n].width * 50, this.enemies[n].y + this.enemies[n].height * 50, 600 - k * 70, -600 - k * 70);
                                this.spawnEnemyShot(5, this.enemies[n].x + this.enemies[n].width * 50, this.enemies[n].y + this.enemies[n].height * 50, 600 + k * 70, 600 - k * 70);
                            } else if (this.enemies[n].age % 200 > 100 && this.enemies[n].age % 200 < 180 && this.enemies[n].age % 3 == 0) {
                                this.spawnEnemyPattern(9, this.enemies[n].x + this.enemies[n].width * 50, this.enemies[n].y + this.enemies[n].height * 50 - 2000);
                                this.spawnEnemyPattern(9, this.enemies[n].x + this.enemies[n].width * 50, this.enemies[n].y + this.enemies[n].height * 50);
                            }
                        }
                        ++this.enemies[n].age;
                        break;
                    }
                    case 10: {
                        if (this.enemies[n].age < 10) {
                            this.enemies[n].y += 200;
                        } else if (this.enemies[n].age / 60 % 2 == 0) {
                            this.enemies[n].x += 100;
                        } else {
                            this.enemies[n].x -= 100;
                        }
                        // nextInt() % 18 can be negative, but only 0 triggers, so about one frame
                        // in 18 fires.
                        if (this.random.nextInt() % 18 == 0) {
                            this.spawnEnemyPattern(3, this.enemies[n].x + this.enemies[n].width * 50, this.enemies[n].y + this.enemies[n].height * 50);
                        }
                        this.enemies[n].frame = (byte)(this.tick / 2 % 2);
                        ++this.enemies[n].age;
                        break;
                    }
                }
            }
        }

        for (int k = 0; k < this.enemyShots.length; ++k) {
            if (this.enemyShots[k].alive) {
                // Off-screen shots are culled. This test mixes hundredths with the pixel height on
                // the y side.
                if (this.enemyShots[k].x + this.enemyShots[k].width * 100 < 0 || this.enemyShots[k].x > GameCanvas.scaledWidth || this.enemyShots[k].y + this.enemyShots[k].height < 0 || this.enemyShots[k].y > GameCanvas.scaledHeight) {
                    this.enemyShots[k].alive = false;
                }
                switch (this.enemyShots[k].kind) {
                    case 0: {
                        this.enemyShots[k].x += this.enemyShots[k].vx;
                        this.enemyShots[k].y += this.enemyShots[k].vy;
                        this.enemyShots[k].frame = (byte)(this.tick % 3);
                        if (this.enemyShots[k].y > GameCanvas.scaledHeight || this.enemyShots[k].x > GameCanvas.scaledWidth || this.enemyShots[k].x < -3000 || this.enemyShots[k].y < -3000) {
                            this.enemyShots[k].alive = false;
                        }
                        continue;
                    }
                    case 1: {
                        this.enemyShots[k].move();
                        if (this.enemyShots[k].y > GameCanvas.scaledHeight) {
                            this.enemyShots[k].alive = false;
                            continue;
                        }
                        continue;
                    }
                    case 2: {
                        this.enemyShots[k].frame = (byte)(this.enemyShots[k].age % 2);
                        if (this.enemyShots[k].vx < 0) {
                            this.enemyShots[k].vx -= 10;
                        }
                        else if (this.enemyShots[k].vx > 0) {
                            this.enemyShots[k].vx += 10;
                        }
                        this.enemyShots[k].vy += 60;
                        this.enemyShots[k].move();
                        if (this.enemyShots[k].y > GameCanvas.scaledHeight) {
                            this.enemyShots[k].alive = false;
                            continue;
                        }
                        continue;
                    }
                    case 3: {
                        this.enemyShots[k].vy += 60;
                        this.enemyShots[k].move();
                        if (this.enemyShots[k].y > GameCanvas.scaledHeight) {
                            this.enemyShots[k].alive = false;
                            continue;
                        }
                        continue;
                    }
                    case 4: {
                        this.enemyShots[k].move();
                        if (this.enemyShots[k].y > GameCanvas.scaledHeight) {
                            this.enemyShots[k].alive = false;
                            continue;
                        }
                        continue;
                    }
                    case 5: {
                        this.enemyShots[k].move();
                        if (this.enemyShots[k].y > GameCanvas.scaledHeight) {
                            this.enemyShots[k].alive = false;
                            continue;
                        }
                        continue;
                    }
                    case 6: {
                        this.enemyShots[k].vy += 50;
                        this.enemyShots[k].move();
                        if (this.enemyShots[k].y > GameCanvas.scaledHeight) {
                            this.enemyShots[k].alive = false;
                            continue;
                        }
                        continue;
                    }
                }
            }
        }
        for (int k = 0; k < this.pickups.length; ++k) {
            if (this.pickups[k].alive) {
                this.pickups[k].move();
                if (this.pickups[k].y > GameCanvas.scaledHeight) {
                    this.pickups[k].alive = false;
                }
            }
        }
        for (int k = 0; k < this.detonations.length; ++k) {
            if (this.detonations[k].alive) {
                ++this.detonations[k].frame;
                this.detonations[k].move();
                --this.detonations[k].age;
                if (this.detonations[k].frame >= 2) {
                    this.detonations[k].alive = false;
                }
            }
        }
        for (int k = 0; k < this.specials.length; ++k) {
            if (this.specials[k].alive) {
                ++this.specials[k].frame;
                this.specials[k].move();
                --this.specials[k].age;
                if (this.specials[k].frame >= 2) {
                    this.specials[k].alive = false;
                }
            }
        }
        // Player shots against enemies. Every kind uses the centre half of the enemy box as its
        // hitbox. Kind 0 and kind 8 shots are not removed on hit, so they keep damaging every
        // frame they overlap.
        for (int k = 0; k < this.playerShots.length; ++k) {
            if (this.playerShots[k].alive) {
                for (int m = 0; m < this.enemies.length; ++m) {
                    if (this.enemies[m].alive) {
                        boolean hit;
                        switch (this.enemies[m].kind) {
                            case 7:
                            case 8:
                            case 9: {
                                hit = rectsOverlap(this.playerShots[k].x, this.playerShots[k].y, this.playerShots[k].width, this.playerShots[k].height, this.enemies[m].x + this.enemies[m].width * 25, this.enemies[m].y + this.enemies[m].height * 25, this.enemies[m].width / 2, this.enemies[m].height / 2);
                                break;
                            }
                            default: {
                                hit = rectsOverlap(this.playerShots[k].x, this.playerShots[k].y, this.playerShots[k].width, this.playerShots[k].height, this.enemies[m].x + this.enemies[m].width * 25, this.enemies[m].y + this.enemies[m].height * 25, this.enemies[m].width / 2, this.enemies[m].height / 2);
                                break;
                            }
                        }
                        if (hit) {
                            switch (this.playerShots[k].kind) {
                                case 0: {
                                    this.spawnDetonation(2, this.playerShots[k].x, this.playerShots[k].y);
                                    // Kind 0 damage grows with weaponPower: 12, 13 and 14 at 3, 6
                                    // and 9. Other power values deal none.
                                    switch (this.weaponPower) {
                                        case 3: {
                                            this.enemies[m].hp -= 12;
                                            break;
                                        }
                                        case 6: {
                                            this.enemies[m].hp -= 13;
                                            break;
                                        }
                                        case 9: {
                                            this.enemies[m].hp -= 14;
                                            break;
                                        }
                                    }
                                    break;
                                }
                                case 1: {
                                    this.enemies[m].hp -= 30;
                                    this.playerShots[k].alive = false;
                                    this.spawnDetonation(2, this.playerShots[k].x, this.playerShots[k].y);
                                    break;
                                }
                                case 5: {
                                    this.enemies[m].hp -= 60;
                                    this.playerShots[k].alive = false;
                                    this.spawnDetonation(2, this.playerShots[k].x, this.playerShots[k].y);
                                    break;
                                }
                                case 6: {
                                    this.enemies[m].hp -= 120;
                                    this.playerShots[k].alive = false;
                                    this.spawnDetonation(2, this.playerShots[k].x, this.playerShots[k].y);
                                    break;
                                }
                                case 2: {
                                    this.enemies[m].hp -= 80;
                                    this.playerShots[k].alive = false;
                                    this.spawnDetonation(2, this.playerShots[k].x, this.playerShots[k].y);
                                    break;
                                }
                                case 8: {
                                    this.enemies[m].hp -= 160;
                                    if (this.playerShots[k].y < 0) {
                                        this.playerShots[k].alive = false;
                                    }
                                    this.spawnDetonation(2, this.playerShots[k].x + 1800, this.playerShots[k].y);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        for (int k = 0; k < this.enemies.length; ++k) {
            if (this.enemies[k].alive && this.player.alive) {
                // Contact damage uses a 17x20px box 8px into the ship, against the centre third of
                // the enemy. Each overlapping frame costs 2 hp.
                final boolean hit = rectsOverlap(this.player.x + 800, this.player.y, 17, 20, this.enemies[k].x + this.enemies[k].width * 100 / 3, this.enemies[k].y + this.enemies[k].height * 100 / 3, this.enemies[k].width / 3, this.enemies[k].height / 3);
                if (hit) {
                    this.player.hp -= 2;
                    if (this.player.hp > 2) {
                        this.spawnSpecial(0, this.player.x, this.player.y);
                    }
                }
            }
        }
        for (int k = 0; k < this.enemyShots.length; ++k) {
            // The enemy-shot hitbox is narrower (11px wide, 11px in), so shots can pass near the
            // ship without hitting.
            if (this.enemyShots[k].alive && this.player.alive && rectsOverlap(this.player.x + 1100, this.player.y, 11, 20, this.enemyShots[k].x, this.enemyShots[k].y, this.enemyShots[k].width, this.enemyShots[k].height)) {
                this.enemyShots[k].alive = false;
                this.spawnDetonation(2, this.enemyShots[k].x, this.enemyShots[k].y);
                switch (this.enemyShots[k].kind) {
                    case 0: {
                        --this.player.hp;
                        break;
                    }
                    case 1: {
                        --this.player.hp;
                        break;
                    }
                    case 2: {
                        --this.player.hp;
                        break;
                    }
                    case 3: {
                        this.player.hp -= 2;
                        break;
                    }
                    case 4: {
                        this.player.hp -= 3;
                        break;
                    }
                    case 5: {
                        this.player.hp -= 3;
                        break;
                    }
                    case 6: {
                        this.player.hp -= 3;
                        break;
                    }
                }
            }
        }
        for (int k = 0; k < this.pickups.length; ++k) {
            // Pickup frame 0 raises weaponPower by 3 up to 9, and frame 1 adds a bomb up to 3.
            if (this.pickups[k].alive && this.player.alive && rectsOverlap(this.player.x + 800, this.player.y, 21, 20, this.pickups[k].x, this.pickups[k].y, this.pickups[k].width, this.pickups[k].height)) {
                this.pickups[k].alive = false;
                switch (this.pickups[k].frame) {
                    case 0: {
                        if (this.weaponPower < 9) {
                            this.weaponPower += 3;
                            break;
                        }
                        break;
                    }
                    case 1: {
                        if (this.player.bombs < 3) {
                            ++this.player.bombs;
                            break;
                        }
                        break;
                    }
                }
            }
        }
        // hp is clamped to 0 for the bar. Death is handled once while alive: explosion, spawnDelay
        // moved to 0 or below to start the game-over countdown, and all player shots cleared.
        if (this.player.hp <= 0) {
            this.player.hp = 0;
            if (this.player.alive) {
                this.spawnSpecial(1, this.player.x - (this.specialImages[1].getWidth() << 3) + 1000, this.player.y - (this.specialImages[1].getHeight() << 3));
                this.player.frame = 100;
                this.player.alive = false;
                --this.player.spawnDelay;
                this.player.busy = false;
                for (int k = 0; k < this.playerShots.length; ++k) {
                    this.playerShots[k].alive = false;
                }
            }
        }
        for (int k = 0; k < this.enemies.length; ++k) {
            if (this.enemies[k].alive && this.enemies[k].hp <= 0) {
                // >>> 1 drops the sign bit so % gives 0..3. This is a 1-in-4 drop chance, and the
                // drop picks frame 0 or 1.
                if ((this.random.nextInt() >>> 1) % 4 == 0) {
                    final int frame = (this.random.nextInt() >>> 1) % 2;
                    for (int j = 0; j < this.pickups.length; ++j) {
                        if (!this.pickups[j].alive) {
                            this.pickups[j].spawn(1, this.enemies[k].x, this.enemies[k].y, this.gunImage.getWidth() / 3, this.gunImage.getHeight(), 0);
                            this.pickups[j].frame = (byte)frame;
                            this.pickups[j].vy = 200;
                            break;
                        }
                    }
                }
                this.enemies[k].alive = false;
                // Boss kinds start the death sequence that ends the stage.
                if (this.enemies[k].kind == 7 || this.enemies[k].kind == 8 || this.enemies[k].kind == 9) {
                    this.bossDying = true;
                    this.bossTimer = 0;

                    final int x = this.enemies[k].x + this.enemies[k].width * 50 - this.detonateImages[1].getWidth() / 2 * 50;
                    final int y = this.enemies[k].y + this.enemies[k].height * 50 - this.detonateImages[1].getHeight() / 6 * 50;

                    spawnDetonation(1, x, y);

                } else {

                    spawnDetonation(0, this.enemies[k].x + this.enemies[k].width * 50 - this.detonateImages[0].getWidth() / 2 * 50, this.enemies[k].y + this.enemies[k].height * 50 - this.detonateImages[0].getHeight() / 8 * 50);
                }
            }
        }
        this.backGraphics.setClip(0, 0, 240, 320);
        // The background image is drawn twice, one image height apart, so the scroll wraps without
        // a gap.
        this.backGraphics.drawImage(TileMap.tileImage, 0, this.map.bgOffset % TileMap.tileImage.getHeight(), 0);
        this.backGraphics.drawImage(TileMap.tileImage, 0, this.map.bgOffset % TileMap.tileImage.getHeight() - TileMap.tileImage.getHeight(), 0);
        this.map.advance();
        this.map.scrollY += this.map.scrollSpeed;
        // The background moves 2px per frame.
        this.map.bgOffset += 2;
        // Kind 4 enemies are drawn first so the other enemies appear above them.
        for (int k = 0; k < this.enemies.length; ++k) {
            if (this.enemies[k].kind == 4) {
                this.enemies[k].draw(this.backGraphics, this.enemyImages[4]);
            }
        }
        for (int k = 0; k < this.enemies.length; ++k) {
            if (this.enemies[k].kind != 4) {
                this.enemies[k].draw(this.backGraphics, this.enemyImages[this.enemies[k].kind]);
            }
        }
        for (int k = 0; k < this.playerShots.length; ++k) {
            this.playerShots[k].draw(this.backGraphics, this.playerShotImages[this.playerShots[k].kind]);
        }
        for (int k = 0; k < this.enemyShots.length; ++k) {
            this.enemyShots[k].draw(this.backGraphics, this.enemyShotImages[this.enemyShots[k].kind]);
        }
        if (!this.leftHeld & !this.rightHeld) {
            this.player.draw(this.backGraphics, this.playerImages[this.weaponSlot]);
        }
        if (this.leftHeld) {
            this.player.draw(this.backGraphics, this.playerImages[this.weaponSlot]);
        }
        if (this.rightHeld) {
            this.player.draw(this.backGraphics, this.playerImages[this.weaponSlot]);
        }
        for (int k = 0; k < this.detonations.length; ++k) {
            this.detonations[k].draw(this.backGraphics, this.detonateImages[this.detonations[k].kind]);
        }
        for (int k = 0; k < this.pickups.length; ++k) {
            this.pickups[k].draw(this.backGraphics, this.gunImage);
        }
        this.trump.draw(this.backGraphics, this.trumpImages[this.trump.kind]);
        for (int k = 0; k < this.specials.length; ++k) {
            this.specials[k].draw(this.backGraphics, this.specialImages[this.specials[k].kind]);
        }
        // The bomb flashes the screen white on even bomb frames.
        if (this.player.bombing && this.player.bombTick % 2 == 0) {
            this.backGraphics.setClip(0, 0, GameCanvas.scaledWidth / 100, GameCanvas.scaledHeight);
            this.backGraphics.setColor(16777215);
            this.backGraphics.fillRect(0, 0, GameCanvas.scaledWidth / 100, GameCanvas.scaledHeight);
        }
        this.backGraphics.setClip(0, 0, GameCanvas.scaledWidth / 100, GameCanvas.scaledHeight);
        this.backGraphics.drawImage(this.gameIcon, 0, 0, 0);
        final int barX = this.gameIcon.getWidth() + 3;
        this.backGraphics.setColor(0);
        // HP bar: a 104px black back, a frame, a 100px track, then a red fill of hp pixels. hp
        // must stay within 0..100.
        this.backGraphics.fillRect(barX, 6, 104, 10);
        this.backGraphics.setColor(6210);
        this.backGraphics.drawRect(barX + 1, 7, 101, 7);
        this.backGraphics.setColor(10775660);
        this.backGraphics.fillRect(barX + 2, 8, 100, 6);
        this.backGraphics.setColor(16711680);
        this.backGraphics.fillRect(barX + 2, 8, this.player.hp, 6);
        final String label = "\u7b2c" + this.stage + "\u5173";
        // White (-1) copies offset by one pixel in each direction, then a black copy on top, give
        // the stage label an outline.
        this.backGraphics.setColor(-1);
        this.backGraphics.drawString(label, 0, 29, 0);
        this.backGraphics.drawString(label, 0, 31, 0);
        this.backGraphics.drawString(label, -1, 30, 0);
        this.backGraphics.drawString(label, 1, 30, 0);
        this.backGraphics.setColor(0);
        this.backGraphics.drawString(label, 0, 30, 0);
        this.backGraphics.setColor(0);
        this.backGraphics.fillArc(10, GameCanvas.scaledHeight / 100 - 15, 10, 10, 0, 360);
        // One icon per remaining bomb, drawn right to left from the top-right corner.
        for (int k = 0; k < this.player.bombs; ++k) {
            this.backGraphics.drawImage(this.lifeIcon, GameCanvas.scaledWidth / 100 - 10 - k * 10, 6, 0);
        }
    }
    
    /**
     * Places a detonation in the first free slot. If all 50 are busy, nothing is spawned. frame -1
     * makes the first update show frame 0.
     */
    private void spawnDetonation(final int kind, final int x, final int y) {
        for (int i = 0; i < this.detonations.length; ++i) {
            if (!this.detonations[i].alive) {
                switch (kind) {
                    case 0: {
                        this.detonations[i].spawn(kind, x, y, this.detonateImages[kind].getWidth() / 2, this.detonateImages[kind].getHeight(), 6);
                        this.detonations[i].frame = -1;
                        break;
                    }
                    case 1: {
                        this.detonations[i].spawn(kind, x, y, this.detonateImages[kind].getWidth() / 2, this.detonateImages[kind].getHeight(), 6);
                        this.detonations[i].frame = -1;
                        break;
                    }
                    case 2: {
                        this.detonations[i].spawn(kind, x, y, this.detonateImages[kind].getWidth() / 2, this.detonateImages[kind].getHeight(), 6);
                        this.detonations[i].frame = -1;
                    }
                }
                break;
            }
        }
    }
    
    /**
     * Same first-free-slot pattern for the 10 special effects. Kind 1 is the ship explosion.
     */
    private void spawnSpecial(final int kind, final int x, final int y) {
        for (int i = 0; i < this.specials.length; ++i) {
            if (!this.specials[i].alive) {
                switch (kind) {
                    case 0: {
                        this.specials[i].spawn(kind, x, y, this.specialImages[kind].getWidth() / 2, this.specialImages[kind].getHeight(), 2);
                        this.specials[i].frame = -1;
                        break;
                    }
                    case 1: {
                        this.specials[i].spawn(kind, x, y, this.specialImages[kind].getWidth() / 2, this.specialImages[kind].getHeight(), 2);
                        this.specials[i].frame = -1;
                        break;
                    }
                }
                break;
            }
        }
    }
    
    /**
     * Only one bomb overlay can exist. A new bomb while one is live spawns no overlay.
     */
    private void spawnTrump(final int kind, final int x, final int y) {
        if (!this.trump.alive) {
            this.trump.spawn(kind, x, y, this.trumpImages[kind].getWidth() / 2, this.trumpImages[kind].getHeight(), 14);
            this.trump.frame = -1;
        }
    }
    
    /**
     * Fires weapon type from the shot pool. Each shot uses the first free slot, and a full pool
     * drops the shot.
     */
    private void fireWeapon(final byte type) {
        switch (type) {
            case 0: {
                // Type 0 is a persistent beam of 6 segments. It is spawned once and then re-placed
                // each frame by updatePlayerShots. shotFired is cleared when a bomb removes the
                // beam, allowing a new spawn.
                if (!this.shotFired) {
                    this.player.busy = false;
                }
                if (!this.player.busy) {
                    this.player.busy = true;
                    this.shotFired = true;
                    byte segment = 0;
                    for (int i = 0; i < this.playerShots.length; ++i) {
                        if (!this.playerShots[i].alive) {
                            this.playerShots[i].spawn(type, 0, 0, this.playerShotImages[type].getWidth() / 6, this.playerShotImages[type].getHeight(), 22);
                            // For beam segments vy holds the segment index 0..5, not a velocity.
                            // updatePlayerShots uses it to stack them.
                            this.playerShots[i].vy = segment;
                            if (++segment == 6) {
                                return;
                            }
                        }
                    }
                    return;
                }
                return;
            }
            case 1: {
                // Type 1 fires three shots every 5 frames: one straight and two angled. The image
                // index steps up with power: /5 gives 0, 1, 1 and /7 gives 0, 0, 1 for power 3, 6,
                // 9.
                if (!this.player.busy && this.tick % 5 == 0) {
                    for (int i = 0; i < this.playerShots.length; ++i) {
                        if (!this.playerShots[i].alive) {
                            this.playerShots[i].spawn(type + this.weaponPower / 5, this.player.x + 1200 - this.weaponPower / 5 * 500, this.player.y + 300, this.playerShotImages[type + this.weaponPower / 5].getWidth() / 3, this.playerShotImages[type + this.weaponPower / 5].getHeight(), 28);
                            this.playerShots[i].vy = -1200;
                            this.playerShots[i].frame = 0;
                            break;
                        }
                    }
                    for (int i = 0; i < this.playerShots.length; ++i) {
                        if (!this.playerShots[i].alive) {
                            this.playerShots[i].spawn(type + this.weaponPower / 7, this.player.x + 700 - this.weaponPower / 7 * 500, this.player.y + 300, this.playerShotImages[type + this.weaponPower / 7].getWidth() / 3, this.playerShotImages[type + this.weaponPower / 7].getHeight(), 28);
                            this.playerShots[i].vy = -1000;
                            this.playerShots[i].vx = -500;
                            this.playerShots[i].frame = 1;
                            break;
                        }
                    }
                    for (int j = 0; j < this.playerShots.length; ++j) {
                        if (!this.playerShots[j].alive) {
                            this.playerShots[j].spawn(type + this.weaponPower / 7, this.player.x + 1700 - this.weaponPower / 7 * 600, this.player.y + 300, this.playerShotImages[type + this.weaponPower / 7].getWidth() / 3, this.playerShotImages[type + this.weaponPower / 7].getHeight(), 28);
                            this.playerShots[j].vy = -1000;
                            this.playerShots[j].vx = 500;
                            this.playerShots[j].frame = 2;
                            return;
                        }
                    }
                    return;
                }
                return;
            }
            case 5: {
                // Type 5 fires every 4 frames, adding a gun at power above 2, above 5 and above 8.
                // At power 6..7 the first two shift right by 5px to stay centred.
                if (!this.player.busy && this.tick % 4 == 0) {
                    if (this.weaponPower > 2) {
                        for (int i = 0; i < this.playerShots.length; ++i) {
                            if (!this.playerShots[i].alive) {
                                this.playerShots[i].spawn(5, this.player.x + 1400 + ((this.weaponPower > 5 && this.weaponPower < 8) ? 500 : 0), this.player.y - 300, this.playerShotImages[5].getWidth(), this.playerShotImages[5].getHeight(), 28);
                                this.playerShots[i].vy = -1000;
                                break;
                            }
                        }
                    }
                    if (this.weaponPower > 5) {
                        for (int i = 0; i < this.playerShots.length; ++i) {
                            if (!this.playerShots[i].alive) {
                                this.playerShots[i].spawn(5, this.player.x + 400 + ((this.weaponPower > 5 && this.weaponPower < 8) ? 500 : 0), this.player.y - 300, this.playerShotImages[5].getWidth(), this.playerShotImages[5].getHeight(), 28);
                                this.playerShots[i].vy = -1000;
                                break;
                            }
                        }
                    }
                    if (this.weaponPower > 8) {
                        for (int i = 0; i < this.playerShots.length; ++i) {
                            if (!this.playerShots[i].alive) {
                                this.playerShots[i].spawn(5, this.player.x + 2400, this.player.y - 300, this.playerShotImages[5].getWidth(), this.playerShotImages[5].getHeight(), 28);
                                this.playerShots[i].vy = -1000;
                                break;
                            }
                        }
                    }
                    return;
                }
                return;
            }
            case 6: {
                // Type 6 is a pair of side shots that first slow down horizontally and then rise
                // (see updatePlayerShots).
                for (int i = 0; i < this.playerShots.length; ++i) {
                    if (!this.playerShots[i].alive) {
                        this.playerShots[i].spawn(6, this.player.x + 600, this.player.y - 300, this.playerShotImages[6].getWidth() / 2, this.playerShotImages[6].getHeight(), 11);
                        this.playerShots[i].vy = 0;
                        this.playerShots[i].vx = -400;
                        break;
                    }
                }
                for (int i = 0; i < this.playerShots.length; ++i) {
                    if (!this.playerShots[i].alive) {
                        this.playerShots[i].spawn(6, this.player.x + 2300, this.player.y - 300, this.playerShotImages[6].getWidth() / 2, this.playerShotImages[6].getHeight(), 11);
                        this.playerShots[i].vy = 0;
                        this.playerShots[i].vx = 400;
                        break;
                    }
                }
                return;
            }
        }
    }
    
    /**
     * Per-frame update of player shots. Every live shot loses one age and moves, and a bomb
     * removes any shot that checks it.
     */
    private void updatePlayerShots() {
        for (int i = 0; i < this.playerShots.length; ++i) {
            if (this.playerShots[i].alive) {
                switch (this.playerShots[i].kind) {
                    case 0: {
                        this.playerShots[i].x = (short)(this.player.x + 600 + this.playerShots[i].vx);
                        // Beam segment y = ship y - index*60px - 40px, so the six segments stack
                        // upward from the nose.
                        this.playerShots[i].y = (short)(this.player.y - this.playerShots[i].vy * 6000 - 4000);
                        // Frame is 2-frame flicker + 2*(power/4): power 3, 6, 9 give image rows 0,
                        // 1, 2. The selection screen uses frameCounter because tick does not
                        // advance there.
                        this.playerShots[i].frame = (byte)((((this.state == 10) ? this.frameCounter : this.tick) % 2 + 2 * (this.weaponPower / 4)));
                        if (this.player.bombing) {
                            this.playerShots[i].alive = false;
                            this.shotFired = false;
                            break;
                        }
                        break;
                    }
                    case 1:
                    case 2: {
                        if (this.player.bombing | this.playerShots[i].age < 0) {
                            this.playerShots[i].alive = false;
                            break;
                        }
                        break;
                    }
                    case 5: {
                        if (this.player.bombing | this.playerShots[i].age < 0) {
                            this.playerShots[i].alive = false;
                        }
                        this.playerShots[i].frame = 0;
                        break;
                    }
                    case 6: {
                        // Horizontal speed drops by 50 or 100 per frame until it is under 100,
                        // then the shot speeds upward.
                        if (Math.abs(this.playerShots[i].vx) >= 100) {
                            if (this.playerShots[i].vx > 0) {
                                this.playerShots[i].vx -= (this.tick % 2 + 1) * 50;
                            }
                            else {
                                this.playerShots[i].vx += (this.tick % 2 + 1) * 50;
                            }
                        }
                        else {
                            this.playerShots[i].vy -= 100;
                        }
                        this.playerShots[i].frame = (byte)(this.tick % 2);
                        if (this.player.bombing | this.playerShots[i].y < 0) {
                            this.playerShots[i].alive = false;
                            break;
                        }
                        break;
                    }
                }
                --this.playerShots[i].age;
                this.playerShots[i].move();
            }
        }
    }
    
    /**
     * Always spawns shot kind 5 whatever kind is asked, with velocity given directly. Values are
     * truncated to short.
     */
    private void spawnEnemyShot(final int kind, final int x, final int y, final int vx, final int vy) {
        for (int i = 0; i < this.enemyShots.length; ++i) {
            if (!this.enemyShots[i].alive) {
                this.enemyShots[i].spawn(5, x, y, this.enemyShotImages[5].getWidth(), this.enemyShotImages[5].getHeight(), 50);
                this.enemyShots[i].vx = (short)vx;
                this.enemyShots[i].vy = (short)vy;
                return;
            }
        }
    }
    
    /**
     * Enemy fire patterns by n. Each shot takes the first free slot in the 50-shot pool, and when
     * the pool is full the rest of the pattern is dropped.
     */
    private void spawnEnemyPattern(final int n, final int n2, final int n3) {
        switch (n) {
            case 0: {
                for (int i = 0; i < this.enemyShots.length; ++i) {
                    if (!this.enemyShots[i].alive) {
                        this.enemyShots[i].spawn(0, n2, n3, this.enemyShotImages[0].getWidth() / 3, this.enemyShotImages[0].getHeight(), 50);
                        final short[] array = computeAimVector(n2, n3, this.player.x + this.player.width * 50, this.player.y + this.player.height * 50, 6);
                        this.enemyShots[i].vx = array[0];
                        this.enemyShots[i].vy = array[1];
                        return;
                    }
                }
                return;
            }
            case 1: {
                for (int i = 0; i < this.enemyShots.length; ++i) {
                    if (!this.enemyShots[i].alive) {
                        this.enemyShots[i].spawn(0, n2, n3, this.enemyShotImages[0].getWidth() / 3, this.enemyShotImages[0].getHeight(), 50);
                        final short[] array2 = computeAimVector(n2, n3, this.player.x + this.player.width * 50, this.player.y + this.player.height * 50, 6);
                        this.enemyShots[i].vx = array2[0];
                        this.enemyShots[i].vy = array2[1];
                        break;
                    }
                }
                for (int i = 0; i < this.enemyShots.length; ++i) {
                    if (!this.enemyShots[i].alive) {
                        this.enemyShots[i].spawn(0, n2, n3, this.enemyShotImages[0].getWidth() / 3, this.enemyShotImages[0].getHeight(), 50);
                        final short[] array3 = computeAimVector(n2, n3, this.player.x + this.player.width * 50, this.player.y + this.player.height * 50, 5);
                        // The two side shots use speed 5 and are pushed ±300 sideways, making a
                        // three-way spread around the aimed one.
                        this.enemyShots[i].vx = (short)(array3[0] + 300);
                        this.enemyShots[i].vy = array3[1];
                        break;
                    }
                }
                for (int i = 0; i < this.enemyShots.length; ++i) {
                    if (!this.enemyShots[i].alive) {
                        this.enemyShots[i].spawn(0, n2, n3, this.enemyShotImages[0].getWidth() / 3, this.enemyShotImages[0].getHeight(), 50);
                        final short[] array4 = computeAimVector(n2, n3, this.player.x + this.player.width * 50, this.player.y + this.player.height * 50, 5);
                        this.enemyShots[i].vx = (short)(array4[0] - 300);
                        this.enemyShots[i].vy = array4[1];
                        return;
                    }
                }
                return;
            }
            case 2: {
                for (int i = 0; i < this.enemyShots.length; ++i) {
                    if (!this.enemyShots[i].alive) {
                        this.enemyShots[i].spawn(1, n2, n3, this.enemyShotImages[1].getWidth() / 2, this.enemyShotImages[1].getHeight(), 50);
                        this.enemyShots[i].vy = 700;
                        return;
                    }
                }
                return;
            }
            case 3: {
                // Shots from the right half (x > 80px) are thrown left, others right.
                if (n2 > 8000) {
                    for (int i = 0; i < this.enemyShots.length; ++i) {
                        if (!this.enemyShots[i].alive) {
                            this.enemyShots[i].spawn(2, n2, n3, this.enemyShotImages[2].getWidth() / 2, this.enemyShotImages[2].getHeight(), 50);
                            this.enemyShots[i].vy = (short)((this.random.nextInt() >>> 1) % 20 * 10);
                            // nextInt() % 40 is -39..39, so the horizontal speed before the sign
                            // ranges from -190 to 580, not only one way.
                            this.enemyShots[i].vx = (short)(-(this.random.nextInt() % 40 + 20) * 10);
                            return;
                        }
                    }
                    return;
                }
                for (int i = 0; i < this.enemyShots.length; ++i) {
                    if (!this.enemyShots[i].alive) {
                        this.enemyShots[i].spawn(2, n2, n3, this.enemyShotImages[2].getWidth() / 2, this.enemyShotImages[2].getHeight(), 50);
                        this.enemyShots[i].vy = (short)((this.random.nextInt() >>> 1) % 20 * 10);
                        this.enemyShots[i].vx = (short)((this.random.nextInt() % 40 + 20) * 10);
                        return;
                    }
                }
                return;
            }
            case 4: {
                for (int i = 0; i < this.enemyShots.length; ++i) {
                    if (!this.enemyShots[i].alive) {
                        this.enemyShots[i].spawn(3, n2, n3, this.enemyShotImages[3].getWidth() / 3, this.enemyShotImages[3].getHeight(), 50);
                        final short[] array5 = computeAimVector(n2, n3, this.player.x + this.player.width * 50, this.player.y + this.player.height * 50, 6);
                        this.enemyShots[i].vx = array5[0];
                        this.enemyShots[i].vy = array5[1];
                        return;
                    }
                }
                return;
            }
            case 5: {
                int i = 0;
                for (int j = 0; j < this.enemyShots.length; ++j) {
                    if (!this.enemyShots[j].alive) {
                        this.enemyShots[j].spawn(4, n2, n3, this.enemyShotImages[4].getWidth(), this.enemyShotImages[4].getHeight(), 50);
                        this.enemyShots[j].vy = 800;
                        break;
                    }
                }
                // i stays 0, so each loop scans from the start and finds the next free slot after
                // the previous spawn.
                for (int k = i; k < this.enemyShots.length; ++k) {
                    if (!this.enemyShots[k].alive) {
                        this.enemyShots[k].spawn(4, n2 - 300, n3, this.enemyShotImages[4].getWidth(), this.enemyShotImages[4].getHeight(), 50);
                        this.enemyShots[k].vy = 700;
                        this.enemyShots[k].vx = -300;
                        break;
                    }
                }
                for (int l = i; l < this.enemyShots.length; ++l) {
                    if (!this.enemyShots[l].alive) {
                        this.enemyShots[l].spawn(4, n2 + 300, n3, this.enemyShotImages[4].getWidth(), this.enemyShotImages[4].getHeight(), 50);
                        this.enemyShots[l].vy = 700;
                        this.enemyShots[l].vx = 300;
                        return;
                    }
                }
                return;
            }
            case 6: {
                for (int i = 0; i < this.enemyShots.length; ++i) {
                    if (!this.enemyShots[i].alive) {
                        this.enemyShots[i].spawn(3, n2, n3, this.enemyShotImages[3].getWidth(), this.enemyShotImages[3].getHeight(), 50);
                        this.enemyShots[i].vy = 200;
                        return;
                    }
                }
                return;
            }
            case 7: {
                int i = 0;
                for (int j = 0; j < this.enemyShots.length; ++j) {
                    if (!this.enemyShots[j].alive) {
                        this.enemyShots[j].spawn(0, n2, n3, this.enemyShotImages[0].getWidth() / 3, this.enemyShotImages[0].getHeight(), 50);
                        // i only advances on a spawn, so up to 9 shots fan out symmetrically
                        // around i=4. Side speed grows with the square of the distance from the
                        // centre.
                        if (i > 4) {
                            this.enemyShots[j].vx = (short)((i - 4) * (i - 4) * 80);
                        }
                        else {
                            this.enemyShots[j].vx = (short)(-(i - 4) * (i - 4) * 80);
                        }
                        this.enemyShots[j].vy = (short)(800 - Math.abs(4 - i) * 100);
                        ++i;
                    }
                    if (i == 9) {
                        break;
                    }
                }
                return;
            }
            case 8: {
                for (int i = 0; i < this.enemyShots.length; ++i) {
                    if (!this.enemyShots[i].alive) {
                        this.enemyShots[i].spawn(1, n2, n3, this.enemyShotImages[1].getWidth(), this.enemyShotImages[1].getHeight(), 50);
                        final short[] array6 = computeAimVector(n2, n3, this.player.x + this.player.width * 50, this.player.y + this.player.height * 50, 6);
                        this.enemyShots[i].vx = array6[0];
                        this.enemyShots[i].vy = array6[1];
                        return;
                    }
                }
                return;
            }
            case 9: {
                for (int i = 0; i < this.enemyShots.length; ++i) {
                    if (!this.enemyShots[i].alive) {
                        this.enemyShots[i].spawn(5, n2, n3, this.enemyShotImages[5].getWidth(), this.enemyShotImages[5].getHeight(), 50);
                        final short[] array7 = computeAimVector(n2, n3, this.player.x + this.player.width * 50, this.player.y + this.player.height * 50, 6);
                        this.enemyShots[i].vx = array7[0];
                        this.enemyShots[i].vy = array7[1];
                        return;
                    }
                }
                return;
            }
            case 10: {
                for (int i = 0; i < this.enemyShots.length; ++i) {
                    if (!this.enemyShots[i].alive) {
                        this.enemyShots[i].spawn(5, n2, n3, this.enemyShotImages[5].getWidth(), this.enemyShotImages[5].getHeight(), 50);
                        // nextInt() % 3 is -2..2, giving vx between -600 and 1000.
                        this.enemyShots[i].vx = (short)(this.random.nextInt() % 3 * 400 + 200);
                        this.enemyShots[i].vy = (short)(Math.abs(this.random.nextInt() % 3) * 200 + 300);
                        return;
                    }
                }
                return;
            }
            case 11: {
                for (int i = 0; i < this.enemyShots.length; ++i) {
                    if (!this.enemyShots[i].alive) {
                        this.enemyShots[i].spawn(6, n2, n3, this.enemyShotImages[6].getWidth(), this.enemyShotImages[6].getHeight(), 50);
                        this.enemyShots[i].vy = 500;
                        return;
                    }
                }
                return;
            }
        }
    }
    
    /**
     * Loads assets for the current stage after releasing the previous ones to free heap. mode >=
     * 1 loads the player images, and mode 1 then switches to weapon selection (10) and stops.
     * Mode 2 also loads enemies, effects and the map, then enters play (5) or returns to the
     * pause state when paused. Any load failure is only logged, leaving state unchanged.
     */
    private void loadLevel(final int mode) {
        try {
            this.menuImage = null;
            this.arrowImage = null;
            this.titleImage = null;
            for (int i = 0; i < this.playerImages.length; ++i) {
                this.playerImages[i] = null;
            }
            for (int i = 0; i < this.playerShotImages.length; ++i) {
                this.playerShotImages[i] = null;
            }
            for (int i = 0; i < this.enemyImages.length; ++i) {
                this.enemyImages[i] = null;
            }
            for (int i = 0; i < this.enemyShotImages.length; ++i) {
                this.enemyShotImages[i] = null;
            }
            for (int i = 0; i < this.detonateImages.length; ++i) {
                this.detonateImages[i] = null;
            }
            for (int i = 0; i < this.trumpImages.length; ++i) {
                this.trumpImages[i] = null;
            }
            for (int i = 0; i < this.specialImages.length; ++i) {
                this.specialImages[i] = null;
            }
            this.gunImage = null;
            TileMap.tileImage = null;
            this.gameIcon = null;
            this.lifeIcon = null;
            this.selectImage = null;
            // Stages 4..9 reuse maps 1..3 in turn. Stages 1..3 load by number, so a stage outside
            // 1..9 needs its own files.
            if (this.stage == 4) {
                this.map = new TileMap("level1.map");
            }
            else if (this.stage == 5) {
                this.map = new TileMap("level2.map");
            }
            else if (this.stage == 6) {
                this.map = new TileMap("level3.map");
            }
            else if (this.stage == 7) {
                this.map = new TileMap("level1.map");
            }
            else if (this.stage == 8) {
                this.map = new TileMap("level2.map");
            }
            else if (this.stage == 9) {
                this.map = new TileMap("level3.map");
            }
            else {
                this.map = new TileMap("level" + this.stage + ".map");
            }
            // Starts the scroll at the bottom of the map: minus the map height (rows * tileSize *
            // 10) plus a tenth of the screen height.
            this.map.scrollY = -this.map.cells[0].length * this.map.tileSize * 10 + GameCanvas.scaledHeight / 10;
            // Enemy spawning starts 15 rows from the end of the map.
            this.map.row = this.map.cells[0].length - 15;
            this.map.scrollRow = Math.abs(this.map.scrollY / 16);
            // Clamps the lane index to the last available lane.
            if (this.map.lane > this.map.lanes.length - 1) {
                this.map.lane = this.map.lanes.length - 1;
            }
            this.backGraphics.setClip(0, 0, GameCanvas.scaledWidth / 100, GameCanvas.scaledHeight / 100);
            this.backGraphics.setColor(16777215);
            this.backGraphics.fillRect(0, 0, GameCanvas.scaledWidth / 100, GameCanvas.scaledHeight / 100);
            this.backGraphics.setColor(16711680);
            int n = 0;
            if (mode >= 1) {
                for (int j = 0; j < this.playerImages.length; ++j) {
                    this.playerImages[j] = Image.createImage("/player" + j + ".png");
                    n = this.drawLoadProgress(n, 72, 140, 2, 14);
                }
                for (int j = 0; j < this.playerShotImages.length; ++j) {
                    this.playerShotImages[j] = Image.createImage("/playerShotImage" + j + ".png");
                    n = this.drawLoadProgress(n, 72, 140, 2, 14);
                }
                n = this.drawLoadProgress(n, 72, 140, 2, 14);
                n = this.drawLoadProgress(n, 72, 140, 2, 14);
                // The image is created only for the load step. The result is not kept.
                Image.createImage("/ability.png");
                n = this.drawLoadProgress(n, 72, 140, 2, 14);
                n = this.drawLoadProgress(n, 72, 140, 2, 14);
                this.selectImage = Image.createImage("/selectK.png");
                n = this.drawLoadProgress(n, 72, 140, 2, 14);
                if (mode == 1) {
                    this.state = 10;
                }
            }
            if (mode < 2) {
                return;
            }
            for (int j = 0; j < this.enemyImages.length; ++j) {
                this.enemyImages[j] = Image.createImage("/enemyImage" + j + ".png");
                n = this.drawLoadProgress(n, 72, 140, 2, 14);
            }
            for (int j = 0; j < this.enemyShotImages.length; ++j) {
                this.enemyShotImages[j] = Image.createImage("/enemyShotImage" + j + ".png");
                n = this.drawLoadProgress(n, 72, 140, 2, 14);
            }
            for (int j = 0; j < this.detonateImages.length; ++j) {
                this.detonateImages[j] = Image.createImage("/detonateImage" + j + ".png");
                n = this.drawLoadProgress(n, 72, 140, 2, 14);
            }
            for (int j = 0; j < this.trumpImages.length; ++j) {
                this.trumpImages[j] = Image.createImage("/trumpImage" + j + ".png");
                n = this.drawLoadProgress(n, 72, 140, 2, 14);
            }
            for (int j = 0; j < this.specialImages.length; ++j) {
                this.specialImages[j] = Image.createImage("/specialImage" + j + ".png");
                n = this.drawLoadProgress(n, 72, 140, 2, 14);
            }
            this.gunImage = Image.createImage("/gun.png");
            n = this.drawLoadProgress(n, 72, 140, 2, 14);
            if (this.stage == 4) {
                TileMap.tileImage = Image.createImage("/map1.png");
            }
            else if (this.stage == 5) {
                TileMap.tileImage = Image.createImage("/map2.png");
            }
            else if (this.stage == 6) {
                TileMap.tileImage = Image.createImage("/map3.png");
            }
            else if (this.stage == 7) {
                TileMap.tileImage = Image.createImage("/map1.png");
            }
            else if (this.stage == 8) {
                TileMap.tileImage = Image.createImage("/map2.png");
            }
            else if (this.stage == 9) {
                TileMap.tileImage = Image.createImage("/map3.png");
            }
            else {
                TileMap.tileImage = Image.createImage("/map" + this.stage + ".png");
            }
            n = this.drawLoadProgress(n, 72, 140, 2, 14);
            this.gameIcon = Image.createImage("/gameIcon.png");
            n = this.drawLoadProgress(n, 72, 140, 2, 14);
            this.lifeIcon = Image.createImage("/gameIcon1.png");
            n = this.drawLoadProgress(n, 72, 140, 2, 14);
            if (!this.paused) {
                this.state = 5;
            }
            else {
                this.state = 3;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("playerImage is err");
        }
    }
    
    private int drawLoadProgress(int step, final int barX, final int barY, final int stepWidth, final int barHeight) {
        // The counter advances once per asset and is capped at 47. The bar clip is step * stepWidth
        // pixels wide, so the red fill grows by 2px per step up to 94px, matching the 94px fillRect.
        if (++step >= 47) {
            step = 47;
        }
        this.backGraphics.setClip(0, 0, 240, 320);
        this.backGraphics.setColor(0);
        this.backGraphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        this.backGraphics.setColor(16776960);
        this.backGraphics.fillRect(barX - 1, barY - 1, 98, barHeight + 2);
        this.backGraphics.setColor(16711680);
        // The clip, not the rectangle size, controls how much of the bar shows.
        this.backGraphics.setClip(barX, barY, step * stepWidth, barHeight);
        this.backGraphics.fillRect(barX, barY, 94, barHeight);
        this.repaint();
        this.serviceRepaints();
        return step;
    }
    
    /**
     * Runs on the UI thread and only sets flags that the game thread reads and clears. While
     * hidden, only the centre key or 5 does anything: it resumes, restores the sound state saved
     * by hideNotify and pauses the game if it was playing.
     */
    protected final void keyPressed(final int keyCode) {
        if (GameCanvas.hidden) {
            switch (keyCode) {
                case -5:
                case 53: {
                    GameCanvas.hidden = false;
                    if (this.state == 3) {
                        this.paused = true;
                    }
                    if (GameCanvas.soundWasOn) {
                        this.soundOn = true;
                        GameCanvas.soundWasOn = false;
                    }
                    else {
                        this.soundOn = false;
                    }
                    if (this.soundOn) {
                        try {
                            this.music.setLoopCount(-1);
                            this.music.start();
                        }
                        catch (Exception ex) {
                            System.out.println("music4 is err");
                        }
                        break;
                    }
                    try {
                        this.music.stop();
                    }
                    catch (Exception ex2) {
                        System.out.println("music5 is err");
                    }
                    break;
                }
            }
            return;
        }
        // Key codes differ by device profile. compactScreen selects the second table, where the
        // soft keys are swapped and positive codes are accepted.
        if (!this.compactScreen) {
            switch (keyCode) {
                case -22:
                case -7: {
                    this.softRightPressed = true;
                    return;
                }
                case -21:
                case -6: {
                    this.softLeftPressed = true;
                    return;
                }
                case -5:
                case 53: {
                    this.centerPressed = true;
                    return;
                }
                case -4:
                case 54: {
                    this.rightHeld = true;
                    return;
                }
                case -3:
                case 52: {
                    this.leftHeld = true;
                    return;
                }
                case -2:
                case 56: {
                    this.downHeld = true;
                    return;
                }
                case -1:
                case 50: {
                    this.upHeld = true;
                    return;
                }
                case 42:
                case 48: {
                    return;
                }
                case 57: {
                    this.bombHeld = true;
                    break;
                }
            }
            return;
        }
        switch (keyCode) {
            case -22:
            case 22: {
                this.softLeftPressed = true;
                return;
            }
            case -21:
            case 21: {
                this.softRightPressed = true;
                return;
            }
            case -20:
            case 20:
            case 53: {
                this.centerPressed = true;
                return;
            }
            case -6:
            case 6:
            case 56: {
                this.downHeld = true;
                return;
            }
            case -5:
            case 5:
            case 54: {
                this.rightHeld = true;
                return;
            }
            case -2:
            case 2:
            case 52: {
                this.leftHeld = true;
                return;
            }
            case -1:
            case 1:
            case 50: {
                this.upHeld = true;
                return;
            }
            case 42: {
                return;
            }
            case 48: {
                return;
            }
            case 57: {
                this.bombHeld = true;
                break;
            }
        }
    }
    
    /**
     * Clears the flags set in keyPressed. Menus that need one action per press clear the flags
     * themselves, because holding a key leaves the flag set.
     */
    protected final void keyReleased(final int keyCode) {
        if (!this.compactScreen) {
            switch (keyCode) {
                case -22:
                case -7: {
                    this.softRightPressed = false;
                    return;
                }
                case -21:
                case -6: {
                    this.softLeftPressed = false;
                    return;
                }
                case -5:
                case 53: {
                    this.centerPressed = false;
                    this.fireHeld = false;
                    return;
                }
                case -4:
                case 54: {
                    this.rightHeld = false;
                    return;
                }
                case -3:
                case 52: {
                    this.leftHeld = false;
                    return;
                }
                case -2:
                case 56: {
                    this.downHeld = false;
                    return;
                }
                case -1:
                case 50: {
                    this.upHeld = false;
                    return;
                }
                case 42: {
                    this.fireHeld = false;
                    return;
                }
                case 48: {
                    return;
                }
                case 57: {
                    this.bombHeld = false;
                    break;
                }
            }
            return;
        }
        switch (keyCode) {
            case -22:
            case 22: {
                this.softLeftPressed = false;
                return;
            }
            case -21:
            case 21: {
                this.softRightPressed = false;
                return;
            }
            case -20:
            case 20:
            case 53: {
                this.centerPressed = false;
                return;
            }
            case -6:
            case 6:
            case 56: {
                this.downHeld = false;
                return;
            }
            case -5:
            case 5:
            case 54: {
                this.rightHeld = false;
                return;
            }
            case -2:
            case 2:
            case 52: {
                this.leftHeld = false;
                return;
            }
            case -1:
            case 1:
            case 50: {
                this.upHeld = false;
                return;
            }
            case 42: {
                return;
            }
            case 48: {
                return;
            }
            case 57: {
                this.bombHeld = false;
                break;
            }
        }
    }
    
    /**
     * While hidden, a blinking resume prompt is drawn straight to the screen. Calling repaint from
     * paint keeps it animating. pauseFrame wraps at 1000.
     */
    protected final void paint(final Graphics graphics) {
        if (GameCanvas.hidden) {
            ++this.pauseFrame;
            if (this.pauseFrame > 999) {
                this.pauseFrame = 0;
            }
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameCanvas.scaledWidth / 100, GameCanvas.scaledHeight / 100);
            graphics.setColor(16777215);
            graphics.drawString("\u6e38\u620f\u6682\u505c", GameCanvas.scaledWidth / 200, GameCanvas.scaledHeight / 200 - 44, 17);
            if (this.pauseFrame % 15 <= 10) {
                graphics.drawString("\u63095\u952e\u7ee7\u7eed", GameCanvas.scaledWidth / 200, GameCanvas.scaledHeight / 200, 17);
            }
            this.repaint();
            return;
        }
        // Normal path: blit the back buffer prepared by the game thread.
        graphics.drawImage(this.backBuffer, 0, 0, 0);
    }
    
    /**
     * Remembers whether music was on so keyPressed can restore it, then forces sound off. soundOn
     * is false at the check below, so the music is always stopped here.
     */
    protected final void hideNotify() {
        GameCanvas.hidden = true;
        if (this.soundOn) {
            GameCanvas.soundWasOn = true;
        }
        this.soundOn = false;
        if (this.soundOn) {
            try {
                this.music.setLoopCount(-1);
                this.music.start();
            }
            catch (Exception ex) {
                System.out.println("music4 is err");
            }
            return;
        }
        try {
            this.music.stop();
        }
        catch (Exception ex2) {
            System.out.println("music5 is err");
        }
    }
    
    /**
     * Nothing runs on show. Resuming is left to the key press handled in keyPressed.
     */
    protected final void showNotify() {
    }
    
    // Detects desktop emulators by probing for host classes and a fixed heap size.
    private static boolean isEmulator() {
        boolean b = false;
        try {
            if (Class.forName(new String(new byte[] { 106, 97, 118, 97, 46, 97, 112, 112, 108, 101, 116, 46, 65, 112, 112, 108, 101, 116 })) != null) {
                b = true;
            }
        }
        catch (ClassNotFoundException ex) {}
        try {
            if (!b && Class.forName(new String(new byte[] { 101, 109, 117, 108, 97, 116, 111, 114, 46, 69, 109, 117, 108, 97, 116, 111, 114 })) != null) {
                b = true;
            }
        }
        catch (ClassNotFoundException ex2) {}
        // A total heap of exactly 8000000 bytes is also treated as an emulator.
        if (!b && Runtime.getRuntime().totalMemory() == 8000000L) {
            b = true;
        }
        return b;
    }
    
    /**
     * End screen. It blocks until the right soft key is pressed and then returns to the main menu.
     */
    private void showEnding() {
        while (true) {
            if (this.softRightPressed) {
                this.softRightPressed = false;
                this.state = 1;
                return;
            }
            this.backGraphics.setClip(0, 0, GameCanvas.scaledWidth / 100, GameCanvas.scaledHeight / 100);
            this.backGraphics.setColor(0);
            this.backGraphics.fillRect(0, 0, GameCanvas.scaledWidth / 100, GameCanvas.scaledHeight / 100);
            this.backGraphics.setColor(255, 255, 255);
            this.backGraphics.drawString("\u8fd4\u56de", 190, GameCanvas.scaledHeight / 100 - 35 + 1, 0);
            this.backGraphics.drawString("\u6e38\u620f\u7ed3\u675f", GameCanvas.scaledWidth / 200, GameCanvas.scaledHeight / 200, 17);
            this.repaint();
            try {
                Thread.sleep(100L);
            }
            catch (Exception ex) {}
        }
    }
    
    /**
     * Main menu. It releases game images, loads the menu images, then loops every 100ms. The
     * resume item 0 is offered only when paused. The index wraps within 0..7, or 1..7 without
     * resume. Input is ignored for the first 10 frames (about one second) so a key from the
     * previous screen does not pick an item.
     */
    private void showMenu() {
        int item = 0;
        try {
            int n3 = 0;
            while (n3 < this.playerImages.length) {
                this.playerImages[n3] = null;
                ++n3;
            }
            int n4 = 0;
            while (n4 < this.playerShotImages.length) {
                this.playerShotImages[n4] = null;
                ++n4;
            }
            int n5 = 0;
            while (n5 < this.enemyImages.length) {
                this.enemyImages[n5] = null;
                ++n5;
            }
            int n6 = 0;
            while (n6 < this.enemyShotImages.length) {
                this.enemyShotImages[n6] = null;
                ++n6;
            }
            int n7 = 0;
            while (n7 < this.detonateImages.length) {
                this.detonateImages[n7] = null;
                ++n7;
            }
            int n8 = 0;
            while (n8 < this.trumpImages.length) {
                this.trumpImages[n8] = null;
                ++n8;
            }
            int n9 = 0;
            while (n9 < this.specialImages.length) {
                this.specialImages[n9] = null;
                ++n9;
            }
            this.gunImage = null;
            TileMap.tileImage = null;
            this.gameIcon = null;
            this.lifeIcon = null;
            this.selectImage = null;
        }
        catch (Exception ex) {}
        try {
            this.menuImage = Image.createImage("/menu.png");
            this.arrowImage = Image.createImage("/imgjt.png");
            this.titleImage = Image.createImage("/title.png");
        }
        catch (Exception ex2) {
            System.out.println("menu pic is err");
        }
        boolean canResume;
        if (this.paused) {
            canResume = true;
        }
        else {
            canResume = false;
            item = 1;
        }
        int frames = 0;
        while (true) {
            if (frames >= 10) {
                if (this.upHeld || this.leftHeld) {
                    this.upHeld = false;
                    this.leftHeld = false;
                    --item;
                    // Wrapping below the first item goes to the last item, 7.
                    if ((canResume && item < 0) || (!canResume && item < 1)) {
                        item = 7;
                    }
                }
                else if (this.downHeld || this.rightHeld) {
                    this.downHeld = false;
                    this.rightHeld = false;
                    ++item;
                    if (canResume && item > 7) {
                        item = 0;
                    }
                    if (!canResume && item > 7) {
                        item = 1;
                    }
                }
            }
            if (frames > 10 && (this.centerPressed || this.softLeftPressed)) {
                this.centerPressed = false;
                this.softLeftPressed = false;
                switch (item) {
                    case 0: {
                        this.screenState = 1;
                        this.state = 2;
                        this.paused = false;
                        break;
                    }
                    case 1: {
                        this.player = null;
                        this.player = new PlayerShip(this);
                        this.player.spawnDelay = 20;
                        this.stage = 1;
                        this.player.bombing = false;
                        this.player.bombTick = 0;
                        this.player.bombs = 0;
                        this.screenState = 0;
                        this.state = 2;
                        break;
                    }
                    case 2: {
                        // Continue reloads the save. Without one, a notice shows for 400ms and the
                        // menu stays open.
                        this.loadRecord();
                        if (this.hasSave) {
                            this.screenState = 1;
                            this.state = 2;
                            this.paused = false;
                            this.weaponPower = 3;
                            this.backGraphics.setClip(0, 0, GameCanvas.scaledWidth / 100, GameCanvas.scaledHeight / 100);
                            this.backGraphics.setColor(0);
                            this.backGraphics.fillRect(0, 0, GameCanvas.scaledWidth / 100, GameCanvas.scaledHeight / 100);
                            this.repaint();
                            break;
                        }
                        this.backGraphics.setClip(0, 0, GameCanvas.scaledWidth / 100, GameCanvas.scaledHeight / 100);
                        this.backGraphics.setColor(0);
                        this.backGraphics.fillRect(0, 0, GameCanvas.scaledWidth / 100, GameCanvas.scaledHeight / 100);
                        this.backGraphics.setColor(-1);
                        this.backGraphics.drawString("\u65e0\u8bb0\u5f55", GameCanvas.scaledWidth / 200, GameCanvas.scaledHeight / 200, 17);
                        this.repaint();
                        try {
                            Thread.sleep(400L);
                            break;
                        }
                        catch (InterruptedException ex3) {
                            ex3.printStackTrace();
                            break;
                        }
                    }
                    case 3: {
                        this.state = 9;
                        System.out.println("\u5e2e\u52a915");
                        break;
                    }
                    case 4: {
                        this.state = 8;
                        break;
                    }
                    case 7: {
                        this.state = 16;
                        break;
                    }
                    case 5: {
                        AppRouter.getInstance().open(this.midlet);
                        break;
                    }
                    case 6: {
                        this.soundOn = !this.soundOn;
                        if (this.soundOn) {
                            try {
                                this.music.setLoopCount(-1);
                                this.music.start();
                            }
                            catch (Exception ex4) {
                                System.out.println("music4 is err");
                            }
                        }
                        else {
                            try {
                                this.music.stop();
                            }
                            catch (Exception ex5) {
                                System.out.println("music5 is err");
                            }
                        }
                        break;
                    }
                }
                // Every item except the sound toggle leaves the menu and frees its images. The
                // sound toggle stays so the new label can be seen.
                if (item != 6) {
                    this.titleImage = null;
                    this.menuImage = null;
                    this.arrowImage = null;
                    System.gc();
                    break;
                }
            }
            this.backGraphics.setClip(0, 0, GameCanvas.scaledWidth / 100, GameCanvas.scaledHeight / 100);
            this.backGraphics.drawImage(this.titleImage, 0, 0, 0);
            this.backGraphics.setColor(0);
            this.backGraphics.drawString("\u786e\u5b9a", 1, GameCanvas.scaledHeight / 100 - 35 + 1, 0);
            this.backGraphics.setColor(255, 255, 255);
            this.backGraphics.drawString("\u786e\u5b9a", 0, GameCanvas.scaledHeight / 100 - 35, 0);
            if (frames > 10) {
                switch (item) {
                    case 0: {
                        if (canResume) {
                            this.backGraphics.setClip(94, 160, 53, 13);
                            this.backGraphics.drawImage(this.menuImage, 94, 69, 0);
                            break;
                        }
                        break;
                    }
                    case 1: {
                        // The menu image is a vertical strip of 13px-high labels, and each item
                        // shows its own row.
                        DrawUtil.drawRegion(this.backGraphics, this.menuImage, 94, 160, 53, 13, 0, 13 * (item - 1));
                        break;
                    }
                    case 2: {
                        DrawUtil.drawRegion(this.backGraphics, this.menuImage, 94, 160, 53, 13, 0, 91);
                        break;
                    }
                    case 3: {
                        DrawUtil.drawRegion(this.backGraphics, this.menuImage, 94, 160, 53, 13, 0, 13);
                        break;
                    }
                    case 4: {
                        DrawUtil.drawRegion(this.backGraphics, this.menuImage, 94, 160, 53, 13, 0, 26);
                        break;
                    }
                    case 5: {
                        DrawUtil.drawRegion(this.backGraphics, this.menuImage, 94, 160, 53, 13, 0, 39);
                        break;
                    }
                    case 6: {
                        if (!this.soundOn) {
                            DrawUtil.drawRegion(this.backGraphics, this.menuImage, 94, 160, 53, 13, 0, 65);
                            break;
                        }
                        DrawUtil.drawRegion(this.backGraphics, this.menuImage, 94, 160, 53, 13, 0, 52);
                        break;
                    }
                    case 7: {
                        DrawUtil.drawRegion(this.backGraphics, this.menuImage, 94, 160, 53, 13, 0, 78);
                        break;
                    }
                }
            }
            // The side arrows blink every other 2-frame step.
            if (frames > 10 && frames / 2 % 2 != 0) {
                this.backGraphics.setClip(84, 160, 8, 13);
                this.backGraphics.drawImage(this.arrowImage, 84, 160, 0);
                this.backGraphics.setClip(149, 160, 8, 13);
                this.backGraphics.drawImage(this.arrowImage, 141, 160, 0);
            }
            this.repaint();
            try {
                Thread.sleep(100L);
            }
            catch (Exception ex6) {}
            ++frames;
        }
    }
    
    private static boolean rectsOverlap(final int x1, final int y1, final int w1, final int h1, final int x2, final int y2, final int w2, final int h2) {
        // Positions are in hundredths of a pixel but widths and heights are in pixels, hence the
        // *100. For example, a 17x20 box at (800,0) spans x 800..2500 and y 0..2000. Edges that
        // only touch do not count as overlap.
        return x1 + w1 * 100 > x2 && x2 + w2 * 100 > x1 && y1 + h1 * 100 > y2 && y2 + h2 * 100 > y1;
    }
    
    // Returns a velocity pointing from (fromX, fromY) toward the target, scaled by speed.
    private static short[] computeAimVector(final int fromX, final int fromY, final int toX, final int toY, int speed) {
        final short[] velocity = new short[2];
        // Fixed offset added to the target point before aiming. The callers already pass the
        // player's centre.
        final int targetX = toX + 14;
        final int targetY = toY + 15;
        int dx;
        int dy;
        if (Math.abs(fromX - targetX) > Math.abs(fromY - targetY)) {
            if (targetX < fromX) {
                dx = -90;
            }
            else {
                dx = 90;
            }
            if (targetY < fromY) {
                dy = -(Math.abs(fromY - targetY) * 90 / Math.abs(fromX - targetX));
            }
            else {
                dy = Math.abs(fromY - targetY) * 90 / Math.abs(fromX - targetX);
            }
        }
        else if (Math.abs(fromX - targetX) < Math.abs(fromY - targetY)) {
            if (targetY < fromY) {
                dy = -90;
            }
            else {
                dy = 90;
            }
            if (targetX < fromX) {
                dx = -(Math.abs(fromX - targetX) * 90 / Math.abs(fromY - targetY));
            }
            else {
                dx = Math.abs(fromX - targetX) * 90 / Math.abs(fromY - targetY);
            }
        }
        else {
            if (targetY < fromY) {
                dy = -90;
            }
            else {
                dy = 90;
            }
            if (targetX < fromX) {
                dx = -90;
            }
            else {
                dx = 90;
            }
        }
        // Products are cast to short. With the speeds used here (at most 90*6=540) they fit.
        velocity[0] = (short)(dx * speed);
        velocity[1] = (short)(dy * speed);
        return velocity;
    }
    
    static {
        // Zero until the constructor sets the real size. Anything reading these before then would
        // work with an empty screen.
        GameCanvas.scaledWidth = 0;
        GameCanvas.scaledHeight = 0;
        GameCanvas.hidden = false;
        GameCanvas.soundWasOn = false;
    }
}
