/*
 * Static text helpers over the shared Draw graphics: drawing strings, wrapping text into
 * width-limited lines, measuring lines that contain colour tags, drawing a scroll bar and saving
 * or restoring a clip. The wrappers split text at a break marker and then fill each line character
 * by character, backing off one character when the width is exceeded. Tags are counted as zero
 * width by both the tag-aware wrapper and the measurer, so wrapped tagged lines match what
 * TextPainter draws.
 */
package app.text;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import lib.mobile.font.BitmapFont;
import app.ui.Draw;

public final class TextUtils
{
    /**
     * Small font used for wrap widths when useSmallFont is set; it has to be assigned before such
     * a wrap runs.
     */
    public static BitmapFont font;
    /**
     * One shared slot, so a second saveClip before restoreClip overwrites the first saved clip.
     */
    private static int clipState[];

    public static void drawText(String s, int x, int y, int anchor)
    {
            drawText(s, x, y, anchor, true);
    }

    public static void drawText(String s, int x, int y, int anchor, boolean useSmallFont)
    {
        Draw.graphics.drawString(s, x, y, anchor);
    }

    // the tag marker is followed by two decimal or six hex digits
    protected static int tagLength(String tag, boolean isDecimal)
    {
        // Example: a one-character marker in hex mode gives 1 + 6 = 7 characters to skip.
        return tag.length() + (isDecimal ? 2 : 6);
    }

    protected static String[] wrapWithTags(String text, String newLine, String tag, boolean isDecimal, int wrapLen, boolean useSmallFont)
    {
        Vector vector = new Vector();
        int textLength = text.length();
        int newLineLength = newLine.length();
        int tagLength = tagLength(tag, isDecimal);
        int newLineIndex = 0;
        int lineStart = 0;
        // Empty text still yields one empty line, so callers always get at least one row.
        if(textLength == 0)
            vector.addElement(text);
        while(newLineIndex < textLength)
        {
            // Each outer pass handles one paragraph, ending at the next marker or the text end;
            // the inner loop cuts it into lines.
            newLineIndex = text.indexOf(newLine, lineStart);
            if(newLineIndex == -1)
                newLineIndex = textLength;
            int tagIndex = text.indexOf(tag, lineStart);
            if(tagIndex == -1)
                tagIndex = textLength;
            boolean lineDone = false;
            while(!lineDone)
            {
                int currentPos = lineStart;
                int lineWidth = 0;
                while(lineWidth < wrapLen && currentPos < newLineIndex)
                {
                    if(currentPos < tagIndex)
                    {
                        lineWidth += charWidth(text.charAt(currentPos), useSmallFont);
                        currentPos++;
                        continue;
                    }
                    // tags take no width, skip over them
                    currentPos += tagLength;
                    tagIndex = text.indexOf(tag, currentPos);
                    if(tagIndex == -1)
                        tagIndex = textLength;
                }
                // Example: wrapLen 100 and 12-pixel characters stop after 9 characters at 108 px,
                // so the line backs off to 8 characters (96 px). A line that reaches exactly
                // wrapLen is kept without backing off.
                if(currentPos == newLineIndex && lineWidth <= wrapLen)
                    lineDone = true;
                else if(lineWidth > wrapLen)
                    currentPos--;
                vector.addElement(text.substring(lineStart, currentPos));
                // Only a finished paragraph skips the marker; a soft break continues from the cut
                // point. A marker at the very end of the text adds no trailing empty line.
                if(lineDone && currentPos < textLength)
                    currentPos += newLineLength;
                lineStart = currentPos;
            }
        }

        String result[] = new String[vector.size()];
        for(int i = 0; i < result.length; i++)
            result[i] = (String)vector.elementAt(i);

        return result;
    }

