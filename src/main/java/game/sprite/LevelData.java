/*
 * Reads rows of text resource 2, where each line is 17 '|'-separated fields, and keeps the parsed
 * values of up to three ids in slot-indexed arrays. Every public getter first calls loadEntry,
 * which either finds the id in loadedIds or parses it into the next slot in round-robin order.
 * After that, currentSlot names the row the getter reads. parseList and parseGrid turn '/'- and
 * ','-separated fields into the shared scratch and scratchGrid, which loadEntry copies into the
 * slot right after each call. Cells and list entries that the text leaves out hold −999999.
 */
package game.sprite;

import java.io.DataInputStream;

import app.ui.TextLines;
import app.MathUtil;
import game.GameEngine;

public final class LevelData {
    private static String[] names;
    private static int[] hpValues;
    private static int[] costs;
    private static int[] rates;
    private static int[] speeds;
    private static int[] rewards;
    private static int[] timers;
    private static int[] sizes;
    private static int[][] tableA;
    private static int[][] tableB;
    private static int[][][] gridK;
    private static int[][][] gridL;
    private static int[][][] gridM;
    private static int[][][] gridN;
    private static int[][][] gridO;
    private static int[][][] gridP;
    private static int[][][] gridQ;

    /**
     * The slot ids start as 0, so resetCache has to run before the first lookup; otherwise id 0 is
     * taken as already loaded into a slot that was never parsed.
     */
    private static int[] loadedIds = new int[3];
    private static int currentSlot = -99;
    private static int nextSlot = 0;
    private static boolean initialized;
    private static int[] scratch;
    private static int[][] scratchGrid;

    public static void resetCache() {
        for (int i = 0; i < loadedIds.length; i++) {
            loadedIds[i] = -1;
        }
    }

