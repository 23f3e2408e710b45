/*
 * Loads sprite state tables and level data from resources into static fields, then draws the
 * visible tile map and its wall decorations each frame. loadStateTables fills GameObject's state
 * and frame tables and must run before loadLevel, because loadTileImages reads the stone size from
 * stateTable[2]. loadLevel reads the tile grid and the entity list, creates actors, placed objects
 * and track segments, turns each primary segment into a route box, spawns extra objects on tracks
 * and shuffles actor positions. paintBoard records wall ranges and flags in shared static fields,
 * which paintOverlay, paintBorders and paintShadows then read, so those must run after it in the
 * same frame.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every member is static, so the board holds one loaded level at a time, shared by all callers.
 */
public final class GameBoard {

    /**
     * The level number counts from 1. levelIndex, which is level - 1, indexes the per-level
     * tables.
     */
    public static byte level;
    /**
     * Indexed by track number from the level file. Each entry holds SLOT_COUNT shorts: the start
     * X, Y and Z, then the end X, Y and Z, at the KEY_* offsets. Numbers absent from the file stay
     * null.
     */
    public static short[][] primaryTracks;
    /**
     * Tracks numbered secondaryBase or above are stored here at their number minus secondaryBase.
     */
    public static short[][] secondaryTracks;
    /**
     * One buildRoute result per primary track: four corner points followed by the angle. The array
     * is sized trackCount, so only tracks 0..trackCount-1 get routes.
     */
    public static int[][] primaryRoutes;
    public static int[][] secondaryRoutes;
    /**
     * Holds at most one spawned object per primary track index. spawnObject refuses an occupied
     * slot, and removeObject clears it.
     */
    public static GameObject[] objectSlots;
    /**
     * Holds both the objects placed by the level file and those spawned on tracks. removeObject
     * takes a position in this list, not a track slot.
     */
    public static Vector objectList;
    /**
     * objectCount minus initialObjectCount is the number of objects spawned on tracks, which the
     * spawn loops compare with their caps.
     */
    public static byte objectCount;
    public static byte initialObjectCount;
    public static byte actorCount;
    /**
     * Has a capacity of four, so a level may place at most four actors. Only the first actorCount
     * entries are filled.
     */
    public static Actor[] actors;

    /**
     * These are offsets into each six-short track segment. Each Z slot holds the extra byte read
     * with that endpoint; spawnObject subtracts Z1 from its progress.
     */
    public static byte KEY_X1 = 0;
    public static byte KEY_Y1 = 1;
    public static byte KEY_Z1 = 2;
    public static byte KEY_X2 = 3;
    public static byte KEY_Y2 = 4;
    public static byte KEY_Z2 = 5;
    public static byte SLOT_COUNT = 6;

    /**
     * Acts as the divisor for percentage interpolation in spawnObject and for speed scaling in
     * loadLevel.
     */
    public static byte percentScale = 100;
    /**
     * Track numbers at or above this value go to secondaryTracks, shifted down by it.
     */
    public static byte secondaryBase = 64;
    /**
     * Sets the capacity of both track arrays, so a track number, minus secondaryBase for secondary
     * tracks, must be below 100.
     */
    public static byte maxTracks = 100;

    /**
     * Counts distinct primary track numbers as they first appear. Route building and spawning use
     * 0..trackCount-1, so primary tracks must be numbered contiguously from 0.
     */
    public static byte trackCount;
    /**
     * Raises the spawn cap above the base of three spawned objects.
     */
    public static byte extraObjects = 1;

    /**
     * Indexed by levelIndex. The two tables are copied into speedRange[0] and speedRange[1] of
     * every actor except the player.
     */
    public static final byte levelTierA[] = { 0, 0, 1, 1, 1, 1, 2, 2, 2, 2 };
    public static final byte levelTierB[] = { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4 };
    /**
     * Indexed by actor type (entry type minus 1, so 0..3) and passed to the Actor constructor.
     */
    public static final short levelTimes[] = { 1000, 930, 870, 800 };
    /**
     * Indexed by actor.tier for actors other than the player, and scaled by -304/100. For example,
     * tier 1 gives 70 * -304 / 100 = -212 after integer truncation.
     */
    public static final byte levelSpeeds[] = { 100, 70, 85, 95 };
    /**
     * Indexed by the player's tier. A value of 105 gives 105 * -304 / 100 = -319.
     */
    public static final byte defaultSpeed[] = { 105, 105, 105, 105 };

    public static byte levelIndex;
    public static byte lifeCount = 3;
    /**
     * loadLevel resets this to -1 each time it runs.
     */
    public static byte selectedLevel = -1;

    /**
     * Indexed by themeIndex and applied to Actor.spawnDelay and Actor.spawnChance. For theme 2 the
     * delta of -2 gives a delay of 4500 - 1500 = 3000 and a chance of 15 - 8 = 7.
     */
    public static final byte levelDeltas[] = { 0, -1, -2, -1, -1, 0 };
    /**
     * Maps levelIndex to a theme from 0 to 5.
     */
    public static final byte themeIndices[] = { 0, 2, 5, 4, 1, 2, 3, 0, 2, 3 };
    /**
     * Added to the glyph image resource id, so a theme with flag 1 loads a different glyph sheet.
     */
    public static byte themeFlags[] = { 0, 0, 1, 0, 0, 0 };

    /**
     * All of these tables are indexed by themeIndex. loadTileImages copies the fore, accent,
     * shadow and light entries into the four working colors below.
     */
    public static final int themeForeColors[] = { 0x996633, 0xCC9966, 0xCCCCFF, 0xFFCC33, 0xCCCC66, 0x333333 };
    public static final int themeBackColors[] = { 0x553311, 0x773311, 0x9999AA, 0xAA9977, 0x777711, 0x000000 };
    public static final int themeShadowColors[] = { 0, 0, 0, 0, 0, 0xAAAAAA };
    public static final int themeLightColors[] = { 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF };
    public static final int themeAccentColors[] = { 0xFF0000, 0xFF0000, 0xFF0000, 0xFF0000, 0xFF0000, 0xFF0000 };

    /**
     * Set by loadTileImages when a level loads. These fill the board background and draw wall
     * bars, outlines and the start marker.
     */
    public static int backgroundColor;
    public static int borderColor;
    public static int shadowColor;
    public static int highlightColor;

    public static byte themeIndex;
    /**
     * The number of 24-pixel rows in the tile sheet images[1]. paintBoard folds any frame row at
     * or beyond this count back to row 0.
     */
    public static byte tileRows = 3;

    // tile grid parameters
    public static short mapColumns;
    /**
     * mapColumns above is the number of tiles per row of tileData. mapDataSize is the byte count
     * of tileData read from the level header.
     */
    public static short mapDataSize;
    /**
     * These are rescaled to 24-pixel tiles after being read.
     */
    public static short mapPixelWidth;
    public static short mapPixelHeight;

