/*
 * Keeps the game's data tables as public static arrays shared across the program. The load method
 * reads a text resource through TextFile and splits each line on "|" into a byte code and a name,
 * filling only typeNames and typeBytes, one entry per line.
 */
package app.data;

import app.sound.TextFile;

import java.io.DataInputStream;

public class DataTable {

    public static byte[] levelData;

    public static String[] names;
    public static String[] descriptions;
    public static byte[] flags;
    public static short[] shortValues;
    public static byte[] heroTypes;

    public static byte[] heroGrades;
    public static String[] heroNames;
    public static byte[] heroCosts;

    public static String[] heroDescs;
    public static byte[] heroLevels;

    public static byte[] unlockIds;
    public static String[] unitNames;
    public static byte[] unitKinds;

    public static String[] unitDescs;
    public static short[] codes;
    public static byte[] timeLimits;
    public static byte[] rowCounts;
    public static byte[] colCounts;
    public static byte[] shotCounts;
    public static byte[] bonuses;
    public static byte[] unitGrades;

    public static String[] titles;

    public static String[] typeNames;

    public static String[] unitIntros;
    public static String[] unitSkills;
    public static String[] unitNotes;
    public static byte[] skillTypes;
    public static String[] skillNames;
    public static byte[] achTypes;
    public static String[] achNames;

    private static byte[] typeBytes;



    /**
     * Closes the stream itself once TextFile has read it. Any exception is printed and ends the
     * loop, which leaves later entries null or zero. This happens when a line has no second field,
     * or its first field is not a number in -128..127. For example, the line "3|Fire" stores 3 in
     * typeBytes and "Fire" in typeNames at the same index.
     */
    public static void load(DataInputStream inputStream) {
        TextFile textFile = new TextFile();
        try {
            textFile.load(inputStream);
            inputStream.close();

            int lineCount = textFile.lineCount;
            typeNames = new String[lineCount];
            typeBytes = new byte[lineCount];

            int line = 0;
            while (line < lineCount) {
                String[] parts = TextFile.split(textFile.getLine(line), "|");
                typeBytes[line] = Byte.parseByte(parts[0]);
                typeNames[line] = parts[1];
                line++;
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }


}
