/*
 * Text helpers for TextBlock and TextRenderer. They measure and draw with either the bitmap font
 * or Draw.font, wrap text into lines that fit a pixel width, and draw a scroll bar. Marker-aware
 * variants give each marker and its fixed-length code zero width. saveClip and restoreClip share
 * one static buffer, so each restore must follow its own save and the pairs cannot nest.
 */
package app.text;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import lib.mobile.font.BitmapFont;
import app.ui.Draw;

public final class TextUtil
{
    /**
     * Used whenever a useSTFont or fontFlag argument is true, so it must be set before such calls.
     */
    public static BitmapFont
    font;

    private static int[]
    clipState;

    public static void drawString(String str, int x, int y, int anchor)
    {
        drawString(str, x, y, anchor, true);
    }

    public static void drawString(String str, int x, int y, int anchor, boolean useSTFont)
    {
        if(useSTFont)
            font.drawString(Draw.graphics, str, x, y, anchor);

        else
            Draw.graphics.drawString(str, x, y, anchor);
    }

    /**
     * A marker spans its own length plus 2 code chars (decimal) or 6 (hex): a one-char marker with
     * hex codes spans 7.
     */
    protected static int getPaddedLength(String marker, boolean isDecimal)
    {
        return marker.length() + (isDecimal ? 2 : 6);
    }

    protected static String[] wrapTextWithMarker(String text, String separator, String marker, boolean isDecimal, int maxWidth, boolean fontFlag)
    {
        Vector<String> lines = new Vector<>();
        int p = 0;
        int pp = 0;
        int lineStart = 0;
        int w = 0;
        int tLength = text.length();
        int sepLength = separator.length();
        int wParW = getPaddedLength(marker, isDecimal);
        
        // Empty text still gives one empty line, since the loop below never runs.
        if(tLength == 0)
            lines.addElement(text);

        while(p < tLength)
        {
            // Each pass handles one paragraph ending at the next separator, p.
            if((p = text.indexOf(separator, lineStart)) == -1)
                p = tLength;

            if((pp = text.indexOf(marker, lineStart)) == -1)
                pp = tLength;

            boolean find = false;

            while(!find)
            {
                w = 0;
                int i = lineStart;

                while(w < maxWidth && i < p)
                {
                    // Chars before the next marker add width; at a marker the scan jumps over the
                    // marker and its code without adding width, then finds the next marker.
                    if(i < pp)
                    {
                        w += charWidth(text.charAt(i), fontFlag);
                        ++i;

                    } else
                    {
                        i += wParW;

                        if((pp = text.indexOf(marker, i)) == -1)
                            pp = tLength;
                    }
                }

                if(i == p && w <= maxWidth)
                    find = true;

                else if(w > maxWidth)
                    i--;

                lines.addElement(text.substring(lineStart, i));

                if(find && i < tLength)
                    i += sepLength;

                lineStart = i;
            }
        }

        String[] res = new String[lines.size()];

        for(int i = 0; i < res.length; i++)
            res[i] = lines.elementAt(i);

        return res;
    }

    public static String[] wrapText(String text, String separator, int maxWidth, boolean fontFlag)
    {

        Vector<String> lines = new Vector<>();

        if(separator == null)
            separator = "\n";

        int p = 0;
        int ls = 0;
        int w = 0;

        int tLength = text.length();
        int sepLength = separator.length();

        if(tLength == 0)
            lines.addElement(text);

        while(p < tLength)
        {
            if((p = text.indexOf(separator, ls)) == -1)
                p = tLength;

            boolean find = false;

            while(find == false)
            {
                w = 0;
                int i = ls;

                // Adds char widths until the width reaches maxWidth or the paragraph ends.
                while(w < maxWidth && i < p)
                {
                    w += charWidth(text.charAt(i), fontFlag);
                    ++i;
                }

                // A paragraph that ends within the width is finished; if the last char overshot,
                // it is dropped. With maxWidth 10 and 4-pixel chars the width goes 4, 8, 12, so
                // the line keeps 2 chars. A char that lands exactly on maxWidth stays.
                if(i == p && w <= maxWidth)
                    find = true;

                else if(w > maxWidth)
                    i--;

                lines.addElement(text.substring(ls, i));

                // Skips the separator after a finished paragraph; a separator at the very end
                // leaves one trailing empty line.
                if(find && i < tLength)
                    i += sepLength;

                ls = i;
            }
        }

        String[] res = new String[lines.size()];

        for(int i = 0; i < res.length; i++)
            res[i] = lines.elementAt(i);
        
        return res;
    }

