public class GameObject {

    // Per table, entries of four shorts: the frame's source x, y, width and height.
    public static short[][][] stateTable;
    public static byte[][] frameTable;

    public byte table;
    public byte kind;
    // The ResourceLoader.tileImages slot the frames are cut from.
    public byte image;
    public int x;
    public int y;
    public short frame;
    // The primary track whose GameBoard.objectSlots entry this object holds.
    public byte slotIndex;
    public byte progress;

    public GameObject(final byte table, final byte kind, final byte image, final int x, final int y, final short frame) {
        this.table = table;
        this.kind = kind;
        this.image = image;
        this.x = x;
        this.y = y;
        this.frame = frame;
    }
}