    /**
     * Set once the start-to-goal marker is drawn, so paintBoard draws it at most once per call.
     */
    public static boolean markerDrawn;
    /**
     * The top-left pixel of the tiles holding track 0's start and end points. paintBoard draws the
     * dotted marker between them.
     */
    public static int playerStartX;
    public static int playerStartY;
    public static int playerGoalX;
    public static int playerGoalY;

    /**
     * Stone strips built in loadTileImages. The horizontal strip is 24 x cellSize and the vertical
     * one is cellSize x 24.
     */
    public static Image hStripImage;
    public static Image vStripImage;
    /**
     * One byte per tile, row-major with mapColumns tiles per row. Negative codes are left undrawn.
     */
    public static byte[] tileData;

    // runtime state
    public static int cellSize;
    /**
     * The number of spawner ticks until the next attempt. A successful spawn resets it to 150.
     */
    public static int spawnTimer;
    /**
     * Counts tries in spawnInitialObjects. A nonzero value also makes spawnObject skip the first
     * and last tracks.
     */
    static byte spawnAttempts = 0;

    /**
     * Written as an X,Y pair whenever either coordinate passes the stored one. They therefore hold
     * one tile's screen position, not independent extremes. They start at ±999999999, so the loops
     * in paintOverlay do nothing when no wall tile is visible.
     */
    public static int rangeMinX;
    public static int rangeMinY;
    public static int rangeMaxX;
    public static int rangeMaxY;
    /**
     * Paired positions like rangeMin/Max, taken from first-row edge tiles that have tile 23 above
     * them. When there are none, paintShadows derives them from the wall range.
     */
    public static int wallMinX;
    public static int wallMinY;
    public static int wallMaxX;
    public static int wallMaxY;
    /**
     * Record which kinds of wall tile were seen in the last paintBoard call, for the overlay and
     * shadow passes.
     */
    public static boolean hasUpWall;
    public static boolean hasDownWall;
    public static boolean hasLeftWall;
    public static boolean hasRightWall;
    public static boolean hasMarkers;

	// Return true if tile code is in the range 12..20
	public static final boolean isBorderTile(byte tile) {
		if (tile >= 12 && tile <= 20) {
			return true;
		} else {
			return false;
		}
	}

	// Return true if tile code is a wall piece (21..29)
	public static final boolean isWallTile(byte tile) {
		// Codes 24..29 fall inside this range, so every corner tile is also a wall tile.
		if (tile >= 21 && tile <= 29) {
			return true;
		} else {
			return false;
		}
	}

	// Return true if tile code is in the range 24..29
	public static final boolean isCornerTile(byte tile) {
		if (tile >= 24 && tile <= 29) {
			return true;
		} else {
			return false;
		}
	}

	// Return true if tile code is in the range 24..26
	public static final boolean isLeftCornerTile(byte tile) {
		// Together with isRightCornerTile this splits the corner range 24..29 into two halves with
		// no overlap.
		if (tile >= 24 && tile <= 26) {
			return true;
		} else {
			return false;
		}
	}

	// Return true if tile code is in the range 27..29
	public static final boolean isRightCornerTile(byte tile) {
		if (tile >= 27 && tile <= 29) {
			return true;
		} else {
			return false;
		}
	}

	// Convert pixel coordinates to a tile index within tileData
	public static final short tileIndexAt(int pixelX, int pixelY) {
		// Uses integer division, so coordinates must not be negative; -5 would truncate to column
		// 0. For example, (50, 30) with 10 columns gives 2 + 1 * 10 = 12.
		return (short) (pixelX / 24 + pixelY / 24 * mapColumns);
	}

	// Convert tile index to pixel X coordinate
	public static final short tileX(short tileIndex) {
		// Returns the tile's left edge. Index 12 with 10 columns gives 2 * 24 = 48.
		return (short) (tileIndex % mapColumns * 24);
	}

	// Convert tile index to pixel Y coordinate
	public static final short tileY(short tileIndex) {
		// Returns the tile's top edge. Index 12 with 10 columns gives 1 * 24 = 24.
		return (short) (tileIndex / mapColumns * 24);
	}

