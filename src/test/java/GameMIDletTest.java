import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class GameMIDletTest {

    @Test
    public void startLoadsLevelOneFromItsFile() throws Exception {
        Game.start();
        assertEquals(100, GameCanvas.loadProgress);
        assertEquals(1, GameBoard.level);
        // 1.bin: 16 x 16 tiles of 32 pixels, eight primary tracks, four actors.
        assertEquals(256, GameBoard.tileData.length);
        assertEquals(16, GameBoard.mapColumns);
        assertEquals(384, GameBoard.mapPixelWidth);
        assertEquals(19, GameBoard.tileData[9 * 16 + 3]);
        assertEquals(8, GameBoard.trackCount);
        assertEquals(4, GameBoard.actorCount);
        assertEquals(3 * 24 + 12, GameBoard.primaryTracks[0][GameBoard.KEY_X1]);
        assertEquals(1, GameCanvas.playerActor.kind);
        assertSame(GameCanvas.playerActor, GameBoard.actors[GameCanvas.playerIndex]);
        // destroyApp ends the loop: a level chosen after it is not loaded.
        Game.stop();
        GameBoard.selectedLevel = 2;
        Thread.sleep(300);
        assertEquals(1, GameBoard.level);
        GameBoard.selectedLevel = -1;
    }
}
