import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. startApp shows the splash wrapper and starts its thread; once the wrapper has
 * checked its payload and played its splash, it calls prepareGame and launchGame, which build
 * the game's canvas and show it.
 */
public class TheMIDlet extends MIDlet {
    private GameCanvas splash;
    private GameCanvas canvas;

    protected void startApp() {
        if (splash == null) {
            splash = new GameCanvas(this, 0);
            splash.startThread();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    void prepareGame() {
        canvas = new GameCanvas(this);
    }

    void launchGame() {
        Display.getDisplay(this).setCurrent(canvas);
    }
}