    /**
     * Reads resource 0 as a table count, then for each table a state count followed by four shorts
     * per state. It then reads 24 frame rows of five byte pairs. After reading, it creates four
     * one-state tables and rewrites states 0..5 and 12..23 of table 0 from the sizes in states
     * 6..11. Table 0 must therefore have at least 24 states.
     */
    public static final void loadStateTables()
        throws Exception {
        DataInputStream inputStream = ResourceLoader.openResource(0);
        byte tableCount = inputStream.readByte();
        // Four extra slots are reserved for the built tables 11..14. These fit only if the
        // resource holds at least 11 tables; otherwise index 14 is out of range.
        GameObject.stateTable = new short[tableCount + 4][][];
        for (short table = 0; table < tableCount; table++) {
            // The count is read as a short and narrowed to a byte, so values above 127 wrap
            // negative.
            byte stateCount = (byte) inputStream.readShort();

            System.out.println(table + ".stateCount = " + stateCount);
            GameObject.stateTable[table] = new short[stateCount][];
            for (int state = 0; state < stateCount; state++) {
                GameObject.stateTable[table][state] = new short[4];
                GameObject.stateTable[table][state][0] = inputStream.readShort();
                GameObject.stateTable[table][state][1] = inputStream.readShort();
                GameObject.stateTable[table][state][2] = inputStream.readShort();
                GameObject.stateTable[table][state][3] = inputStream.readShort();
            }
        }
        GameObject.frameTable = new byte[24][];
        for (int j = 0; j < 24; j++) {
            GameObject.frameTable[j] = new byte[10];
            for (int k = 0; k < 5; k++) {
                GameObject.frameTable[j][0 + k * 2] = inputStream.readByte();
                GameObject.frameTable[j][1 + k * 2] = inputStream.readByte();
            }

        }

        inputStream.close();
        // Created only on the first call and kept across later loads.
        if (Actor.fallbackObject == null) {
            Actor.fallbackObject = new GameObject((byte) 4, (byte) 1, (byte) 5, 0, 0, (short) 0);
        }

        // Builds one state for each of tables 11..14 from j = 0..3. The results are {0,0,9,18} for
        // j = 0, {0,0,18,9} for j = 1, {9,0,9,18} for j = 2 and {0,9,18,9} for j = 3. For example,
        // j = 3 gives (1-1)*9 = 0, 1*9 = 9, (1+1)*9 = 18 and (0+1)*9 = 9.
        for (int i = 11; i <= 14; i++) {
            GameObject.stateTable[i] = new short[1][];
            GameObject.stateTable[i][0] = new short[4];
            int j = i - 11;

            GameObject.stateTable[i][0][0] = (short) ((j / 2 - j / 3) * 9);
            GameObject.stateTable[i][0][1] = (short) (j / 3 * 9);
            GameObject.stateTable[i][0][2] = (short) ((j % 2 + 1) * 9);
            GameObject.stateTable[i][0][3] = (short) (((j + 1) % 2 + 1) * 9);
        }

        // In states 0..5, field [1] sums field [2] over a suffix of states 7..11 that shrinks by
        // one state per row. If each of those fields is 10, states 0..5 get 50, 40, 30, 20, 10 and
        // 0. Field [0] is 0 except in states 2 and 3, which copy field [1] of state 9.
        GameObject.stateTable[0][5][1] = 0;
        GameObject.stateTable[0][5][0] = 0;

        GameObject.stateTable[0][4][1] = GameObject.stateTable[0][11][2];
        GameObject.stateTable[0][4][0] = 0;

        GameObject.stateTable[0][3][1] = (short) (GameObject.stateTable[0][10][2] + GameObject.stateTable[0][11][2]);
        GameObject.stateTable[0][3][0] = GameObject.stateTable[0][9][1];

        GameObject.stateTable[0][2][1] = (short) (GameObject.stateTable[0][9][2] + GameObject.stateTable[0][10][2] + GameObject.stateTable[0][11][2]);
        GameObject.stateTable[0][2][0] = GameObject.stateTable[0][9][1];

        GameObject.stateTable[0][1][1] = (short) (GameObject.stateTable[0][8][2] + GameObject.stateTable[0][9][2] + GameObject.stateTable[0][10][2] + GameObject.stateTable[0][11][2]);
        GameObject.stateTable[0][1][0] = 0;

        GameObject.stateTable[0][0][1] = (short) (GameObject.stateTable[0][7][2] + GameObject.stateTable[0][8][2] + GameObject.stateTable[0][9][2] + GameObject.stateTable[0][10][2] + GameObject.stateTable[0][11][2]);
        GameObject.stateTable[0][0][0] = 0;

        // In states 13..17, field [1] sums field [2] over a prefix of states 6..10 that grows by
        // one per row. Field [0] is zero or a difference between state 7's field [3] and that of
        // state 6, 10 or 11.
        GameObject.stateTable[0][12][1] = 0;
        GameObject.stateTable[0][12][0] = (short) (GameObject.stateTable[0][7][3] - GameObject.stateTable[0][6][3]);

        GameObject.stateTable[0][13][1] = GameObject.stateTable[0][6][2];
        GameObject.stateTable[0][13][0] = 0;

        GameObject.stateTable[0][14][1] = (short) (GameObject.stateTable[0][6][2] + GameObject.stateTable[0][7][2]);
        GameObject.stateTable[0][14][0] = 0;

        GameObject.stateTable[0][15][1] = (short) (GameObject.stateTable[0][6][2] + GameObject.stateTable[0][7][2] + GameObject.stateTable[0][8][2]);
        GameObject.stateTable[0][15][0] = 0;

        GameObject.stateTable[0][16][1] = (short) (GameObject.stateTable[0][6][2] + GameObject.stateTable[0][7][2] + GameObject.stateTable[0][8][2] + GameObject.stateTable[0][9][2]);
        GameObject.stateTable[0][16][0] = (short) (GameObject.stateTable[0][7][3] - GameObject.stateTable[0][10][3]);

        GameObject.stateTable[0][17][1] = (short) (GameObject.stateTable[0][6][2] + GameObject.stateTable[0][7][2] + GameObject.stateTable[0][8][2] + GameObject.stateTable[0][9][2] + GameObject.stateTable[0][10][2]);
        GameObject.stateTable[0][17][0] = (short) (GameObject.stateTable[0][7][3] - GameObject.stateTable[0][11][3]);

        // In states 18..23 the roles swap. Field [0] sums field [2] over a shrinking suffix of
        // states 7..11, down to 0 in state 23. Field [1] is state 7's field [3] minus a later
        // state's field [3], less 1 from state 20 on.
        GameObject.stateTable[0][18][1] = (short) (GameObject.stateTable[0][7][3] - GameObject.stateTable[0][6][3]);
        GameObject.stateTable[0][18][0] = (short) (GameObject.stateTable[0][11][2] + GameObject.stateTable[0][7][2] + GameObject.stateTable[0][8][2] + GameObject.stateTable[0][9][2] + GameObject.stateTable[0][10][2]);

        GameObject.stateTable[0][19][1] = 0;
        GameObject.stateTable[0][19][0] = (short) (GameObject.stateTable[0][11][2] + GameObject.stateTable[0][8][2] + GameObject.stateTable[0][9][2] + GameObject.stateTable[0][10][2]);

        GameObject.stateTable[0][20][1] = (short) ((GameObject.stateTable[0][7][3] - 1) - GameObject.stateTable[0][8][3]);
        GameObject.stateTable[0][20][0] = (short) (GameObject.stateTable[0][11][2] + GameObject.stateTable[0][9][2] + GameObject.stateTable[0][10][2]);

        GameObject.stateTable[0][21][1] = (short) ((GameObject.stateTable[0][7][3] - 1) - GameObject.stateTable[0][9][3]);
        GameObject.stateTable[0][21][0] = (short) (GameObject.stateTable[0][11][2] + GameObject.stateTable[0][10][2]);

        GameObject.stateTable[0][22][1] = (short) ((GameObject.stateTable[0][7][3] - 1) - GameObject.stateTable[0][10][3]);
        GameObject.stateTable[0][22][0] = GameObject.stateTable[0][11][2];

        GameObject.stateTable[0][23][1] = (short) ((GameObject.stateTable[0][7][3] - 1) - GameObject.stateTable[0][11][3]);
        GameObject.stateTable[0][23][0] = 0;
    }

    /**
     * Draws 24 / cellSize stones spaced cellSize apart along the direction (xDir, yDir). cellSize
     * must be positive, since zero throws on the division. A negative direction first moves the
     * start back one cell. For example, with cellSize 6, a start of (24, 0) and direction (-1, 1),
     * the stones land at (18,0), (12,6), (6,12) and (0,18).
     */
    public static final void drawStoneLine(final Graphics g, int startX, int startY, final int xDir, final int yDir) {

        final int stoneCount = 24 / cellSize;
        System.out.println("number_of_stones_per_tile> " + stoneCount);
        if (xDir < 0) {
            startX -= cellSize;
        }
        if (yDir < 0) {
            startY -= cellSize;
        }
        for (int i = 0; i < stoneCount; i++) {
            final int offset = i * cellSize;
            GameCanvas.drawStone(g, startX + xDir * offset, startY + yDir * offset, 2, 5, 0);
        }
    }

