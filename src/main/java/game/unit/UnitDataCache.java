/*
 * Serves per-id unit data from resource 2, keeping the parsed rows of the last three ids loaded in
 * three slots. Each public getter first calls load(id). load either points slot at an existing
 * entry, or overwrites the next slot in round-robin order by re-reading the whole resource and
 * parsing line id. The getter then reads that slot's arrays. Because slot is one shared field, a
 * result is valid only for the id passed in that same call, and returned arrays are the cache's
 * own rows, rewritten in place when their slot is reused.
 */
package game.unit;

import java.io.DataInputStream;

import app.sound.TextFile;
import game.GameEngine;
import app.MathUtil;

public final class UnitDataCache {
    private static String[] names;

    private static int[] prices;
    private static int[] durations;
    private static int[] ranges;
    private static int[] rarities;

    private static int[] delays;
    private static int[] damages;
    private static int[] cooldowns;
    /**
     * Per-slot list of up to 7 values; -999999 marks a position the data line did not supply.
     */
    private static int[][] values;
    private static int[][] sizes;
    /**
     * Per-slot 7x8 grids from fields 4 and 7 to 12. Unused cells hold -999999, or -4999995 in
     * curveA and curveG, which are multiplied by 5.
     */
    private static int[][][] curveA;
    private static int[][][] curveB;
    private static int[][][] curveC;
    private static int[][][] curveD;
    private static int[][][] curveE;
    private static int[][][] curveF;
    private static int[][][] curveG;

    /**
     * Id held by each slot; after reset, -1 marks a slot as empty.
     */
    private static int[] recentIds = new int[3];
    /**
     * Slot chosen by the last load; every getter reads its arrays at this index.
     */
    private static int slot = -99;
    /**
     * Slot the next cache miss will overwrite, cycling 0, 1, 2.
     */
    private static int nextSlot = 0;
    /**
     * Set on the first miss, when the three-slot arrays are allocated; later misses reuse those
     * arrays.
     */
    private static boolean initialized;
    private static int[] parsedList;
    private static int[][] grid;

    /**
     * Clears only the id table. Ids are line numbers and so never -1, which makes the next request
     * for any id a miss that reloads it into a slot.
     */
    public static void reset() {
        for (int i = 0; i < recentIds.length; i++) {
            recentIds[i] = -1;
        }
    }