    public static int measureText(String text, String marker, boolean isDecimal, boolean fontFlag, boolean parseColorTags)
    {
        // Without a marker, or with tags off, markers are measured as ordinary text.
        if(marker == null || !parseColorTags)
            return stringWidth(text, fontFlag);

        int slen = text.length();
        int p = 0;
        int pp = 0;
        int w = 0;
        int lnsp = getPaddedLength(marker, isDecimal);

        // Sums the pieces between markers and jumps over each marker and its code.
        while(pp < slen)
        {
            if((pp = text.indexOf(marker, p)) == -1)
                pp = slen;

            w += stringWidth(text.substring(p, pp), fontFlag);

            if(pp < slen)
                p = pp + lnsp;
        }
        
        return w;
    }
    
    private static int charWidth(char character, boolean useSTFont)
    {
        if(useSTFont)
            return font.charWidth(character);

        return Draw.font.charWidth(character);
    }

    public static int stringWidth(String str, boolean useSTFont)
    {
        if(useSTFont)
        {
            int length = 0;
            
            for(int i = 0; i < str.length(); i++)
                length += charWidth(str.charAt(i), useSTFont);
            
            return length;
        }
        
        return Draw.font.stringWidth(str);
    }

    public static int getRowHeight(boolean useSTFont, int pixelOffset)
    {
        // 12 pixels for the bitmap font and 18 otherwise, plus the second argument.
        return pixelOffset + (useSTFont ? 12 : 18);
    }

    /**
     * pos, n and m are the position, visible amount and total in one unit; the thumb is n/m of the
     * track. Width 10 and height 100 give 5-pixel arrows and an 88-pixel track; n 5 and m 20 give
     * a 21-pixel thumb, which pos 15 puts 63 pixels down, at the bottom.
     */
    public static void drawScrollBar(int x, int y, int width, int height, int pos, int n, int m, int color)
    {
        int bh = width / 2 + width % 2;
        int bw = height - (bh << 1) - 2;
        int barh = n * (bw - 4) / m;
        int y2 = pos * (bw - 4 - barh) / (m - n);

        Draw.graphics.setColor(color);

        // Each row is one pixel narrower on both sides, forming an arrow that points up at the top
        // and down at the bottom.
        for(int i = 0; i < bh; i++)
        {
            Draw.graphics.drawLine(x + i, y + bh - 1 - i, x + width - 1 - i, y + bh - 1 - i);
            Draw.graphics.drawLine(x + i, y + height - bh + i, x + width - 1 - i, y + height - bh + i);
        }

        Draw.graphics.drawRect(x, y + bh + 1, width - 1, bw - 1);
        Draw.graphics.fillRect(x + 2, y + bh + 1 + 2 + y2, width - 4, barh);
    }

    /**
     * The buffer is created on first use and reused after that.
     */
    public static void saveClip(Graphics gc)
    {
        if(clipState == null)
            clipState = new int[4];

        clipState[0] = gc.getClipX();
        clipState[1] = gc.getClipY();
        clipState[2] = gc.getClipWidth();
        clipState[3] = gc.getClipHeight();
    }

    public static void restoreClip(Graphics gc)
    {
        gc.setClip(clipState[0], clipState[1], clipState[2], clipState[3]);
    }
}
