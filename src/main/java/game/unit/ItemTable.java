/*
 * Loads static item tables from a text resource, one item per line, with columns separated by "|".
 * Column 1 is the name; columns 2 to 7 are the type, price, attack, defense, duration and level.
 * Column 8 is a comma-separated list of effect values and column 9 a stackable flag. Column 0 is
 * not read. Each field is taken by splitting the line again.
 */
package game.unit;

import java.io.DataInputStream;

import app.sound.TextFile;
import app.MathUtil;

public final class ItemTable {
	private static String[] names;
	public static int[] types;
	public static int[] prices;
	public static int[] attacks;
	public static int[] defenses;
	public static int[] durations;
	public static int[] levels;
	public static int[][] effects;
	public static boolean[] stackable;
	private static int[] parsedList;

	public static void load(DataInputStream is) {
		try {
			TextFile file = new TextFile();
			file.load(is);
			is.close();

			int size = file.lineCount;
			names = new String[size];
			types = new int[size];
			prices = new int[size];
			attacks = new int[size];
			defenses = new int[size];
			durations = new int[size];
			levels = new int[size];
			effects = new int[size][2];
			stackable = new boolean[size];

			for (int e = 0; e < size; e++) {
				names[e] = TextFile.split(file.getLine(e), "|")[1];
				types[e] = Integer.parseInt(TextFile.split(file.getLine(e), "|")[2]);
				prices[e] = Integer.parseInt(TextFile.split(file.getLine(e), "|")[3]);
				attacks[e] = Integer.parseInt(TextFile.split(file.getLine(e), "|")[4]);
				defenses[e] = Integer.parseInt(TextFile.split(file.getLine(e), "|")[5]);
				durations[e] = Integer.parseInt(TextFile.split(file.getLine(e), "|")[6]);
				// Durations below 3 are raised to 3, so a file value of 0 loads as 3.
				if (durations[e] < 3) {
					durations[e] = 3;
				}
				levels[e] = Integer.parseInt(TextFile.split(file.getLine(e), "|")[7]);
				// Any positive value marks the item stackable; 0 or a negative value does not.
				stackable[e] = Integer.parseInt(TextFile.split(file.getLine(e), "|")[9]) > 0;

				// column 8 holds a single value or a comma-separated list
				String list = TextFile.split(file.getLine(e), "|")[8];
				// Longer lists are cut at commas and each piece goes through MathUtil.pushBounded,
				// with parsedList refreshed from MathUtil.buffer. For example, "4,10" yields "4"
				// at the comma, then "10" after the loop. An empty column leaves parsedList null,
				// and the row keeps its zeros.
				if (list.length() != 1) {
					parsedList = null;
					if (list.length() > 0) {
						int start = 0;
						int end = 0;
						do {
							if (list.substring(end, end + 1).equals(",")) {
								MathUtil.pushBounded(parsedList, Integer.parseInt(list.substring(start, end)), 999);
								parsedList = new int[MathUtil.buffer.length];
								System.arraycopy(MathUtil.buffer, 0, parsedList, 0, parsedList.length);
								end = start = end + 1;
							}
							end++;
						} while (end < list.length() - 1);
						MathUtil.pushBounded(parsedList, Integer.parseInt(list.substring(start, end == list.length() ? end : end + 1)), 999);
						parsedList = new int[MathUtil.buffer.length];
						System.arraycopy(MathUtil.buffer, 0, parsedList, 0, parsedList.length);
					}
				} else {
					parsedList = new int[1];
					parsedList[0] = Integer.parseInt(list);
				}
				// Rows start with room for two effects and grow only when a list is longer;
				// shorter lists leave trailing zeros.
				if (parsedList != null && parsedList.length > effects[e].length) {
					effects[e] = new int[parsedList.length];
				}
				for (int index = 0; parsedList != null && index < parsedList.length; ++index) {
					effects[e][index] = parsedList[index];
				}
			}
		} catch (Exception exception) {
			// A parse error is printed and stops the load, so later rows keep their defaults.
			exception.printStackTrace();
		}
	}
}
