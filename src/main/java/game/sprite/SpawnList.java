/*
 * Reads a wave's spawn rows from a text resource into parallel static int arrays that other code
 * indexes by row. loadWave reads all lines first, sizes every array to the line count, then parses
 * each line's numeric fields with Integer.parseInt and turns the path field into up to two values
 * scaled from 240x320 to 360x640. Path numbers are gathered through MathUtil.pushBounded, and its
 * shared MathUtil.buffer is copied into scratchPath after each number. The arrays stay null until
 * the first loadWave, so getEntry and every other reader need a load first.
 */
package game.sprite;

import java.io.DataInputStream;

import app.ui.TextLines;
import app.MathUtil;
import sprite.Audio;
import game.GameEngine;

/**
 * One spawn row per line of stream langOffset+3. Lines are "|"-separated, and field 13, the path,
 * is read after fields 14 and 15.
 */
public final class SpawnList {
    /**
     * Parallel arrays: each has one slot per line of the last load, and the same index in every
     * array belongs to the same line.
     */
    public static int[] spawnIds;
    public static int[] spawnTypes;
    public static int[] spawnDelays;
    public static int[] spawnCounts;
    public static int[] spawnXs;
    public static int[] spawnYs;
    public static int[] spawnSpeeds;
    public static int[] spawnHps;
    public static int[] spawnRewards;
    public static int[] spawnTimers;
    public static int[] spawnGroups;
    public static int[] spawnLevels;
    public static int[] spawnFlags;
    public static int[] spawnMoves;
    public static int[] spawnExtras;
    /**
     * Two slots per row, holding the scaled first and second path values; values the path lacks
     * stay 0.
     */
    public static int[][] spawnPaths;
    /**
     * Working array for the path being parsed; it is set to null for each path longer than one
     * character and replaced by a copy of MathUtil.buffer after each number.
     */
    private static int[] scratchPath;

    /**
     * Returns spawnIds[index] whichever way the typeOf test goes; index must be below the row
     * count of the last loadWave, and before any load spawnIds is null and this throws.
     */
    public static int getEntry(int index) {
        if (spawnIds[index] >= 0 && Audio.typeOf(spawnIds[index]) == 2) {
            return spawnIds[index];
        }

        return spawnIds[index];
    }