    /**
     * The id is recorded and nextSlot moves on before any parsing, so if the read throws, the id
     * stays cached over whatever that slot held before. With three slots, a fourth distinct id
     * replaces the oldest: nextSlot goes 0, 1, 2, 0.
     */
    private static void loadEntry(int id) {
        for (int slot = 0; slot < loadedIds.length; slot++) {
            if (loadedIds[slot] == id) {
                currentSlot = slot;
                return;
            }
        }

        loadedIds[nextSlot] = id;
        currentSlot = nextSlot;
        nextSlot = ++nextSlot % loadedIds.length;

        // Each miss reads and parses the whole resource again and then uses only line id.
        DataInputStream stream = GameEngine.readResource(2);
        try {
            TextLines lines = new TextLines();
            lines.load(stream);
            stream.close();
            // The arrays are sized once for three slots; later loads only overwrite the row of
            // currentSlot.
            if (!initialized) {
                initialized = true;
                names = new String[3];
                hpValues = new int[3];
                costs = new int[3];
                rates = new int[3];
                speeds = new int[3];
                rewards = new int[3];
                timers = new int[3];
                sizes = new int[3];
                tableA = new int[3][7];
                tableB = new int[3][2];
                for (int row = 0; row < tableA.length; row++) {
                    for (int col = 0; col < tableA[0].length; col++) {
                        tableA[row][col] = -999999;
                    }
                }
                gridL = new int[3][7][8];
                gridM = new int[3][7][8];
                gridN = new int[3][7][8];
                gridO = new int[3][7][8];
                gridP = new int[3][7][8];
                gridQ = new int[3][7][8];
                gridK = new int[3][7][8];
            }

            names[currentSlot] = TextLines.split(lines.getLine(id), "|")[0];
            hpValues[currentSlot] = Integer.parseInt(TextLines.split(lines.getLine(id), "|")[1]);
            costs[currentSlot] = Integer.parseInt(TextLines.split(lines.getLine(id), "|")[2]);
            rates[currentSlot] = Integer.parseInt(TextLines.split(lines.getLine(id), "|")[3]);
            parseGrid(TextLines.split(lines.getLine(id), "|")[4]);
            for (int row = 0; row < scratchGrid.length; row++) {
                for (int col = 0; col < scratchGrid[row].length; col++) {
                    // Fields 4 and 12 are stored times 5, so an unset cell becomes −4999995 rather
                    // than −999999 in gridK and gridQ.
                    gridK[currentSlot][row][col] = scratchGrid[row][col] * 5;
                }
            }

            speeds[currentSlot] = Integer.parseInt(TextLines.split(lines.getLine(id), "|")[5]);
            parseList(TextLines.split(lines.getLine(id), "|")[6]);
            // The row is cleared to −999999 first, so a shorter list from this id leaves no values
            // from the slot's previous id; an empty field leaves scratch null and the whole row
            // unset.
            for (int idx = 0; idx < tableA[currentSlot].length; idx++) {
                tableA[currentSlot][idx] = -999999;
            }
            for (int idx = 0; scratch != null && idx < scratch.length; idx++) {
                tableA[currentSlot][idx] = scratch[idx];
            }

            parseGrid(TextLines.split(lines.getLine(id), "|")[7]);
            for (int row = 0; row < scratchGrid.length; row++) {
                for (int col = 0; col < scratchGrid[row].length; col++) {
                    gridL[currentSlot][row][col] = scratchGrid[row][col];
                }
            }

            parseGrid(TextLines.split(lines.getLine(id), "|")[8]);
            for (int row = 0; row < scratchGrid.length; row++) {
                for (int col = 0; col < scratchGrid[row].length; col++) {
                    gridM[currentSlot][row][col] = scratchGrid[row][col];
                }
            }

            parseGrid(TextLines.split(lines.getLine(id), "|")[9]);
            for (int row = 0; row < scratchGrid.length; row++) {
                for (int col = 0; col < scratchGrid[row].length; col++) {
                    gridN[currentSlot][row][col] = scratchGrid[row][col];
                }
            }

            parseGrid(TextLines.split(lines.getLine(id), "|")[10]);
            for (int row = 0; row < scratchGrid.length; row++) {
                for (int col = 0; col < scratchGrid[row].length; col++) {
                    gridO[currentSlot][row][col] = scratchGrid[row][col];
                }
            }

            parseGrid(TextLines.split(lines.getLine(id), "|")[11]);
            for (int row = 0; row < scratchGrid.length; row++) {
                for (int col = 0; col < scratchGrid[row].length; col++) {
                    gridP[currentSlot][row][col] = scratchGrid[row][col];
                }
            }

            parseGrid(TextLines.split(lines.getLine(id), "|")[12]);
            for (int row = 0; row < scratchGrid.length; row++) {
                for (int col = 0; col < scratchGrid[row].length; col++) {
                    gridQ[currentSlot][row][col] = scratchGrid[row][col] * 5;
                }
            }

            rewards[currentSlot] = Integer.parseInt(TextLines.split(lines.getLine(id), "|")[13]);
            timers[currentSlot] = Integer.parseInt(TextLines.split(lines.getLine(id), "|")[14]);
            sizes[currentSlot] = Integer.parseInt(TextLines.split(lines.getLine(id), "|")[15]);
            parseList(TextLines.split(lines.getLine(id), "|")[16]);
            // Both entries are zeroed first, then the first list value is scaled by 360/240 and
            // the second by 640/320; for example 100 becomes 150 and 200.
            tableB[currentSlot][0] = tableB[currentSlot][1] = 0;
            for (int idx = 0; scratch != null && idx < scratch.length; idx++) {
                tableB[currentSlot][idx] = scratch[idx];
                switch (idx) {
                    case 0:
                        tableB[currentSlot][idx] = tableB[currentSlot][idx] * 360 / 240;
                        break;
                    case 1:
                        tableB[currentSlot][idx] = tableB[currentSlot][idx] * 640 / 320;
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Leaves scratch null for an empty field. A single character becomes a one-element array, and
     * otherwise the text is split at '/', for example "3/15" gives {3, 15}.
     */
    private static void parseList(String text) {
        int start;
        int end;
        if (text.length() == 1) {
            (scratch = new int[1])[0] = Integer.parseInt(text);
            return;
        }

        scratch = null;
        start = 0;
        end = 0;
        while (end < text.length() - 1) {
            if (text.substring(end, end + 1).equals("/")) {
                // After each pushBounded call, scratch is rebuilt as a fresh copy of
                // MathUtil.buffer, so scratch always has exactly the length of that buffer.
                MathUtil.pushBounded(scratch, Integer.parseInt(text.substring(start, end)), 999);
                scratch = new int[MathUtil.buffer.length];
                System.arraycopy(MathUtil.buffer, 0, scratch, 0, scratch.length);
                end = start = end + 1;
            }

            end++;
            if (end >= text.length() - 1) {
                // Once end reaches the last character, the remaining text from start to the end of
                // the string becomes the final value.
                MathUtil.pushBounded(scratch, Integer.parseInt(text.substring(start, end == text.length() ? end : end + 1)), 999);
                scratch = new int[MathUtil.buffer.length];
                System.arraycopy(MathUtil.buffer, 0, scratch, 0, scratch.length);
                break;
            }
        }
    }

    /**
     * Splits a field into a 7×8 grid, where ',' moves to the next column and '/' to the next row;
     * for example "1,2/3" sets [0][0]=1, [0][1]=2 and [1][0]=3. An empty field leaves every cell
     * at −999999.
     */
    private static void parseGrid(String text) {
        int row;
        int col;
        int start;
        scratchGrid = new int[7][8];
        for (row = 0; row < 7; row++) {
            for (col = 0; col < 8; col++) {
                scratchGrid[row][col] = -999999;
            }
        }

        row = 0;
        col = 0;
        start = 0;
        int pos = 0;
        // The last character of a longer field is never tested as a separator; it always ends the final cell.
        while (pos < text.length()) {
            if (text.substring(pos, pos + 1).equals(",")) {
                try {
                    text.substring(start, pos);
                    scratchGrid[row][col] = Integer.parseInt(text.substring(start, pos));
                    start = pos + 1;
                    pos = start;
                    col++;
                } catch (Exception ex) {
                    // Malformed columns are skipped.
                }
            }

            if (text.substring(pos, pos + 1).equals("/")) {
                try {
                    text.substring(start, pos);
                    scratchGrid[row][col] = Integer.parseInt(text.substring(start, pos));
                    start = pos + 1;
                    pos = start;
                    row++;
                    col = 0;
                } catch (Exception ex) {
                    // Malformed rows are skipped.
                }
            }

            pos++;
            if (pos >= text.length() - 1) {
                // The last value runs from start to the end of the text, and the method returns
                // right after storing it.
                scratchGrid[row][col] = Integer.parseInt(text.substring(start, pos == text.length() ? pos : pos + 1));
                return;
            }
        }
    }

    /**
     * col goes from 0 to 6; entries past the end of the stored list read −999999.
     */
    public static int getValue(int id, int col) {
        loadEntry(id);
        return tableA[currentSlot][col];
    }

    /**
     * The returned array belongs to the slot, so it changes when a later miss reuses that slot for
     * another id.
     */
    public static int[] getTableRow(int id) {
        loadEntry(id);
        return tableB[currentSlot];
    }

    public static int getHp(int id) {
        loadEntry(id);
        return hpValues[currentSlot];
    }

    public static int getCost(int id) {
        loadEntry(id);
        return costs[currentSlot];
    }

    public static int getRate(int id) {
        loadEntry(id);
        return rates[currentSlot];
    }

    public static int getSpeed(int id) {
        loadEntry(id);
        return speeds[currentSlot];
    }

    public static int getReward(int id) {
        loadEntry(id);
        return rewards[currentSlot];
    }

    public static int getTimer(int id) {
        loadEntry(id);
        return timers[currentSlot];
    }

    public static int getSize(int id) {
        loadEntry(id);
        return sizes[currentSlot];
    }

    /**
     * Each grid getter returns one 8-cell row out of seven for the id's slot, shared in the same
     * way as getTableRow's result.
     */
    public static int[] getGridK(int id, int row) {
        loadEntry(id);
        return gridK[currentSlot][row];
    }

    public static int[] getGridL(int id, int row) {
        loadEntry(id);
        return gridL[currentSlot][row];
    }

    public static int[] getGridM(int id, int row) {
        loadEntry(id);
        return gridM[currentSlot][row];
    }

    public static int[] getGridN(int id, int row) {
        loadEntry(id);
        return gridN[currentSlot][row];
    }

    public static int[] getGridO(int id, int row) {
        loadEntry(id);
        return gridO[currentSlot][row];
    }

    public static int[] getGridP(int id, int row) {
        loadEntry(id);
        return gridP[currentSlot][row];
    }

    public static int[] getGridQ(int id, int row) {
        loadEntry(id);
        return gridQ[currentSlot][row];
    }
}
