/*
 * Parses every line of the given stream as text|id|length into three parallel arrays, with index i
 * holding line i. If a line fails, the exception is printed and that entry and the ones after it
 * stay null or 0.
 */
package game.sprite;

import java.io.DataInputStream;

import app.ui.TextLines;

public final class TextTable {
    public static String[] texts;
    public static int[] textIds;
    public static int[] textLengths;

    public static void loadTexts(DataInputStream stream) {
        try {
            TextLines lines = new TextLines();
            lines.load(stream);
            stream.close();
            int count = lines.lineCount;
            texts = new String[count];
            textIds = new int[count];
            textLengths = new int[count];

            for (int row = 0; row < count; row++) {
                texts[row] = TextLines.split(lines.getLine(row), "|")[0];
                textIds[row] = Integer.parseInt(TextLines.split(lines.getLine(row), "|")[1]);
                textLengths[row] = Integer.parseInt(TextLines.split(lines.getLine(row), "|")[2]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