    /**
     * Every call replaces all arrays. They are sized to the line count before parsing, so rows
     * after a failed row keep zeros.
     */
    public static void loadWave(int langOffset) {
        DataInputStream stream = GameEngine.readResource(langOffset + 3);
        try {
            TextLines lines = new TextLines();
            lines.load(stream);
            // The stream is closed once all its lines are held in lines, before any parsing.
            stream.close();
            // A failure before this point leaves the previous load's arrays in place.
            int count = lines.lineCount;
            spawnIds = new int[count];
            spawnTypes = new int[count];
            spawnDelays = new int[count];
            spawnCounts = new int[count];
            spawnXs = new int[count];
            spawnYs = new int[count];
            spawnSpeeds = new int[count];
            spawnHps = new int[count];
            spawnRewards = new int[count];
            spawnTimers = new int[count];
            spawnGroups = new int[count];
            spawnLevels = new int[count];
            spawnFlags = new int[count];
            spawnMoves = new int[count];
            spawnExtras = new int[count];
            spawnPaths = new int[count][2];

            for (int row = 0; row < count; row++) {
                // Each field splits the line again; a line with fewer than 16 fields or with a
                // non-numeric field throws, which ends the load at the catch.
                spawnIds[row] = Integer.parseInt(TextLines.split(lines.getLine(row), "|")[0]);
                spawnTypes[row] = Integer.parseInt(TextLines.split(lines.getLine(row), "|")[1]);
                spawnDelays[row] = Integer.parseInt(TextLines.split(lines.getLine(row), "|")[2]);
                spawnCounts[row] = Integer.parseInt(TextLines.split(lines.getLine(row), "|")[3]);
                spawnXs[row] = Integer.parseInt(TextLines.split(lines.getLine(row), "|")[4]);
                spawnYs[row] = Integer.parseInt(TextLines.split(lines.getLine(row), "|")[5]);
                spawnSpeeds[row] = Integer.parseInt(TextLines.split(lines.getLine(row), "|")[6]);
                spawnHps[row] = Integer.parseInt(TextLines.split(lines.getLine(row), "|")[7]);
                spawnRewards[row] = Integer.parseInt(TextLines.split(lines.getLine(row), "|")[8]);
                spawnTimers[row] = Integer.parseInt(TextLines.split(lines.getLine(row), "|")[9]);
                spawnGroups[row] = Integer.parseInt(TextLines.split(lines.getLine(row), "|")[10]);
                spawnLevels[row] = Integer.parseInt(TextLines.split(lines.getLine(row), "|")[11]);
                spawnFlags[row] = Integer.parseInt(TextLines.split(lines.getLine(row), "|")[12]);
                spawnMoves[row] = Integer.parseInt(TextLines.split(lines.getLine(row), "|")[14]);
                spawnExtras[row] = Integer.parseInt(TextLines.split(lines.getLine(row), "|")[15]);
                String pathText = TextLines.split(lines.getLine(row), "|")[13];
                // The path is ","-separated, and a one-character field gives a single value. An
                // empty field leaves scratchPath null, so the row stays 0, 0.
                if (pathText.length() == 1) {
                    (scratchPath = new int[1])[0] = Integer.parseInt(pathText);
                } else {
                    // Reset so that the first number of this row is pushed onto null rather than
                    // onto the previous row's path.
                    scratchPath = null;
                    int start = 0;
                    int pos = 0;
                    // The loop stops before the last character; the final number is taken in the
                    // branch below.
                    while (pos < pathText.length() - 1) {
                        if (pathText.substring(pos, pos + 1).equals(",")) {
                            // The result is read from MathUtil.buffer and copied, so scratchPath
                            // does not share that buffer.
                            MathUtil.pushBounded(scratchPath, Integer.parseInt(pathText.substring(start, pos)), 999);
                            scratchPath = new int[MathUtil.buffer.length];
                            System.arraycopy(MathUtil.buffer, 0, scratchPath, 0, scratchPath.length);
                            start = pos + 1;
                            pos = start;
                        }

                        // Reaching the last index ends the parse. For "80,160" the comma at index
                        // 2 pushes 80 and sets start to 3, then pos reaches 5, becomes 6, and
                        // "160" is pushed. For "12,5" the comma step has already moved pos to 4,
                        // the length, so pos stays 4 and "5" is pushed.
                        if (++pos >= pathText.length() - 1) {
                            // Moves the end past the last character so the final number is
                            // included.
                            pos = pos == pathText.length() ? pos : ++pos;
                            MathUtil.pushBounded(scratchPath, Integer.parseInt(pathText.substring(start, pos)), 999);
                            scratchPath = new int[MathUtil.buffer.length];
                            System.arraycopy(MathUtil.buffer, 0, scratchPath, 0, scratchPath.length);
                            break;
                        }
                    }
                }

                // Index 0 is scaled horizontally and index 1 vertically, and a one-value path
                // fills only index 0. Division truncates, so 81 gives 81*360/240 = 121.
                for (int idx = 0; scratchPath != null && idx < scratchPath.length; idx++) {
                    spawnPaths[row][idx] = scratchPath[idx];
                    switch (idx) {
                        case 0:
                            // Uses the same 240x320 to 360x640 scaling as LevelData. For example,
                            // (80,160) becomes (120,320). A third value throws and stops loading
                            // the remaining rows.
                            spawnPaths[row][idx] = spawnPaths[row][idx] * 360 / 240;
                            break;
                        case 1:
                            // Doubles the value: 150 becomes 300.
                            spawnPaths[row][idx] = spawnPaths[row][idx] * 640 / 320;
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (Exception ex) {
            // The exception is printed and swallowed, so loadWave returns normally whether or not
            // every row parsed.
            ex.printStackTrace();
        }
    }
}
