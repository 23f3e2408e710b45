import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class GameCanvas extends Canvas implements Runnable {

    // The part of the map on screen, in map pixels; width and height are the canvas's.
    public static int viewWidth;
    public static int viewHeight;
    public static int viewLeft;
    public static int viewTop;
    public static int viewRight;
    public static int viewBottom;

    public static byte glyphWidth;
    public static byte glyphHeight;
    public static byte lineHeight;
    public static byte glyphGapX;
    public static byte glyphGapY;

    // Below 100 the loading screen shows a bar of this many percent.
    public static byte loadProgress;
    public static Actor playerActor;
    public static byte playerIndex;

    // Cleared by GameMIDlet.destroyApp to end the loop.
    public volatile boolean running = true;

    // Draws entry frame of state table table, a source rectangle x, y, width, height, from
    // tileImages[image] with its top left at x, y.
    public static final void drawStone(final Graphics g, final int x, final int y, final int table, final int image, final int frame) {
        final short[] source = GameObject.stateTable[table][frame];
        g.drawRegion(ResourceLoader.tileImages[image], source[0], source[1], source[2], source[3], Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static final void drawObject(final Graphics g, final GameObject obj) {
        drawStone(g, obj.x - viewLeft, obj.y - viewTop, obj.table, obj.image, obj.frame);
    }

    protected final void paint(final Graphics g) {
        viewWidth = getWidth();
        viewHeight = getHeight();
        if (loadProgress < 100) {
            g.setColor(0);
            g.fillRect(0, 0, viewWidth, viewHeight);
            g.setColor(0xFFFFFF);
            g.drawRect(9, viewHeight / 2 - 6, viewWidth - 19, 11);
            g.fillRect(11, viewHeight / 2 - 4, (viewWidth - 22) * loadProgress / 100, 8);
            return;
        }
        // Centred on the player, but never past the map's edges.
        viewLeft = Math.max(0, Math.min(playerActor.x - viewWidth / 2, GameBoard.mapPixelWidth - viewWidth));
        viewTop = Math.max(0, Math.min(playerActor.y - viewHeight / 2, GameBoard.mapPixelHeight - viewHeight));
        viewRight = viewLeft + viewWidth;
        viewBottom = viewTop + viewHeight;
        GameBoard.paintBoard(g);
        for (int i = 0; i < GameBoard.objectList.size(); i++) {
            drawObject(g, (GameObject) GameBoard.objectList.elementAt(i));
        }
        for (int i = 0; i < GameBoard.actorCount; i++) {
            drawObject(g, GameBoard.actors[i]);
        }
        GameBoard.paintOverlay(g);
        GameBoard.paintBorders(g);
    }

    // Number keys 1..9 choose that level and 0 level 10; the loop loads it.
    protected final void keyPressed(final int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            GameBoard.selectedLevel = (byte) (keyCode == KEY_NUM0 ? 10 : keyCode - KEY_NUM0);
        }
    }

    public final void run() {
        try {
            ResourceLoader.tileImages[5] = ResourceLoader.loadImage(5);
            GameBoard.loadStateTables();
            GameBoard.loadLevel((byte) 1, this);
            while (running) {
                if (GameBoard.selectedLevel > 0) {
                    GameBoard.loadLevel(GameBoard.selectedLevel, this);
                }
                GameBoard.updateSpawner();
                repaint();
                Thread.sleep(50);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
