/*
 * Shows a new GameCanvas and runs its loop on a new thread; destroyApp clears its running flag,
 * which ends that loop.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet {

    private GameCanvas canvas;

    protected final void startApp() {
        canvas = new GameCanvas();
        Display.getDisplay(this).setCurrent(canvas);
        new Thread(canvas).start();
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(final boolean unconditional) {
        canvas.running = false;
    }
}
