package game.sprite;

import java.io.DataInputStream;

import app.ui.TextLines;

/**
 * The table of txt slot 30: one row of "|"-separated integers per line, kept as rows[line][field].
 * It is read whole at start-up (GameEngine load phase 1).
 */
public final class WaveTable {
    public static int[][] rows;

    public static void load(DataInputStream stream) {
        try {
            TextLines lines = new TextLines();
            lines.load(stream);
            rows = new int[lines.lineCount][];
            for (int i = 0; i < rows.length; ++i) {
                String[] parts = TextLines.split(lines.getLine(i), "|");
                rows[i] = new int[parts.length];
                for (int j = 0; j < parts.length; ++j) {
                    rows[i][j] = Integer.parseInt(parts[j]);
                }
            }
            stream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
