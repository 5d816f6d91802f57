/*
 * Loads a pipe-separated text resource into three tables that share one index per line: name,
 * numeric code and level.
 */
package game.unit;

import java.io.DataInputStream;

import app.sound.TextFile;

public final class NameTable {
    public static String[] names;
    public static int[] codes;
    public static int[] levelsList;

    public static void load(DataInputStream stream) {
        try {
            final TextFile file = new TextFile();
            file.load(stream);
            stream.close();

            names = new String[file.lineCount];
            codes = new int[file.lineCount];
            levelsList = new int[file.lineCount];
            // Each line needs at least three fields. A bad line stops loading: earlier entries are
            // kept and later ones stay null or 0.
            for (int i = 0; i < file.lineCount; i++) {
                names[i] = TextFile.split(file.getLine(i), "|")[0];
                codes[i] = Integer.parseInt(TextFile.split(file.getLine(i), "|")[1]);
                levelsList[i] = Integer.parseInt(TextFile.split(file.getLine(i), "|")[2]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
