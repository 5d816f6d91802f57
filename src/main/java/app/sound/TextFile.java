package app.sound;

import java.io.DataInputStream;
import java.util.Vector;

import app.ui.Draw;

public final class TextFile {

    private static String punctuation = ".,;。，；？！?!、)]}>）'`”";

    public int lineCount;
    private String[] lines;

    public final void load(DataInputStream stream) {
        try {
            lineCount = stream.readUnsignedShort();
            int[] lens = new int[lineCount + 1];
            for (int i = 1; i <= lineCount; i++) {
                lens[i] = stream.readUnsignedShort() + lens[i - 1];
            }
            int size = stream.readInt();
            byte[] bytes = new byte[size];
            stream.readFully(bytes, 0, size);
            String s = new String(bytes, 0, size, "UTF-8");
            lines = new String[lineCount];
            for (int i = 0; i < lineCount; i++) {
                lines[i] = s.substring(lens[i], lens[i + 1]);
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String[] split(String str, String delimit) {
        int p1, p2;
        Vector v = new Vector();
        if (delimit == null) {
            delimit = "\n";
        }
        int length = str.length();
        int deLength = delimit.length();
        p1 = p2 = 0;
        if (length == 0) {
            v.addElement(str);
        }
        while (p1 < length) {
            if ((p1 = str.indexOf(delimit, p2)) == -1) {
                p1 = length;
            }
            v.addElement(str.substring(p2, p1));
            p2 = p1 + deLength;
        }
        String[] s = new String[v.size()];
        for (int n = 0; n < s.length; n++) {
            s[n] = (String) v.elementAt(n);
        }
        return s;
    }

    public final String getLine(int i) {
        if (i >= 0 && i < lineCount) {
            return lines[i];
        }
        return "";
    }

    public static byte[] computeWrap(String text, int width, int lines) {
        int textLen = text.length();
        int pos = 0;
        int stringLen = 6;
        byte[] segments = new byte[(textLen / stringLen) + 2];
        int n = 0;
        // Walk the text string, wrapping at width
        while (textLen > pos + stringLen) {

            // width of the candidate line
            int prt = Draw.font.substringWidth(text, pos, stringLen + 1);

            if (prt > width) {
                // width exceeded, cut line here
                if (pos + stringLen < textLen) {
                    // keep a following punctuation mark on this line
                    if (punctuation.indexOf(text.charAt(pos + stringLen)) >= 0) {
                        stringLen++;
                    }
                }
                // store text length
                segments[++n] = (byte) stringLen;
                // point at next string segment
                pos += stringLen;
                // reset minimum chars per line
                stringLen = 6;
            } // now.. test again, and keep going
            else {
                // width not exceeded, try one more character
                stringLen++;
            }
        }
        // write out final segment, leftovers
        if (textLen - pos != 0) {
            // there are leftovers from last length write, write them out
            segments[++n] = (byte) (textLen - pos);
        }
        // store total number of wrapped segments
        segments[0] = (byte) n;
        return segments;
    }
}
