/*
 * Tests GameBoard against the shipped data and against direct calls: the state tables from 0.bin,
 * the ten levels with their themes, tracks and routes, the angle and route built from one track
 * segment, the tile code classes and tile positions, and how spawnObject refuses places and keeps
 * objectSlots and objectList in step. Tests whose calls the running loop would disturb stop it
 * first with Game.stop, then drive GameBoard alone.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameBoardTest {

    @Test
    public void stateTablesAreBuiltAsTheCommentsSay() throws Exception {
        Game.start();
        short[][][] table = GameObject.stateTable;
        assertEquals(15, table.length);
        // Entry 0 of tables 11 to 14: a 9 by 18 strip and an 18 by 9 strip at the origin, then the
        // same sizes moved 9 right and 9 down.
        assertArrayEquals(new short[] { 0, 0, 9, 18 }, table[11][0]);
        assertArrayEquals(new short[] { 0, 0, 18, 9 }, table[12][0]);
        assertArrayEquals(new short[] { 9, 0, 9, 18 }, table[13][0]);
        assertArrayEquals(new short[] { 0, 9, 18, 9 }, table[14][0]);
        // Entries 6..11 of 0.bin are all 10 wide: entries 0..5 get 50..0, and 12..17 get 0..50.
        for (int i = 0; i <= 5; i++) {
            // Index 1 of an entry is its source y; for i = 2, entry 2 expects 50 - 20 = 30 and
            // entry 14 expects 20.
            assertEquals(50 - i * 10, table[0][i][1]);
            assertEquals(i * 10, table[0][12 + i][1]);
        }
        assertEquals(6, GameBoard.cellSize);
    }

    @Test
    public void tenLevelsLoadWithThemesTracksAndRoutes() throws Exception {
        GameCanvas canvas = Game.start();
        Game.stop();
        for (byte level = 1; level <= 10; level++) {
            // With the loop stopped, the test loads each level itself and checks that level's
            // state before the next load replaces it.
            assertTrue(GameBoard.loadLevel(level, canvas));
            assertEquals(100, GameCanvas.loadProgress);
            assertEquals(GameBoard.themeIndices[level - 1], GameBoard.themeIndex);
            assertEquals(GameBoard.themeForeColors[GameBoard.themeIndex], GameBoard.backgroundColor);
            assertEquals(8, GameBoard.trackCount);
            for (int i = 0; i < GameBoard.trackCount; i++) {
                short[] track = GameBoard.primaryTracks[i];
                // Each stored primary route must equal what buildRoute gives for its own track and
                // that track's angle.
                assertArrayEquals(GameBoard.buildRoute(track, GameBoard.segmentAngle(track)), GameBoard.primaryRoutes[i]);
            }
            assertNotNull(GameBoard.secondaryRoutes[0]);
            assertNull(GameBoard.secondaryRoutes[1]);
        }
        // Only levels 1 to 10 load; 11 is expected to return false.
        assertFalse(GameBoard.loadLevel((byte) 11, canvas));
    }

    @Test
    public void segmentsGiveAnglesAndRoutes() {
        // Elements 0, 1 and 3, 4 are the two ends, as the cases below show; both ends at (5, 5)
        // give angle 0.
        assertEquals(0, GameBoard.segmentAngle(new short[] { 5, 5, 0, 5, 5, 0 }));
        short[] right = { 100, 50, 0, 200, 50, 0 };
        assertEquals(0, GameBoard.segmentAngle(right));
        // Worked: from (100, 50) to (200, 50) the corners reach 36 past each end and 12 to either
        // side, so 100 - 36 = 64, 200 + 36 = 236, 50 + 12 = 62 and 50 - 12 = 38; the last element
        // is the angle.
        assertArrayEquals(new int[] { 64, 62, 64, 38, 236, 38, 236, 62, 0 }, GameBoard.buildRoute(right, (short) 0));
        short[] down = { 100, 50, 0, 100, 150, 0 };
        assertEquals(90, GameBoard.segmentAngle(down));
        // The same 36 and 12, turned: x is 100 minus or plus 12, y runs from 50 - 36 = 14 to 150 +
        // 36 = 186.
        assertArrayEquals(new int[] { 88, 14, 112, 14, 112, 186, 88, 186, 90 }, GameBoard.buildRoute(down, (short) 90));
        short[] downRight = { 100, 50, 0, 200, 150, 0 };
        assertEquals(45, GameBoard.segmentAngle(downRight));
        // On a diagonal each corner lies 24 and 12 pixels from an end on the two axes, for example
        // 100 - 24 = 76 and 50 - 12 = 38.
        assertArrayEquals(new int[] { 76, 38, 88, 26, 224, 162, 212, 174, 45 }, GameBoard.buildRoute(downRight, (short) 45));
        short[] downLeft = { 200, 50, 0, 100, 150, 0 };
        assertEquals(135, GameBoard.segmentAngle(downLeft));
        // With start (200, 50) and end (100, 150): 100 - 24 = 76 and 150 + 12 = 162, then 200 + 12
        // = 212 and 50 - 24 = 26.
        assertArrayEquals(new int[] { 76, 162, 212, 26, 224, 38, 88, 174, 135 }, GameBoard.buildRoute(downLeft, (short) 135));
        // With angle 30 all eight corner values come back as zero and only the angle slot is set.
        assertArrayEquals(new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 30 }, GameBoard.buildRoute(right, (short) 30));
    }

    @Test
    public void tileCodesAndPositions() throws Exception {
        Game.start();
        // The asserts pin each class at both ends: border codes 12 to 20, walls 21 to 29, corners
        // 24 to 29, split into left 24 to 26 and right 27 to 29.
        assertFalse(GameBoard.isBorderTile((byte) 11));
        assertTrue(GameBoard.isBorderTile((byte) 12) && GameBoard.isBorderTile((byte) 20));
        assertFalse(GameBoard.isBorderTile((byte) 21));
        assertTrue(GameBoard.isWallTile((byte) 21) && GameBoard.isWallTile((byte) 29));
        assertFalse(GameBoard.isWallTile((byte) 20) || GameBoard.isWallTile((byte) 30));
        assertTrue(GameBoard.isCornerTile((byte) 24) && GameBoard.isCornerTile((byte) 29));
        assertFalse(GameBoard.isCornerTile((byte) 23) || GameBoard.isCornerTile((byte) 30));
        assertTrue(GameBoard.isLeftCornerTile((byte) 24) && GameBoard.isLeftCornerTile((byte) 26));
        assertFalse(GameBoard.isLeftCornerTile((byte) 23) || GameBoard.isLeftCornerTile((byte) 27));
        assertTrue(GameBoard.isRightCornerTile((byte) 27) && GameBoard.isRightCornerTile((byte) 29));
        assertFalse(GameBoard.isRightCornerTile((byte) 26) || GameBoard.isRightCornerTile((byte) 30));
        // Level 1 has 16 columns: pixel (50, 30) is column 2 of row 1.
        assertEquals(18, GameBoard.tileIndexAt(50, 30));
        // Worked: 50 / 24 = 2 and 30 / 24 = 1 give index 1 * 16 + 2 = 18, and tile 18 maps back to
        // 2 * 24 = 48 and 1 * 24 = 24.
        assertEquals(48, GameBoard.tileX((short) 18));
        assertEquals(24, GameBoard.tileY((short) 18));
    }

    @Test
    public void spawnObjectRefusesTakenNearAndVisiblePlaces() throws Exception {
        Game.start();
        Game.stop();
        // Every slot starts empty; each case below blocks spawning one way and expects objectCount
        // to stay as it was.
        GameBoard.objectSlots = new GameObject[GameBoard.trackCount];
        int count = GameBoard.objectCount;
        // Actors on tracks 1, 4 and 7 leave no track more than one away.
        for (int i = 0; i < GameBoard.actorCount; i++) {
            GameBoard.actors[i].slotIndex = (byte) (1 + i % 3 * 3);
        }
        spawn(0);
        assertEquals(count, GameBoard.objectCount);
        for (int i = 0; i < GameBoard.actorCount; i++) {
            // slotIndex 100 names none of the eight tracks, so the actors block nothing from here
            // on.
            GameBoard.actors[i].slotIndex = 100;
        }
        // A view over the whole map.
        GameCanvas.viewLeft = -1;
        GameCanvas.viewTop = -1;
        GameCanvas.viewRight = 1000;
        GameCanvas.viewBottom = 1000;
        spawn(0);
        assertEquals(count, GameBoard.objectCount);
        // Every track's slot taken.
        GameCanvas.viewRight = 0;
        for (int i = 0; i < GameBoard.trackCount; i++) {
            GameBoard.objectSlots[i] = Actor.fallbackObject;
        }
        spawn(0);
        assertEquals(count, GameBoard.objectCount);
        // While spawnAttempts is positive the first and last tracks stay free.
        GameBoard.objectSlots = new GameObject[GameBoard.trackCount];
        // With one attempt the test expects a spawn somewhere, the first and last slots left
        // empty, and spawnTimer set to 150.
        spawn(1);
        assertNull(GameBoard.objectSlots[0]);
        assertNull(GameBoard.objectSlots[GameBoard.trackCount - 1]);
        assertTrue(GameBoard.objectCount > count);
        assertEquals(150, GameBoard.spawnTimer);

        // The first object past the old count is a new one; removing it by its list index must
        // also clear its slot.
        GameObject obj = (GameObject) GameBoard.objectList.elementAt(count);
        assertSame(obj, GameBoard.objectSlots[obj.slotIndex]);
        int size = GameBoard.objectList.size();
        GameBoard.removeObject((byte) count);
        assertNull(GameBoard.objectSlots[obj.slotIndex]);
        assertEquals(size - 1, GameBoard.objectList.size());
        assertFalse(GameBoard.objectList.contains(obj));
    }

    /**
     * Sets spawnAttempts, calls spawnObject a hundred times with 9, then sets spawnAttempts back
     * to 0 so the next case starts from zero.
     */
    private static void spawn(final int attempts) {
        GameBoard.spawnAttempts = (byte) attempts;
        for (int i = 0; i < 100; i++) {
            GameBoard.spawnObject((byte) 9);
        }
        GameBoard.spawnAttempts = 0;
    }
}