    /**
     * Paints an 18x18 icon. The background is filled first. Then each column i on the left and its
     * mirror on the right gets a vertical line spanning rows 8-i to 8+i, which builds a diamond
     * widening toward the center. Three-pixel edges are then drawn along the four diamond sides in
     * the fixed color 0xDDFF.
     */
    public static final void drawIcon(final Graphics g, final int color) {
        g.setColor(backgroundColor);
        g.fillRect(0, 0,
                18, 18);
        g.setColor(color);
        for (int i = 0; i < 9; i++) {
            g.drawLine(i, 9 - (i + 1),
                    i, 9 + (i + 1) - 1);
            g.drawLine(18 - i - 1, 9 - (i + 1),
                    18 - i - 1, 9 + (i + 1) - 1);
        }

        g.setColor(0xDDFF);
        for (int i = 0; i < 3; i++) {
            g.drawLine(i, 8, 9 - 1, i);
            g.drawLine(i, 9, 9 - 1, 18 - i - 1);
            g.drawLine(9, i, 18 - i - 1, 9 - 1);
            g.drawLine(9, 18 - i - 1, 18 - i - 1, 9);
        }
    }

    // Direction of a track segment: 0 horizontal, 90 vertical, 45 or 135 diagonal
    public static final short segmentAngle(final short[] segment) {
        if (segment[KEY_Y1] == segment[KEY_Y2]) {
            return 0;
        }
        if (segment[KEY_X1] == segment[KEY_X2]) {
            return 90;
        }
        if (segment[KEY_X1] < segment[KEY_X2]) {
            return 45;
        }
        return 135;
    }

    // Four corner points around a segment, followed by its angle
    public static final int[] buildRoute(final short[] segment, final short angle) {
        final int[] result = new int[9];
        result[8] = angle;
        if (angle == 0) {
            result[0] = segment[KEY_X1] - 36;
            result[1] = segment[KEY_Y1] + 12;
            result[2] = segment[KEY_X1] - 36;
            result[3] = segment[KEY_Y1] - 12;
            result[4] = segment[KEY_X2] + 36;
            result[5] = segment[KEY_Y2] - 12;
            result[6] = segment[KEY_X2] + 36;
            result[7] = segment[KEY_Y2] + 12;
        } else if (angle == 90) {
            result[0] = segment[KEY_X1] - 12;
            result[1] = segment[KEY_Y1] - 36;
            result[2] = segment[KEY_X1] + 12;
            result[3] = segment[KEY_Y1] - 36;
            result[4] = segment[KEY_X2] + 12;
            result[5] = segment[KEY_Y2] + 36;
            result[6] = segment[KEY_X2] - 12;
            result[7] = segment[KEY_Y2] + 36;
        } else if (angle == 45) {
            result[0] =
                    segment[KEY_X1] - 24;
            result[1] =
                    segment[KEY_Y1] - 12;
            result[2] =
                    segment[KEY_X1] - 12;
            result[3] =
                    segment[KEY_Y1] - 24;
            result[4] =
                    segment[KEY_X2] + 24;
            result[5] =
                    segment[KEY_Y2] + 12;
            result[6] =
                    segment[KEY_X2] + 12;
            result[7] =
                    segment[KEY_Y2] + 24;
        } else if (angle == 135) {
            // The 135 case mixes X2 and X1 corners so the four points still wrap a segment whose
            // start lies to the right of its end.
            result[0] =
                    segment[KEY_X2] - 24;
            result[1] =
                    segment[KEY_Y2] + 12;
            result[2] =
                    segment[KEY_X1] + 12;
            result[3] =
                    segment[KEY_Y1] - 24;
            result[4] =
                    segment[KEY_X1] + 24;
            result[5] =
                    segment[KEY_Y1] - 12;
            result[6] =
                    segment[KEY_X2] - 12;
            result[7] =
                    segment[KEY_Y2] + 24;
        }
        return result;
    }

    /**
     * Counts the timer down on every call. Once it reaches zero and the spawned count is below 3 +
     * extraObjects, a spawn is tried. The timer is reset only on success, so a failed attempt is
     * retried on the next call.
     */
    public static final void updateSpawner() {
        spawnTimer--;
        if (spawnTimer <= 0 && objectCount - initialObjectCount < 3 + extraObjects) {
            spawnObject((byte) (8 + Math.abs(Actor.random.nextInt() % 1)));
        }
    }

    /**
     * The index is a position in objectList. The object's track slot is cleared through its own
     * slotIndex, so objectSlots must already exist.
     */
    public static final void removeObject(final byte index) {
        final GameObject obj = (GameObject) objectList.elementAt(index);
        objectSlots[obj.slotIndex] = null;
        objectList.removeElementAt(index);
        objectCount--;
    }

    /**
     * Recreates objectSlots at trackCount entries, which drops the previous level's slots. It then
     * spawns in two phases: types 9 or 10 until three have been spawned, then type 8 up to 3 +
     * extraObjects. Each phase stops after 20 tries, and spawnAttempts is reset to 0 afterward so
     * later spawns may use any track.
     */
    public static final void spawnInitialObjects() {
        objectSlots = new GameObject[trackCount];

        while (objectCount - initialObjectCount < 3) {
            spawnAttempts++;
            if (spawnAttempts > 20) {
                break;
            }
            spawnObject((byte) (9 + Math.abs(Actor.random.nextInt() % 2)));
        }
        spawnAttempts = 0;

        while (objectCount - initialObjectCount < 3 + extraObjects) {
            spawnAttempts++;
            if (spawnAttempts > 20) {
                break;
            }
            spawnObject((byte) (8 + Math.abs(Actor.random.nextInt() % 1)));
        }
        spawnAttempts = 0;
    }

    /**
     * abs(r % (trackCount-1) + 1) yields 0..trackCount-1, and at least two tracks are needed to
     * avoid a division by zero. For example, with 5 tracks r % 4 lies in -3..3, adding 1 gives
     * -2..4, and abs gives 0..4.
     */
    public static final void spawnObject(final byte objectType) {
        byte trackIdx = (byte) Math.abs(Actor.random.nextInt() % (trackCount - 1) + 1);

        // During initial spawning (spawnAttempts > 0) the first and last tracks are refused. Calls
        // from updateSpawner may use any track.
        if (spawnAttempts <= 0 || (trackIdx != 0 && trackIdx != trackCount - 1)) {
            for (int i = 0; i < actorCount; i++) {
                // Gives up if any actor sits on the chosen track or on a neighbouring one.
                if (Math.abs(actors[i].slotIndex - trackIdx) < 2) {
                    return;
                }
            }
            if (objectSlots[trackIdx] == null) {
                // 30 + r % 40 lies in -9..69, so the progress after abs is 0..69 percent along the
                // track.
                byte progress = (byte) Math.abs(30 + Actor.random.nextInt() % 40);
                final short[] track = primaryTracks[trackIdx];
                // Linear interpolation from the start toward the end. At 50 percent on
                // (0,0)-(200,100), x = (50*0 + 50*200) / 100 = 100 and y = 50.
                final short x = (short) (((percentScale - progress) * track[KEY_X1] + progress * track[KEY_X2]) / percentScale);
                final short y = (short) (((percentScale - progress) * track[KEY_Y1] + progress * track[KEY_Y2]) / percentScale);
                // only spawn outside the visible area
                if (x <= GameCanvas.viewLeft
                        || x >= GameCanvas.viewRight
                        || y <= GameCanvas.viewTop
                        || y >= GameCanvas.viewBottom) {
                    // Object types 8, 9 and 10 map to the first constructor arguments 11, 12 and
                    // 13. The stored progress is taken relative to the start point's Z value.
                    final GameObject obj = new GameObject((byte) (11 + (objectType - 8)), objectType, (byte) 5, x, y, (short) 0);
                    obj.slotIndex = trackIdx;
                    obj.progress = (byte) (progress - track[KEY_Z1]);
                    objectList.addElement(obj);
                    objectCount++;
                    objectSlots[trackIdx] = obj;
                    spawnTimer = 150;
                }
            }
        }
    }

