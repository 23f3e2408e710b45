import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class GameCanvasTest {

    @Test
    public void numberKeysLoadTheirLevels() throws Exception {
        GameCanvas canvas = Game.start();
        canvas.keyPressed(Canvas.KEY_NUM2);
        Game.waitFor(2);
        assertEquals(2, GameBoard.level);
        assertEquals(2, GameBoard.themeIndex);
        assertEquals(0xCCCCFF, GameBoard.backgroundColor);
        canvas.keyPressed(Canvas.KEY_NUM0);
        Game.waitFor(10);
        assertEquals(10, GameBoard.level);
        assertEquals(GameBoard.themeForeColors[3], GameBoard.backgroundColor);
    }

    @Test
    public void paintShowsTheBoardAroundThePlayer() throws Exception {
        GameCanvas canvas = Game.start();
        Game.stop();
        Image image = Image.createImage(176, 176);
        canvas.paint(image.getGraphics());
        assertEquals(0, GameCanvas.viewLeft);
        assertEquals(GameCanvas.playerActor.y - 88, GameCanvas.viewTop);
        // Track 0 starts at tile (3, 9): its marker's first dot right of the tile's top left.
        assertEquals(0xFFFFFF, pixel(image, 3 * 24 + 6, 9 * 24 - GameCanvas.viewTop));
        // The building's top wall row at tile (6, 10) gets its edge in the border colour.
        assertEquals(GameBoard.borderColor, pixel(image, 6 * 24 + 5, 10 * 24 + 1 - GameCanvas.viewTop));
        // An empty sheet tile shows the background colour.
        assertEquals(GameBoard.backgroundColor, pixel(image, 30, 150));
    }

    @Test
    public void spawnerPutsObjectsOnFreeTracksOutsideTheView() throws Exception {
        GameCanvas canvas = Game.start();
        Thread.sleep(200);
        // Reloading spawns against the view that level 1 was last painted in.
        int left = GameCanvas.viewLeft;
        int top = GameCanvas.viewTop;
        canvas.keyPressed(Canvas.KEY_NUM1);
        while (GameBoard.selectedLevel != -1 || GameCanvas.loadProgress < 100) {
            Thread.sleep(20);
        }
        assertSpawnedAwayFromActorsOutside(left, top);
        // Once its timer runs out, the loop's spawner refills the board.
        Thread.sleep(200);
        left = GameCanvas.viewLeft;
        top = GameCanvas.viewTop;
        while (GameBoard.objectCount > GameBoard.initialObjectCount) {
            GameBoard.removeObject((byte) (GameBoard.objectCount - 1));
        }
        GameBoard.spawnTimer = 0;
        for (int i = 0; i < 100 && GameBoard.objectCount == GameBoard.initialObjectCount; i++) {
            Thread.sleep(50);
        }
        assertSpawnedAwayFromActorsOutside(left, top);
    }

    private static void assertSpawnedAwayFromActorsOutside(final int left, final int top) {
        assertTrue(GameBoard.objectCount > GameBoard.initialObjectCount);
        for (int i = GameBoard.initialObjectCount; i < GameBoard.objectCount; i++) {
            GameObject obj = (GameObject) GameBoard.objectList.elementAt(i);
            // The actors stand on track 0, so tracks 0 and 1 stay free.
            assertTrue(obj.slotIndex >= 2);
            assertSame(obj, GameBoard.objectSlots[obj.slotIndex]);
            assertTrue(obj.x <= left || obj.x >= left + 176 || obj.y <= top || obj.y >= top + 176);
        }
    }

    private static int pixel(final Image image, final int x, final int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
