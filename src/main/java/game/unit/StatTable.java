/*
 * Loads a per-stage unit stat table from resource stage + 3 into public arrays that share one
 * index per text line, replacing the arrays from the previous load. Each line is pipe-separated.
 * Fields 0 to 12, 14 and 15 are single integers, and field 13 is a comma list stored in a
 * two-column grids row. Callers index every array by line number.
 */
package game.unit;

import java.io.DataInputStream;

import app.sound.TextFile;
import game.GameEngine;
import app.MathUtil;
import sprite.Audio;

public final class StatTable {
    public static int[] ids;

    public static int[] costs;
    public static int[] sizes;
    public static int[] speeds;
    public static int[] hitPoints;
    public static int[] rewards;
    public static int[] widths;
    public static int[] heights;
    public static int[] spawnDelays;
    public static int[] values;
    public static int[] costBonuses;
    public static int[] levels;
    public static int[] maxCounts;
    public static int[] cooldowns;
    public static int[] priorities;
    public static int[][] grids;

    /**
     * Returns ids[level] on both branches; level must be below the line count of the last load.
     */
    public static int getId(final int level) {
        if (ids[level] >= 0 && Audio.typeOf(ids[level]) == 2) {
            return ids[level];
        } else {
            return ids[level];
        }
    }

    public static void load(final int stage) {
        // The stream is closed as soon as TextFile has read it; all parsing after that works on
        // the lines held in memory.
        final DataInputStream stream = GameEngine.readResource(stage + 3);
        try {
            TextFile file = new TextFile();
            file.load(stream);
            stream.close();

            ids = new int[file.lineCount];
            costs = new int[file.lineCount];
            sizes = new int[file.lineCount];
            speeds = new int[file.lineCount];
            hitPoints = new int[file.lineCount];
            rewards = new int[file.lineCount];
            widths = new int[file.lineCount];
            heights = new int[file.lineCount];
            spawnDelays = new int[file.lineCount];
            values = new int[file.lineCount];
            costBonuses = new int[file.lineCount];
            levels = new int[file.lineCount];
            maxCounts = new int[file.lineCount];
            cooldowns = new int[file.lineCount];
            priorities = new int[file.lineCount];
            grids = new int[file.lineCount][2];

            // Any exception, such as a short line or a non-numeric field, ends the loop. Rows
            // before it stay filled and later rows keep 0.
            for (int i = 0; i < file.lineCount; i++) {
                ids[i] = Integer.parseInt(TextFile.split(file.getLine(i), "|")[0]);
                costs[i] = Integer.parseInt(TextFile.split(file.getLine(i), "|")[1]);
                sizes[i] = Integer.parseInt(TextFile.split(file.getLine(i), "|")[2]);
                speeds[i] = Integer.parseInt(TextFile.split(file.getLine(i), "|")[3]);
                hitPoints[i] = Integer.parseInt(TextFile.split(file.getLine(i), "|")[4]);
                rewards[i] = Integer.parseInt(TextFile.split(file.getLine(i), "|")[5]);
                widths[i] = Integer.parseInt(TextFile.split(file.getLine(i), "|")[6]);
                heights[i] = Integer.parseInt(TextFile.split(file.getLine(i), "|")[7]);
                spawnDelays[i] = Integer.parseInt(TextFile.split(file.getLine(i), "|")[8]);
                values[i] = Integer.parseInt(TextFile.split(file.getLine(i), "|")[9]);
                costBonuses[i] = Integer.parseInt(TextFile.split(file.getLine(i), "|")[10]);
                levels[i] = Integer.parseInt(TextFile.split(file.getLine(i), "|")[11]);
                maxCounts[i] = Integer.parseInt(TextFile.split(file.getLine(i), "|")[12]);
                cooldowns[i] = Integer.parseInt(TextFile.split(file.getLine(i), "|")[14]);
                priorities[i] = Integer.parseInt(TextFile.split(file.getLine(i), "|")[15]);

                // For field 13, a one-character text is read as one digit, and longer text is
                // split on commas. For example, "12,34" yields "12" and "34", while "12" alone
                // reaches the end branch as one number. Empty text leaves parsedList null and the
                // grids row at 0, 0.
                String text = TextFile.split(file.getLine(i), "|")[13];
                if (text.length() == 1) {
                    parsedList = new int[1];
                    parsedList[0] = Integer.parseInt(text);
                } else {
                    parsedList = null;
                    int start = 0;
                    int j = 0;
                    while (j < text.length() - 1) {
                        if (text.substring(j, j + 1).equals(",")) {
                            // Each number is passed with the list to MathUtil.pushBounded, and
                            // parsedList is then replaced by a copy of MathUtil.buffer.
                            MathUtil.pushBounded(parsedList, Integer.parseInt(text.substring(start, j)), 999);
                            parsedList = new int[MathUtil.buffer.length];
                            System.arraycopy(MathUtil.buffer, 0, parsedList, 0, parsedList.length);
                            j = start = j + 1;
                        }
                        j++;

                        // The last number runs to the end of the text; the j == text.length() test
                        // keeps the end index within bounds.
                        if (j >= text.length() - 1) {
                            MathUtil.pushBounded(parsedList, Integer.parseInt(text.substring(start, j == text.length() ? j : j + 1)), 999);
                            parsedList = new int[MathUtil.buffer.length];
                            System.arraycopy(MathUtil.buffer, 0, parsedList, 0, parsedList.length);
                            break;
                        }
                    }
                }
                for (int k = 0; parsedList != null && k < parsedList.length; k++) {
                    grids[i][k] = parsedList[k];
                    switch (k) {
                        case 0:
                            // Multiplying by 240 and then dividing by 240 leaves the value as it
                            // was; the same holds for 320 on the second entry.
                            grids[i][k] = grids[i][k] * 240 / 240;
                            break;

                        case 1:
                            grids[i][k] = grids[i][k] * 320 / 320;
                            break;
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scratch list for field 13, rebuilt for every line.
     */
    private static int[] parsedList;
}
