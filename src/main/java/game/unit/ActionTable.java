/*
 * Loads a static table of actions from a text resource, one action per line, with columns
 * separated by "|". Column 0 is a name and column 1 a level. Columns 2 to 7 each hold up to five
 * integers, filling frames, durations, damages, X offsets, Y offsets and ratios. For each of these
 * columns, the split helper parses the text into the shared parsedList, and load copies it into
 * the row before parsing the next column. Every array is replaced on each load.
 */
package game.unit;

import java.io.DataInputStream;

import app.sound.TextFile;
import app.MathUtil;

public final class ActionTable {
	private static String[] names;
	private static int[] levels;
	public static int[][] frames;
	public static int[][] durations;
	public static int[][] damages;
	public static int[][] offsetsX;
	public static int[][] offsetsY;
	public static int[][] ratios;
	/**
	 * Scratch result of split; it is valid only until the next split call overwrites it.
	 */
	private static int[] parsedList;

	public static void load(DataInputStream is) {
		try {
			TextFile file = new TextFile();
			file.load(is);
			is.close();
			int size = file.lineCount;
			names = new String[size];
			levels = new int[size];
			// Each row holds five values. A column with more values throws, and the catch below
			// then stops the load.
			frames = new int[size][5];
			durations = new int[size][5];
			damages = new int[size][5];
			offsetsX = new int[size][5];
			offsetsY = new int[size][5];
			ratios = new int[size][5];
			for (int i = 0; i < size; ++i) {
				names[i] = TextFile.split(file.getLine(i), "|")[0];
				levels[i] = Integer.parseInt(TextFile.split(file.getLine(i), "|")[1]);
				split(TextFile.split(file.getLine(i), "|")[2]);
				for (int j = 0; parsedList != null && j < parsedList.length; ++j) {
					frames[i][j] = parsedList[j];
				}
				split(TextFile.split(file.getLine(i), "|")[3]);
				for (int j = 0; parsedList != null && j < parsedList.length; ++j) {
					durations[i][j] = parsedList[j];
				}
				split(TextFile.split(file.getLine(i), "|")[4]);
				for (int j = 0; parsedList != null && j < parsedList.length; ++j) {
					damages[i][j] = parsedList[j] * 100 / 100;
				}
				split(TextFile.split(file.getLine(i), "|")[5]);
				for (int j = 0; parsedList != null && j < parsedList.length; ++j) {
					offsetsX[i][j] = parsedList[j];
				}
				split(TextFile.split(file.getLine(i), "|")[6]);
				for (int j = 0; parsedList != null && j < parsedList.length; ++j) {
					offsetsY[i][j] = parsedList[j];
				}
				split(TextFile.split(file.getLine(i), "|")[7]);
				for (int j = 0; parsedList != null && j < parsedList.length; ++j) {
					ratios[i][j] = parsedList[j] * 100 / 100;
				}
			}
		} catch (Exception me) {
			me.printStackTrace();
		}
	}

	// Parses a single value or a "/"-separated list into parsedList.
	private static void split(String s) {
		// A one-character column is read as a single number, for example "7" gives {7}. An empty
		// column takes the else branch, leaves parsedList null, and the row keeps its zeros.
		if (s.length() == 1) {
			parsedList = new int[1];
			parsedList[0] = Integer.parseInt(s);
		} else {
			parsedList = null;
			int begin = 0;
			int end = 0;
			// Cuts the text at each "/" and passes every piece through MathUtil.pushBounded, then
			// copies MathUtil.buffer back into parsedList. For example, "3/12/5" yields the pieces
			// "3" and "12" at the slashes, then "5" when end reaches the end of the text.
			while (end < s.length() - 1) {
				if (s.substring(end, end + 1).equals("/")) {
					MathUtil.pushBounded(parsedList, Integer.parseInt(s.substring(begin, end)), 999);
					parsedList = new int[MathUtil.buffer.length];
					System.arraycopy(MathUtil.buffer, 0, parsedList, 0, parsedList.length);
					end = begin = end + 1;
				}
				if (++end >= s.length() - 1) {
					// Takes the last piece through to the end of the text: for "12", end stops at
					// 1, so the substring runs from 0 to 2.
					MathUtil.pushBounded(parsedList, Integer.parseInt(s.substring(begin, end == s.length() ? end : end + 1)), 999);
					parsedList = new int[MathUtil.buffer.length];
					System.arraycopy(MathUtil.buffer, 0, parsedList, 0, parsedList.length);
					return;
				}
			}
		}
	}
}
