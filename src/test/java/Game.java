import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts GameMIDlet in the emulator without a window, as a phone starts it, and waits for the
// game's own loop to load level 1.
final class Game {

    static GameMIDlet midlet;

    static GameCanvas start() throws Exception {
        if (midlet == null) {
            Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "GameMIDlet" });
            midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        } else {
            stop();
            GameCanvas.loadProgress = 0;
            midlet.startApp();
        }
        waitFor(1);
        return (GameCanvas) Display.getDisplay(midlet).getCurrent();
    }

    // Ends the loop, so that a test can call GameBoard without it.
    static void stop() throws InterruptedException {
        midlet.destroyApp(true);
        Thread.sleep(200);
    }

    static void waitFor(final int level) throws InterruptedException {
        for (int i = 0; i < 200 && (GameBoard.level != level || GameCanvas.loadProgress < 100); i++) {
            Thread.sleep(50);
        }
    }
}
