import java.util.Random;

public final class Actor extends GameObject {

    public static Random random = new Random();
    public static GameObject fallbackObject;
    public static short spawnDelay;
    public static byte spawnChance;
    public static short playerRouteOffset;

    public byte variant;
    public byte tier;
    public short speed;
    public byte[] speedRange = new byte[2];
    public short targetSpeed;
    public short minSpeed;
    public short pauseTimer;
    public short baseSpeed;
    public byte routeIndex;
    public byte routeStep;
    // The start place: position in the line-up, sideways offset and distance behind the start.
    public int order;
    public int lane;
    public short routeOffset;

    // Actors are drawn from the sprite image; their frame is the visual the level gives them.
    public Actor(final GameCanvas canvas, final byte tier, final byte table, final byte slotIndex, final int x, final int y, final short speed,
            final short frame) {
        super(table, (byte) (tier + 1), (byte) 5, x, y, frame);
        this.tier = tier;
        this.slotIndex = slotIndex;
        this.speed = speed;
    }

    // The actors line up two abreast, 12 pixels either side of the track, a row every 24 pixels
    // back from its start.
    public static final void addActor(final Actor actor) {
        actor.order = GameBoard.actorCount - 1;
        actor.lane = actor.order % 2 * 24 - 12;
        actor.routeOffset = (short) (actor.order / 2 * 24);
    }

    // Places the actor routeOffset behind the start of its track and lane to the right of it,
    // looking toward the far end.
    public static final void prepareActor(final Actor actor) {
        final short[] track = GameBoard.primaryTracks[actor.routeIndex];
        final int dx = track[GameBoard.KEY_X2] - track[GameBoard.KEY_X1];
        final int dy = track[GameBoard.KEY_Y2] - track[GameBoard.KEY_Y1];
        final int stepX = dx > 0 ? 1 : dx < 0 ? -1 : 0;
        final int stepY = dy > 0 ? 1 : dy < 0 ? -1 : 0;
        actor.x = track[GameBoard.KEY_X1] - stepX * actor.routeOffset - stepY * actor.lane;
        actor.y = track[GameBoard.KEY_Y1] - stepY * actor.routeOffset + stepX * actor.lane;
    }
}