    /**
     * Picks the theme from levelIndex and loads the tile sheet, overlay, shadow strip and glyph
     * images. It derives glyph metrics, with 13 glyphs across the glyph sheet and gaps of a fifth
     * of a glyph. It then builds derived images: four diagonal tiles, stone strips and two icons.
     * levelIndex must be set first, and the state tables loaded first.
     */
    public static final void loadTileImages()
        throws IOException {
        themeIndex = themeIndices[levelIndex];
        backgroundColor = themeForeColors[themeIndex];
        borderColor = themeAccentColors[themeIndex];
        shadowColor = themeShadowColors[themeIndex];
        highlightColor = themeLightColors[themeIndex];
        ResourceLoader.images[1] = ResourceLoader.loadImage(19 + themeIndex);
        // Frame rows past this count are folded back to row 0 in paintBoard.
        tileRows = (byte) (ResourceLoader.images[1].getHeight() / 24);
        ResourceLoader.images[0] = null;
        ResourceLoader.images[2] = ResourceLoader.loadImage(12 + themeIndex);
        ResourceLoader.images[3] = ResourceLoader.loadImage(18);
        ResourceLoader.tileImages[9] = ResourceLoader.loadImage(6 + themeFlags[themeIndex]);

        GameCanvas.glyphWidth = (byte) (ResourceLoader.tileImages[9].getWidth() / 13);
        GameCanvas.glyphHeight = (byte) ResourceLoader.tileImages[9].getHeight();
        GameCanvas.glyphGapX = (byte) (GameCanvas.glyphWidth / 5);
        GameCanvas.glyphGapY = (byte) (GameCanvas.glyphHeight / 5);
        GameCanvas.lineHeight = (byte) (GameCanvas.glyphHeight + GameCanvas.glyphGapY);

        // Each of the four 24-pixel cells shows the same sheet tile, column 1 of row 0. Every cell
        // draws the sheet at its own x minus 24; for example, cell 2 draws at 24 with a clip of
        // 48..72, which shows sheet x 24..48.
        ResourceLoader.images[0] = Image.createImage(96,
                24);
        Graphics g = ResourceLoader.images[0].getGraphics();
        for (int i = 0; i < 4; i++) {
            final int cellX = i * 24;
            g.setClip(cellX, 0, 24, 24);
            g.drawImage(ResourceLoader.images[1], cellX - 24, 0, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, 96, 24);
        g.setColor(backgroundColor);
        // The lines x + y = 24..46 cover the lower-right half of cell 0 and the upper-left half of
        // cell 1 with the background color. The second loop does the same along x - y = 49..71 for
        // cells 2 and 3, leaving a diagonal edge in each cell.
        for (int i = 1; i < 24; i++) {
            g.drawLine(i, 23,
                    23 + i, 0);
        }
        for (int i = 49; i < 72; i++) {
            g.drawLine(i, 0,
                    i + 24 - 1, 23);
        }
        // Stone size comes from table 2, so loadStateTables must have run. drawStoneLine divides
        // 24 by this value.
        cellSize = GameObject.stateTable[2][0][2];
        // Lays stones along the four diagonal edges just painted: down-left from the top-right
        // corners of cells 0 and 1, and down-right from the top-left corners of cells 2 and 3.
        drawStoneLine(g, 24, 0, -1, 1);
        drawStoneLine(g, 48, 0, -1, 1);
        drawStoneLine(g, 48, 0, 1, 1);
        drawStoneLine(g, 72, 0, 1, 1);

        // Builds the strips used for tile codes 16..19: a row of stones 24 wide and a column 24
        // tall.
        ResourceLoader.images[4] = Image.createImage(24, cellSize);
        final Graphics g2 = ResourceLoader.images[4].getGraphics();
        g2.setColor(backgroundColor);
        g2.fillRect(0, 0,
                24, cellSize);
        drawStoneLine(g2, 0, 0, 1, 0);
        hStripImage = ResourceLoader.images[4];
        ResourceLoader.images[5] = Image.createImage(cellSize, 24);
        final Graphics g3 = ResourceLoader.images[5].getGraphics();
        g3.setColor(backgroundColor);
        g3.fillRect(0, 0,
                cellSize, 24);
        drawStoneLine(g3, 0, 0, 0, 1);
        vStripImage = ResourceLoader.images[5];
        // The two icons share a shape and differ only in fill color. The second uses the same
        // color as the outline.
        ResourceLoader.tileImages[7] = Image.createImage(18, 18);
        drawIcon(ResourceLoader.tileImages[7].getGraphics(), 0x99EE);
        ResourceLoader.tileImages[8] = Image.createImage(18, 18);
        drawIcon(ResourceLoader.tileImages[8].getGraphics(), 0xDDFF);
    }

    /**
     * Returns true only when the level file is read through. A level above 10 is rejected after
     * the previous level's arrays are cleared, and any exception during loading ends it with
     * false. Progress goes from 0 to 100 through GameCanvas.loadProgress, with a repaint at each
     * step.
     */
    public static final boolean loadLevel(final byte levelNumber, final GameCanvas canvas) {
        // Drops the previous level's arrays and requests a collection before the new ones are
        // allocated.
        objectSlots = null;
        primaryRoutes = null;
        secondaryRoutes = null;
        primaryTracks = null;
        secondaryTracks = null;
        System.gc();
        GameCanvas.loadProgress = 0;
        // serviceRepaints makes the progress screen paint right away instead of after loading
        // finishes.
        canvas.repaint();
        canvas.serviceRepaints();
        selectedLevel = -1;

        level = levelNumber;
        levelIndex = (byte) (level - 1);
        boolean success = false;
        if (level > 10) {
            return false;
        }

        try {
            DataInputStream input = ResourceLoader.openResource(1 + levelIndex);
            // The header holds data size, width, height, source tile size and one skipped byte.
            mapDataSize = input.readShort();
            mapPixelWidth = input.readShort();
            mapPixelHeight = input.readShort();
            // The column count uses the width as read, divided by 32, before it is rescaled below.
            mapColumns = (short) (mapPixelWidth / 32);
            byte sourceTileSize = input.readByte();
            input.readByte();
            // Rescales to 24-pixel tiles. For example, 320 pixels at a source size of 32 gives
            // 240.
            mapPixelWidth = (short) (mapPixelWidth * 24 / sourceTileSize);
            mapPixelHeight = (short) (mapPixelHeight * 24 / sourceTileSize);
            tileData = new byte[mapDataSize];
            int offset = 0;
            int read;
            // read may return fewer bytes than asked for, so the loop continues until the grid is
            // full or the stream ends.
            do {
                read = input.read(tileData, offset, mapDataSize - offset);
                offset += read;
            } while (read != -1 && offset < mapDataSize);
            loadTileImages();
            GameCanvas.loadProgress = 40;
            canvas.repaint();
            canvas.serviceRepaints();
            // The Vector is reused between levels rather than allocated again.
            if (objectList == null) {
                objectList = new Vector();
            } else {
                objectList.removeAllElements();
            }
            objectCount = 0;
            initialObjectCount = 0;
            actorCount = 0;
            actors = new Actor[4];
            primaryTracks = new short[maxTracks][];
            secondaryTracks = new short[maxTracks][];
            trackCount = 0;
            GameCanvas.loadProgress = 39;
            canvas.repaint();
            canvas.serviceRepaints();
            // Each entry holds a type byte, then a tile column and row that are scaled to pixels.
            // Types 1..4 are actors and carry a short and a byte. Types 81..99 are placed objects.
            // Types 21..29 are track endpoints and carry a track number and an extra byte.
            short entryCount = input.readShort();
            for (short entry = 0; entry < entryCount; entry++) {
                // Maps entries onto progress 40..90. Entry 5 of 10 gives 40 + 250/10 = 65.
                GameCanvas.loadProgress = (byte) (40 + entry * 50 / entryCount);
                byte entryType = input.readByte();
                short startX = (short) (input.readByte() * 24);
                short startY = (short) (input.readByte() * 24);
                // Type 1 is the player; its speed comes from defaultSpeed and it is recorded in
                // GameCanvas. Types 2..4 take the level's tiers and levelSpeeds. The actor is
                // centred in its tile, 12 pixels in.
                if (entryType - 1 >= 0 && entryType - 1 <= 3) {
                    short actorVisual = input.readShort();
                    byte actorFlags = input.readByte();
                    byte actorSlot = (byte) (entryType - 1);
                    short actorSpeed = levelTimes[entryType - 1];
                    Actor actor = new Actor(canvas, (byte) (entryType - 1), (byte) 0, actorSlot, startX + 12, startY + 12, actorSpeed,
                            actorVisual);
                    actors[actorCount] = actor;
                    actorCount++;
                    actor.variant = actorFlags;
                    if (entryType - 1 == 0) {
                        actor.speed = (short) (defaultSpeed[actor.tier] * -304 / percentScale);
                        GameCanvas.playerActor = actor;
                        GameCanvas.playerIndex = (byte) (actorCount - 1);
                    } else {
                        actor.speedRange[0] = levelTierA[levelIndex];
                        actor.speedRange[1] = levelTierB[levelIndex];
                        actor.speed = (short) (levelSpeeds[actor.tier] * -304 / percentScale);
                    }
                    // The current and target speeds start equal. The minimum lies 80 below the
                    // base, and the route index starts at track 0.
                    actor.targetSpeed = actor.speed;
                    actor.minSpeed = (short) (actor.speed - 80);
                    actor.pauseTimer = 0;
                    actor.baseSpeed = actor.speed;
                    actor.slotIndex = 0;
                    actor.routeIndex = actor.slotIndex;
                    actor.kind = entryType;
                    actor.routeStep = 0;
                    // These depend only on the theme, so each actor entry writes the same values.
                    Actor.spawnDelay = (short) (4500 + levelDeltas[themeIndex] * 750);
                    Actor.spawnChance = (byte) (15 + levelDeltas[themeIndex] * 4);
                    Actor.addActor(actor);
                } else if (entryType > 80 && entryType < 100) {
                    entryType = (byte) (11 + (entryType - 81));
                    byte objectKind = (byte) (entryType - 11 + 8);
                    int objectSize = 5;
                    if (entryType >= 14) {
                        objectSize = 7;
                        if (entryType != 14 && entryType != 16) {
                            startY += 4;
                        } else {
                            startX += 4;
                        }
                        startX += 3;
                        startY += 3;
                    }
                    GameObject obj = new GameObject(entryType, objectKind, (byte) objectSize, startX, startY, (short) 0);
                    objectList.addElement(obj);
                } else if (entryType > 20 && entryType < 30) {
                    short trackIndex = input.readByte();
                    short trackPriority = input.readByte();
                    short centerX = (short) (startX + 12);
                    short centerY = (short) (startY + 12);
                    if (trackIndex >= secondaryBase) {
                        if (secondaryTracks[trackIndex - secondaryBase] == null) {
                            secondaryTracks[trackIndex - secondaryBase] = new short[SLOT_COUNT];
                        }
                    } else if (primaryTracks[trackIndex] == null) {
                        trackCount++;
                        primaryTracks[trackIndex] = new short[SLOT_COUNT];
                    }
                    if (entryType == 21 || entryType == 23 || entryType == 27 || entryType == 26) {
                        if (trackIndex >= secondaryBase) {
                            secondaryTracks[trackIndex - secondaryBase][KEY_X1] = centerX;
                            secondaryTracks[trackIndex - secondaryBase][KEY_Y1] = centerY;
                            secondaryTracks[trackIndex - secondaryBase][KEY_Z1] =
                                    trackPriority;
                        } else {
                            primaryTracks[trackIndex][KEY_X1] =
                                    centerX;
                            primaryTracks[trackIndex][KEY_Y1] =
                                    centerY;
                            primaryTracks[trackIndex][KEY_Z1] =
                                    trackPriority;
                        }
                        // Track 0's endpoints are also kept as tile corners for the dotted marker
                        // in paintBoard.
                        if (trackIndex == 0) {
                            playerStartX = startX;
                            playerStartY = startY;
                        }
                    }
                    if (entryType == 22 || entryType == 24 || entryType == 25 || entryType == 28) {
                        if (trackIndex >= secondaryBase) {
                            secondaryTracks[trackIndex - secondaryBase][KEY_X2] = centerX;
                            secondaryTracks[trackIndex - secondaryBase][KEY_Y2] = centerY;
                            secondaryTracks[trackIndex - secondaryBase][KEY_Z2] = trackPriority;
                        } else {
                            primaryTracks[trackIndex][KEY_X2] = centerX;
                            primaryTracks[trackIndex][KEY_Y2] = centerY;
                            primaryTracks[trackIndex][KEY_Z2] = trackPriority;
                        }
                        if (trackIndex == 0) {
                            playerGoalX = startX;
                            playerGoalY = startY;
                        }
                    }
                }
            }
            // secondaryRoutes has only trackCount entries and is indexed by secondary number minus
            // base. Only those numbers below trackCount get routes.
            primaryRoutes = new int[trackCount][];
            secondaryRoutes = new int[trackCount][];
            for (byte track = 0; track < trackCount; track++) {
                short angle = segmentAngle(primaryTracks[track]);
                primaryRoutes[track] = buildRoute(primaryTracks[track], angle);
                if (secondaryTracks[track] != null) {
                    short secondaryAngle = segmentAngle(secondaryTracks[track]);
                    secondaryRoutes[track] = buildRoute(secondaryTracks[track], secondaryAngle);
                }
            }
            // Recorded before spawning, so the spawn loops count only objects they add themselves.
            objectCount = (byte) objectList.size();
            initialObjectCount = objectCount;
            spawnInitialObjects();
            objectCount = (byte) objectList.size();
            input.close();
            success = true;
            // shuffle the actors' starting positions
            for (byte round = 0; round < 8; round++) {
                // Eight random swaps of route position fields between two actors. Picking the same
                // actor twice leaves that round unchanged.
                byte slotA = (byte) (Math.abs(Actor.random.nextInt()) % actorCount);
                byte slotB = (byte) (Math.abs(Actor.random.nextInt()) % actorCount);
                final int tempOrder = actors[slotA].order;
                final int tempLane = actors[slotA].lane;
                final byte tempSlot = actors[slotA].slotIndex;
                final byte tempRoute = actors[slotA].routeIndex;
                final short tempOffset = actors[slotA].routeOffset;
                actors[slotA].order = actors[slotB].order;
                actors[slotA].lane = actors[slotB].lane;
                actors[slotA].routeOffset = actors[slotB].routeOffset;
                actors[slotA].slotIndex = actors[slotB].slotIndex;
                actors[slotA].routeIndex = actors[slotB].routeIndex;
                actors[slotB].order = tempOrder;
                actors[slotB].lane = tempLane;
                actors[slotB].slotIndex = tempSlot;
                actors[slotB].routeIndex = tempRoute;
                actors[slotB].routeOffset = tempOffset;
            }
            // Prepared after the shuffle, so each actor starts from its swapped position.
            for (byte i = 0; i < actorCount; i++) {
                Actor.prepareActor(actors[i]);
            }
            // Taken after the shuffle and preparation, so it matches the player's final starting
            // offset.
            Actor.playerRouteOffset = GameCanvas.playerActor.routeOffset;
            GameCanvas.loadProgress = 100;
            canvas.repaint();
            canvas.serviceRepaints();
            return success;
        } catch (Exception exception) {
        }
        return success;
    }

    /**
     * Scans the visible tiles row by row from the tile under the view's top-left corner. Codes
     * 0..15 are drawn from the two sheets. Codes 16 and up draw the start marker, stone strips or
     * nothing, and update the wall ranges and flags that the later passes read. The view must stay
     * inside the map, since mapIndex is not bounded.
     */
    public static final void paintBoard(final Graphics g) {
        markerDrawn = false;
        rangeMinX = 999999999;
        rangeMinY = 999999999;
        rangeMaxX = -999999999;
        rangeMaxY = -999999999;
        wallMinX = 999999999;
        wallMinY = 999999999;
        wallMaxX = -999999999;
        wallMaxY = -999999999;
        hasUpWall = false;
        hasDownWall = false;
        hasLeftWall = false;
        hasRightWall = false;
        hasMarkers = false;

        g.setColor(backgroundColor);
        g.fillRect(0, 0,
                GameCanvas.viewWidth, GameCanvas.viewHeight);
        final short firstTile = tileIndexAt(GameCanvas.viewLeft, GameCanvas.viewTop);
        final short startX = tileX(firstTile);
        final short startY = tileY(firstTile);
        short y = startY;
        final int firstColumn = startX / 24;
        int row = startY / 24;

        while (y < GameCanvas.viewBottom) {
            short currentX = startX;
            short mapIndex = (short) (firstColumn + row * mapColumns);
            while (currentX < GameCanvas.viewRight) {
                final byte tileCode = tileData[mapIndex];
                if (tileCode >= 0) {
                    int imageIndex = 1;
                    int frame = tileCode;
                    if (tileCode >= 12) {
                        imageIndex = 0;
                        frame -= 12;
                    }
                    // Sheets hold four tiles per row. For example, code 7 gives row 1, column 3,
                    // and code 14 gives frame 2 in images[0], so row 0, column 2.
                    byte frameRow = (byte) (frame >> 2);
                    byte frameColumn = (byte) (frame - (frameRow << 2));
                    // Rows past the sheet's height fold to row 0, with the column moved by 2 (0↔2,
                    // 1↔3). With two rows, code 9 becomes row 0, column 3.
                    if (frameRow >= tileRows) {
                        frameRow = 0;
                        if (frameColumn >= 2) {
                            frameColumn -= 2;
                        } else {
                            frameColumn += 2;
                        }
                    }
                    short screenX = (short) (currentX - GameCanvas.viewLeft);
                    short screenY = (short) (y - GameCanvas.viewTop);
                    short clipX = screenX;
                    short clipY = screenY;
                    short clipWidth = 24;
                    short clipHeight = 24;
                    // Only sheet tiles and codes 12..15 are blitted. A tile hanging off the top or
                    // left edge gets a clip that starts at 0, so the sheet's neighbouring frames
                    // stay hidden.
                    if (imageIndex == 1 || imageIndex == 0 && frame < 4) {

                        if (screenX < 0) {
                            clipX = 0;
                            clipWidth = (short) (24 + screenX);
                        }
                        if (screenY < 0) {
                            clipY = 0;
                            clipHeight = (short) (24 + screenY);
                        }
                        g.setClip(clipX, clipY, clipWidth,
                                clipHeight);
                        g.drawImage(ResourceLoader.images[imageIndex], screenX - frameColumn * 24, screenY - frameRow * 24, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);

                    } else {
                        // Draws the zigzag of 3x3 squares from track 0's start to its end once, on
                        // the first such tile inside that rectangle. For a horizontal run from 0
                        // to 48 the dots start at 3, 9, … 63, which is 11 steps.
                        if (!markerDrawn) {
                            final int markerX1 = playerStartX - GameCanvas.viewLeft;
                            final int markerY1 = playerStartY - GameCanvas.viewTop;
                            final int markerX2 = playerGoalX - GameCanvas.viewLeft;
                            final int markerY2 = playerGoalY - GameCanvas.viewTop;

                            if (clipX >= markerX1 && clipX <= markerX2 && clipY >= markerY1 && clipY <= markerY2) {
                                markerDrawn = true;
                                if (markerY1 == markerY2) {
                                    g.setColor(highlightColor);
                                    for (int dotX = markerX1 + 3; dotX < markerX2 + 24 - 6; dotX += 6) {
                                        g.fillRect(dotX, markerY1 - 3, 3, 3);
                                        g.fillRect(dotX + 3, markerY1, 3, 3);
                                        g.fillRect(dotX, markerY1 + 3, 3, 3);
                                    }
                                } else if (markerX1 == markerX2) {
                                    g.setColor(highlightColor);
                                    for (int dotY = markerY1 + 3; dotY < markerY2 + 24 - 6; dotY += 6) {
                                        g.fillRect(markerX1 - 3, dotY, 3, 3);
                                        g.fillRect(markerX1, dotY + 3, 3, 3);
                                        g.fillRect(markerX1 + 3, dotY, 3, 3);
                                    }
                                }
                            }

                        }
                        int aboveIndex;
                        // first visible row: tile 23 directly above marks a wall edge
                        if (startY == y && (tileCode == 20 || tileCode == 16 || tileCode == 17)
                                && (aboveIndex = mapIndex - mapColumns) >= 0
                                && tileData[aboveIndex] == 23) {
                            hasMarkers = true;
                            if (wallMinX > screenX || wallMinY > screenY) {
                                wallMinX = screenX;
                                wallMinY = screenY;
                            }
                            if (wallMaxX < screenX || wallMaxY < screenY) {
                                wallMaxX = screenX;
                                wallMaxY = screenY;
                            }
                        }
                        // Tile 20 only feeds the edge check above. Codes 18 and 19 draw the
                        // horizontal strip at the top or bottom of the tile, and codes 16 and 17
                        // draw the vertical strip at the left or right. With cellSize 6, code 19
                        // draws at y + 18.
                        if (tileCode != 20) {
                            int drawX = screenX;
                            int drawY = screenY;

                            switch (tileCode) {
                                default:
                                    break;

                                case 18:
                                case 19:
                                    if (tileCode == 19) {
                                        drawY += 24 - cellSize;
                                    }
                                    g.drawImage(hStripImage, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                                    break;

                                case 16:
                                case 17:
                                    if (tileCode == 17) {
                                        drawX += 24 - cellSize;
                                    }
                                    g.drawImage(vStripImage, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                                    break;

                                case 21:
                                case 22:
                                case 23:
                                case 24:
                                case 25:
                                case 26:
                                case 27:
                                case 28:
                                case 29:
                                    // Wall codes draw nothing here. Only their screen position is
                                    // recorded, for paintOverlay to fill.
                                    if (rangeMinX > screenX || rangeMinY > screenY) {
                                        rangeMinX = screenX;
                                        rangeMinY = screenY;
                                    }
                                    if (rangeMaxX < screenX || rangeMaxY < screenY) {
                                        rangeMaxX = screenX;
                                        rangeMaxY = screenY;
                                    }
                                    break;
                            }
                            if (tileCode == 21 || tileCode == 24 || tileCode == 27) {
                                hasUpWall = true;
                            }
                            if (tileCode == 23 || tileCode == 26 || tileCode == 29) {
                                hasDownWall = true;
                            }
                            if (tileCode == 24 || tileCode == 26) {
                                hasLeftWall = true;
                            }
                            if (tileCode == 27 || tileCode == 29) {
                                hasRightWall = true;
                            }
                        }
                    }
                }
                currentX += 24;
                mapIndex++;
            }
            y += 24;
            row++;
        }
        // Shadows here sit 6 pixels below the wall row. paintOverlay repeats them with no offset.
        paintShadows(g, (byte) 6);
        g.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
    }

    /**
     * Fills the recorded wall range with the overlay image, one tile at a time, leaving out a tile
     * on any side that has a corner wall. It then draws the top bar with its outline and the
     * bottom bar. When paintBoard saw no wall tile, the start values keep the loops from running.
     */
    public static final void paintOverlay(final Graphics g) {
        int minX = rangeMinX;
        int maxX = rangeMaxX;
        int rowY = rangeMinY;
        if (hasLeftWall) {
            minX += 24;
        }
        if (hasRightWall) {
            maxX -= 24;
        }
        for (; rowY <= rangeMaxY; rowY += 24) {
            for (int closeX = minX; closeX <= maxX; closeX += 24) {
                g.setClip(closeX, rowY, 24, 24);
                g.drawImage(ResourceLoader.images[2], closeX, rowY, Graphics.TOP | Graphics.LEFT);
            }
        }

        g.setClip(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);

        // Each tile gets a 3-pixel bar in borderColor. A shadow-colored frame follows, with lines
        // at top-4 and top and short verticals down to top+2.
        if (hasUpWall) {
            int x = rangeMinX;
            final int right = rangeMaxX;
            final int top = rangeMinY;
            for (; x <= right; x += 24) {
                g.setColor(borderColor);
                g.fillRect(x, top, 24, 3);
                final int x2 = x + 24 - 1;
                final int lineY = top - 6 + 3;
                g.setColor(shadowColor);
                g.drawLine(x, lineY - 1, x2, lineY - 1);
                g.drawLine(x, lineY + 3, x2, lineY + 3);
                g.drawLine(x, lineY - 1, x, top + 2);
                g.drawLine(x2, lineY - 1, x2, top + 2);
            }
        }
        if (hasDownWall) {
            int x = rangeMinX;
            final int bottom = rangeMaxY + 24;
            for (; x <= rangeMaxX; x += 24) {
                g.setColor(borderColor);
                g.fillRect(x, bottom - 3, 24, 3);
            }
        }
        paintShadows(g, (byte) 0);
    }

    /**
     * Outlines each bottom wall tile in the shadow color: lines at bottom-7 and bottom-3, where
     * bottom is rangeMaxY + 23, and verticals down to bottom-1.
     */
    public static final void paintBorders(final Graphics g) {
        if (hasDownWall) {
            int x = rangeMinX;
            final int bottom = rangeMaxY + 24 - 1;
            for (; x <= rangeMaxX; x += 24) {
                final int x2 = x + 24 - 1;
                final int lineY = bottom - 6;
                g.setColor(shadowColor);
                g.drawLine(x, lineY - 1, x2, lineY - 1);
                g.drawLine(x, lineY + 3, x2, lineY + 3);
                g.drawLine(x, lineY - 1, x, bottom - 1);
                g.drawLine(x2, lineY - 1, x2, bottom - 1);
            }

        }
    }

    /**
     * Uses the first-row edge range when paintBoard found one. Otherwise it uses the wall range
     * moved down one tile. For example, rangeMaxY 48 gives a bottom of 72, and an offset of 6
     * draws the strip at y 78. Each tile-wide slice of images[3] is clipped to 24x6.
     */
    public static final void paintShadows(final Graphics g, final byte offsetY) {
        if (hasDownWall || hasMarkers) {
            if (!hasMarkers) {
                wallMinX = rangeMinX;
                wallMinY = rangeMinY + 24;
                wallMaxX = rangeMaxX;
                wallMaxY = rangeMaxY + 24;
            }
            int x = wallMinX;
            int right = wallMaxX;
            if (hasLeftWall) {
                x += 24;
            }
            if (hasRightWall) {
                right -= 24;
            }
            final int bottom = wallMaxY;
            for (; x <= right; x += 24) {
                g.setClip(x, bottom + offsetY, 24, 6);
                g.drawImage(ResourceLoader.images[3], x, bottom + offsetY, Graphics.TOP | Graphics.LEFT);
            }

        }
    }
}
