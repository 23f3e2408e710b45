import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {

    // images: 0 built diagonals, 1 tile sheet, 2 overlay tile, 3 shadow strip, 4 and 5 stone strips.
    public static Image[] images = new Image[6];
    // tileImages: 5 sprites, 7 and 8 built icons, 9 glyph strip.
    public static Image[] tileImages = new Image[10];

    // Data resource n is the file /n.bin: 0 holds the state tables, 1..10 the levels.
    public static final DataInputStream openResource(final int index) {
        return new DataInputStream(ResourceLoader.class.getResourceAsStream("/" + index + ".bin"));
    }

    // Image resource n is the file /n.png.
    public static final Image loadImage(final int index)
        throws IOException {
        return Image.createImage("/" + index + ".png");
    }
}