    public static String[] wrapText(String text, String delimiter, int width, boolean useSmallFont)
    {
        Vector lines = new Vector();
        // A null delimiter falls back to a real newline character.
        if(delimiter == null)
            delimiter = "\n";
        int textLength = text.length();
        int delimLength = delimiter.length();
        int breakIndex = 0;
        int startIndex = 0;
        if(textLength == 0)
            lines.addElement(text);
        while(breakIndex < textLength)
        {
            breakIndex = text.indexOf(delimiter, startIndex);
            if(breakIndex == -1)
                breakIndex = textLength;
            boolean lineDone = false;
            while(!lineDone)
            {
                int lineEnd = startIndex;
                int w;
                // always measured with the regular font
                for(w = 0; w < width && lineEnd < breakIndex; w += charWidth(text.charAt(lineEnd), false), lineEnd++) {}

                // Same cut rule as wrapWithTags: a paragraph ends when its last character fits,
                // otherwise the character that overflowed goes to the next line.
                if(lineEnd == breakIndex && w <= width)
                    lineDone = true;
                else if(w > width)
                    lineEnd--;
                lines.addElement(text.substring(startIndex, lineEnd));
                if(lineDone && lineEnd < textLength)
                    lineEnd += delimLength;
                startIndex = lineEnd;
            }
        }

        String result[] = new String[lines.size()];
        for(int i = 0; i < result.length; i++)
        	{
        	result[i] = (String)lines.elementAt(i);
            }
        return result;
    }

    public static int measureWidth(String text, String tag, boolean isDecimal, boolean useSmallFont, boolean checkTags)
    {
        // Sums the widths of the text between tags, skipping each tag's full length; without a
        // tag, or with checkTags off, the whole string is measured, tags included.
        if(tag != null && checkTags)
        {
            int textLength = text.length();
            int tagLength = tagLength(tag, isDecimal);
            int pos = 0;
            int tagIndex = 0;
            int width = 0;
            while(tagIndex < textLength)
            {
                tagIndex = text.indexOf(tag, pos);
                if(tagIndex == -1)
                    tagIndex = textLength;
                width += Draw.font.stringWidth(text.substring(pos, tagIndex));
                if(tagIndex < textLength)
                    pos = tagIndex + tagLength;
            }
            return width;
        } else
        {
            return Draw.font.stringWidth(text);
        }
    }

    private static int charWidth(char charVal, boolean useSmallFont)
    {
        return useSmallFont ? font.charWidth(charVal) : Draw.font.charWidth(charVal);
    }

    public static void drawScrollBar(int x, int y, int width, int height, int scroll, int visible, int totalItems, int outerColor)
    {
        int scrollWidth = width;
        // Arrow boxes are half the bar width rounded up. Example: width 10 gives 5.
        int boxDim = scrollWidth / 2 + scrollWidth % 2;
        int innerHeight = height - (boxDim << 1) - 2;
        int bodySubtractConstant = 4;
        int scrollBlockHeight = visible * (innerHeight - bodySubtractConstant) / totalItems;
        // Example: height 528 and width 10 give innerHeight 516 and a 512-pixel track; 22 visible
        // of 30 gives a 375-pixel thumb, and scroll 8 gives offset 8 * 137 / 8 = 137, the bottom
        // of the track.
        int scrollBlockOffset = scroll * (innerHeight - bodySubtractConstant - scrollBlockHeight) / (totalItems - visible);
        Draw.graphics.setColor(outerColor);
        int i = 0;
        while(i< boxDim)
        {
            // Each pass draws one row of both arrows, one pixel narrower at each side, forming
            // triangles pointing up at the top and down at the bottom.
            int topLineY = y + (boxDim - 1) - i;
            Draw.graphics.drawLine(x + i, topLineY, (x + scrollWidth) - 1 - i, topLineY);
            int bottomLineY = (y + height) - boxDim + i;
            Draw.graphics.drawLine(x + i, bottomLineY, (x + scrollWidth) - 1 - i, bottomLineY);
            i++;
        }
        // Ids 50 and 56 are the values of Canvas.KEY_NUM2 and KEY_NUM8, the keys that
        // drawLinesWithOptions scrolls on.
        Draw.addTouchArea(50, x, y, scrollWidth, boxDim);
        Draw.addTouchArea(56, x, y + height - boxDim, scrollWidth, boxDim);
        Draw.graphics.drawRect(x, y + boxDim + 1, scrollWidth - 1, innerHeight - 1);
        Draw.graphics.fillRect(x + 2, y + boxDim + 1 + 2 + scrollBlockOffset, scrollWidth - 4, scrollBlockHeight);
    }

    public static void saveClip(Graphics gfx)
    {
        if(clipState == null)
            clipState = new int[4];
        clipState[0] = gfx.getClipX();
        clipState[1] = gfx.getClipY();
        clipState[2] = gfx.getClipWidth();
        clipState[3] = gfx.getClipHeight();
    }

    public static void restoreClip(Graphics gfx)
    {
        // Needs an earlier saveClip, since clipState is created there.
        gfx.setClip(clipState[0], clipState[1], clipState[2], clipState[3]);
    }
}
