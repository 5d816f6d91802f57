package sprite;

import java.io.DataInputStream;

import app.ui.TextLines;

/**
 * The stage map of txt slot 29: line n is stage n (GameplayScreen.levelIndex), "bgType|scrollSpeed",
 * the background type (0..6, see GameplayScreen.drawBackground) and the scroll speed in pixels per
 * frame. Scenery.reset applies the line of the stage being started.
 */
public final class MapTable {
    public static int[] bgTypes;
    public static int[] scrollSpeeds;

    public static void load(DataInputStream stream) {
        try {
            TextLines lines = new TextLines();
            lines.load(stream);
            int count = lines.lineCount;
            bgTypes = new int[count];
            scrollSpeeds = new int[count];
            for (int i = 0; i < count; ++i) {
                String[] parts = TextLines.split(lines.getLine(i), "|");
                bgTypes[i] = Integer.parseInt(parts[0]);
                scrollSpeeds[i] = Integer.parseInt(parts[1]);
            }
            stream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
