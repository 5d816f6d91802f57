package app.data;

import app.sound.TextFile;

import java.io.DataInputStream;

public final class DataTable {

    public static byte[] levelData;

    public static String[] names;
    public static String[] descriptions;
    public static byte[] flags;
    public static short[] shortValues;
    public static byte[] starFlags;

    public static byte[] goalTypes;
    public static String[] goalTexts;
    public static byte[] goalValues;

    public static String[] hintTexts;
    public static byte[] hintIds;

    public static byte[] unlockIds;
    public static String[] unlockTexts;
    public static byte[] unlockFlags;

    public static String[] rewardTexts;
    public static short[] codes;
    public static byte[] timeLimits;
    public static byte[] rowCounts;
    public static byte[] colCounts;
    public static byte[] shotCounts;
    public static byte[] bonuses;
    public static byte[] rewardValues;

    public static String[] titles;

    public static String[] typeNames;

    public static String[] extraTexts;
    public static String[] extraNames;
    public static String[] extraDescs;
    public static byte[] extraFlags;
    public static String[] extraLabels;
    public static byte[] extraCodes;
    public static String[] extraTitles;

    private static byte[] typeBytes;



    public static void load(DataInputStream inputStream) {
        TextFile textFile;
        try {
            (textFile = new TextFile()).load(inputStream);
            inputStream.close();

            int lineCount;
            typeNames = new String[lineCount = textFile.lineCount];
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