    private static void load(final int id) {
        // Already cached in one of the three slots?
        for (int i = 0; i < recentIds.length; i++) {
            if (recentIds[i] == id) {
                slot = i;
                return;
            }
        }

        // On a miss the id is recorded before parsing. If parsing throws, the slot still claims
        // the id with partly written data, and later requests for that id do not reload it.
        recentIds[nextSlot] = id;
        slot = nextSlot;

        // nextSlot wraps from 3 back to 0, so misses fill slots 0, 1, 2, 0 and so on. The
        // earliest-filled slot is evicted whether or not it was hit recently.
        if (++nextSlot >= recentIds.length) {
            nextSlot %= recentIds.length;
        }

        // Every miss re-reads and re-parses the whole resource, though only line id is used.
        final DataInputStream stream = GameEngine.readResource(2);
        try {
            TextFile file = new TextFile();
            file.load(stream);
            stream.close();

            if (!initialized) {
                initialized = true;

                names = new String[3];
                prices = new int[3];
                durations = new int[3];
                ranges = new int[3];
                rarities = new int[3];

                delays = new int[3];
                damages = new int[3];
                cooldowns = new int[3];
                // Sized for three slots, with the seven value entries starting at -999999.
                values = new int[3][7];
                sizes = new int[3][2];
                for (int i = 0; i < values.length; i++) {
                    for (int j = 0; j < values[0].length; j++) {
                        values[i][j] = -999999;
                    }
                }

                curveB = new int[3][7][8];
                curveC = new int[3][7][8];
                curveD = new int[3][7][8];
                curveE = new int[3][7][8];
                curveF = new int[3][7][8];
                curveG = new int[3][7][8];

                curveA = new int[3][7][8];
            }

            // Fields of line id by position: 0 name, 1 price, 2 duration, 3 range, 4 curveA, 5
            // rarity, 6 values, 7 to 12 curveB to curveG, 13 delay, 14 damage, 15 cooldown, 16
            // size.
            names[slot] = TextFile.split(file.getLine(id), "|")[0];

            prices[slot] = Integer.parseInt(TextFile.split(file.getLine(id), "|")[1]);
            durations[slot] = Integer.parseInt(TextFile.split(file.getLine(id), "|")[2]);
            ranges[slot] = Integer.parseInt(TextFile.split(file.getLine(id), "|")[3]);

            parseGrid(TextFile.split(file.getLine(id), "|")[4]);
            for (int i = 0; i < grid.length; i++) {
                for (int j = 0; j < grid[i].length; j++) {
                    // parseGrid always returns a full 7x8 grid, so every cell of the slot is
                    // rewritten and nothing from an evicted id remains. curveA values are
                    // multiplied by 5.
                    curveA[slot][i][j] = grid[i][j] * 5;
                }
            }

            rarities[slot] = Integer.parseInt(TextFile.split(file.getLine(id), "|")[5]);

            parseIntList(TextFile.split(file.getLine(id), "|")[6]);
            // values is reset before copying because the new list may be shorter than the one it
            // replaces.
            for (int j = 0; j < values[slot].length; j++) {
                values[slot][j] = -999999;
            }
            for (int j = 0; parsedList != null && j < parsedList.length; j++) {
                values[slot][j] = parsedList[j];
            }

            parseGrid(TextFile.split(file.getLine(id), "|")[7]);
            for (int i = 0; i < grid.length; i++) {
                for (int j = 0; j < grid[i].length; j++) {
                    curveB[slot][i][j] = grid[i][j];
                }
            }

            parseGrid(TextFile.split(file.getLine(id), "|")[8]);
            for (int i = 0; i < grid.length; i++) {
                for (int j = 0; j < grid[i].length; j++) {
                    curveC[slot][i][j] = grid[i][j];
                }
            }

            parseGrid(TextFile.split(file.getLine(id), "|")[9]);
            for (int i = 0; i < grid.length; i++) {
                for (int j = 0; j < grid[i].length; j++) {
                    curveD[slot][i][j] = grid[i][j];
                }
            }

            parseGrid(TextFile.split(file.getLine(id), "|")[10]);
            for (int i = 0; i < grid.length; i++) {
                for (int j = 0; j < grid[i].length; j++) {
                    curveE[slot][i][j] = grid[i][j];
                }
            }

            parseGrid(TextFile.split(file.getLine(id), "|")[11]);
            for (int i = 0; i < grid.length; i++) {
                for (int j = 0; j < grid[i].length; j++) {
                    curveF[slot][i][j] = grid[i][j];
                }
            }

            parseGrid(TextFile.split(file.getLine(id), "|")[12]);
            for (int i = 0; i < grid.length; i++) {
                for (int j = 0; j < grid[i].length; j++) {
                    curveG[slot][i][j] = grid[i][j] * 5;
                }
            }

            delays[slot] = Integer.parseInt(TextFile.split(file.getLine(id), "|")[13]);
            damages[slot] = Integer.parseInt(TextFile.split(file.getLine(id), "|")[14]);
            cooldowns[slot] = Integer.parseInt(TextFile.split(file.getLine(id), "|")[15]);

            parseIntList(TextFile.split(file.getLine(id), "|")[16]);
            // Sizes start at 0, 0, so a missing or one-number field 16 leaves 0 in the entries it
            // does not reach. Multiplying and dividing by 240 or 320 leaves each number unchanged.
            sizes[slot][0] = sizes[slot][1] = 0;
            for (int j = 0; parsedList != null && j < parsedList.length; j++) {
                sizes[slot][j] = parsedList[j];
                switch (j) {
                    case 0:
                        sizes[slot][j] = sizes[slot][j] * 240 / 240;
                        break;

                    case 1:
                        sizes[slot][j] = sizes[slot][j] * 320 / 320;
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits a slash-separated number list into parsedList. One character is read as one digit,
     * "3/15" yields 3 and 15, and empty text leaves parsedList null, which the callers' loops
     * treat as no entries.
     */
    private static void parseIntList(final String text) {
        if (text.length() == 1) {
            parsedList = new int[1];
            parsedList[0] = Integer.parseInt(text);
        } else {
            parsedList = null;
            int start = 0;
            int i = 0;
            while (i < text.length() - 1) {
                if (text.substring(i, i + 1).equals("/")) {
                    // Each number is passed with the current list to MathUtil.pushBounded, and
                    // parsedList then becomes a copy of MathUtil.buffer.
                    MathUtil.pushBounded(parsedList, Integer.parseInt(text.substring(start, i)), 999);
                    parsedList = new int[MathUtil.buffer.length];
                    System.arraycopy(MathUtil.buffer, 0, parsedList, 0, parsedList.length);
                    i++;
                    start = i;
                }
                i++;

                if (i >= text.length() - 1) {
                    // The final number runs to the end of the text; the i == text.length() test
                    // keeps the end index in range.
                    MathUtil.pushBounded(parsedList, Integer.parseInt(text.substring(start, i == text.length() ? i : i + 1)), 999);
                    parsedList = new int[MathUtil.buffer.length];
                    System.arraycopy(MathUtil.buffer, 0, parsedList, 0, parsedList.length);
                    break;
                }
            }
        }
    }

    /**
     * Fills a fresh 7x8 grid, all -999999, from text where commas end a cell and slashes end a
     * row; the last cell runs to the end of the text. For example, "1,2/3" gives 1, 2 in row 0 and
     * 3 in row 1, with every other cell left at -999999.
     */
    private static void parseGrid(final String text) {
        grid = new int[7][8];
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 8; j++) {
                grid[i][j] = -999999;
            }
        }

        int row = 0;
        int start = 0;
        int col = 0;
        int i = 0;
        while (i < text.length()) {
            if (text.substring(i, i + 1).equals(",")) {
                // If a cell fails to parse, the exception is swallowed and start and col do not
                // move, so that cell keeps -999999.
                try {
                    text.substring(start, i);
                    grid[row][col] = Integer.parseInt(text.substring(start, i));
                    // start = ++i skips past the comma, so the slash check below looks at the
                    // character after it.
                    start = ++i;
                    col++;
                } catch (Exception ex) {
                }
            }
            if (text.substring(i, i + 1).equals("/")) {
                try {
                    text.substring(start, i);
                    grid[row][col] = Integer.parseInt(text.substring(start, i));
                    start = ++i;
                    row++;
                    col = 0;
                } catch (Exception e) {
                }
            }
            i++;
            if (i >= text.length() - 1) {
                grid[row][col] = Integer.parseInt(text.substring(start, i == text.length() ? i : i + 1));
                break;
            }
        }
    }

    /**
     * index runs from 0 to 6; -999999 means the data line gave no value at that position.
     */
    public static int getValue(final int id, final int index) {
        load(id);
        return values[slot][index];
    }

    /**
     * Returns the slot's own two-entry array, which is overwritten when that slot later takes
     * another id.
     */
    public static int[] getSize(final int id) {
        load(id);
        return sizes[slot];
    }

    public static int getPrice(final int id) {
        load(id);
        return prices[slot];
    }

    public static int getDuration(final int id) {
        load(id);
        return durations[slot];
    }

    public static int getRange(final int id) {
        load(id);
        return ranges[slot];
    }

    public static int getRarity(final int id) {
        load(id);
        return rarities[slot];
    }

    public static int getDelay(final int id) {
        load(id);
        return delays[slot];
    }

    public static int getDamage(final int id) {
        load(id);
        return damages[slot];
    }

    public static int getCooldown(final int id) {
        load(id);
        return cooldowns[slot];
    }

    /**
     * level picks one of the 7 grid rows. The returned 8-entry row belongs to the cache, and its
     * values are those of field 4 multiplied by 5.
     */
    public static int[] getCurveA(final int id, int level) {
        load(id);
        return curveA[slot][level];
    }

    public static int[] getCurveB(final int id, int level) {
        load(id);
        return curveB[slot][level];
    }

    public static int[] getCurveC(final int id, int level) {
        load(id);
        return curveC[slot][level];
    }

    public static int[] getCurveD(final int id, int level) {
        load(id);
        return curveD[slot][level];
    }

    public static int[] getCurveE(final int id, int level) {
        load(id);
        return curveE[slot][level];
    }

    public static int[] getCurveF(final int id, int level) {
        load(id);
        return curveF[slot][level];
    }

    /**
     * Works like getCurveA, with values from field 12, also multiplied by 5.
     */
    public static int[] getCurveG(final int id, int level) {
        load(id);
        return curveG[slot][level];
    }
}
