package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. It makes the one game canvas and shows it; the canvas runs its own
 * thread from then on.
 */
public final class MID extends MIDlet
{
    private GameCanvas canvas;
    
    protected void startApp() {
        // startApp runs again after every pauseApp, so the canvas is made only the first time.
        if (this.canvas == null) {
            this.canvas = new GameCanvas(this);
        }
        // This is set on every start, so the canvas is back in front after a pause.
        Display.getDisplay(this).setCurrent(this.canvas);
    }
    
    protected void pauseApp() {
    }
    
    protected void destroyApp(final boolean unconditional) {
    }
}
