package sprite;

import java.io.DataInputStream;

import app.ui.TextLines;

/**
 * The sprite frames of txt slot 1: one line per frame, "bank|image|dx|dy". The frame is image
 * `image` of sprite bank `bank` (lib.mobile.gfx.Flags), drawn with its anchor point moved by dx,
 * dy pixels. A bank of -1 makes an empty frame.
 */
public final class SpriteTable {
    public static int[] banks;
    public static int[] images;
    public static int[] offsetsX;
    public static int[] offsetsY;

    public static void load(DataInputStream stream) {
        try {
            TextLines lines = new TextLines();
            lines.load(stream);
            int count = lines.lineCount;
            banks = new int[count];
            images = new int[count];
            offsetsX = new int[count];
            offsetsY = new int[count];
            for (int i = 0; i < count; ++i) {
                String[] parts = TextLines.split(lines.getLine(i), "|");
                banks[i] = Integer.parseInt(parts[0]);
                images[i] = Integer.parseInt(parts[1]);
                offsetsX[i] = Integer.parseInt(parts[2]);
                offsetsY[i] = Integer.parseInt(parts[3]);
            }
            stream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
