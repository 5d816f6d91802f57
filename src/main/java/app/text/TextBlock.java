/*
 * Holds a block of text as an array of lines, plus the layout size, scroll position and color
 * state that TextRenderer reads while it draws the block. Text comes in through setText or
 * readLines, and layout, setBounds or setWidth then join it and rewrap it through TextUtil to fit
 * a width. TextRenderer's key handling moves firstLine and pixelOffset, and the color fields let
 * color markers inside a line switch a color on and off.
 */
package app.text;

import java.io.DataInputStream;

import app.ui.Draw;

public final class TextBlock
{
    private String 
    [] lines;

    /**
     * lw and lh are the layout size in pixels; firstLine and pixelOffset hold the line and pixel
     * scroll positions; color, prevColor and defaultColor back the marker color toggling.
     */
    private int 
    lw,
    lh,

    firstLine,
    pixelOffset,
    scrollBarWidth,

    color,
    prevColor,
    defaultColor;

    /**
     * Color marker given to the last layout, or null when lines are plain; the renderer splits
     * lines on it.
     */
    private String 
    separator;

    private boolean 
    decimal;

    public TextBlock()
    {
        scrollBarWidth = 10;
    }

    public final void setText(String text)
    {
        // Replaces all text with one unwrapped line and sets lh to zero, so the block needs a
        // layout call before it has any rows to draw.
        lines = new String[1];
        lines[0] = text;
        firstLine = 0;
        pixelOffset = 0;
        lw = 0;
        lh = 0;
    }

    public final void readLines(DataInputStream dis)
    {
        try
        {
            // Stream layout: an unsigned short line count, one unsigned short length per line, an
            // int byte count, then the UTF-8 text of all lines back to back.
            int lineCount = dis.readUnsignedShort();
            // Prefix sums give each line's start: lengths 3 and 4 give starts 0, 3 and 7. Lengths
            // count decoded chars, not bytes.
            int[] lineStarts = new int[lineCount + 1];
            for(int i = 1; i <= lineCount; i++)
                lineStarts[i] = lineStarts[i - 1] + dis.readUnsignedShort();

            byte[] os = new byte[dis.readInt()];
            dis.readFully(os, 0, os.length);

            String lineStr = new String(os, 0, os.length, "UTF-8");

            String[] res =  new String[lineCount];
            
            for(int i = 0; i < lineCount; i++)
                res[i] = lineStr.substring(lineStarts[i], lineStarts[i + 1]);

            System.gc();

            // Assigned only after every line is cut, so an exception anywhere above leaves the
            // previous lines in place.
            lines = res;
            
        } catch(Exception e)
        {
            e.printStackTrace();
        }

        firstLine = 0;
        pixelOffset = 0;
        lw = 0;
        lh = 0;
    }

    public final void setBounds(int width, int height)
    {
        // The same two-char backslash-n sequence joins the current lines and splits them again, so
        // existing breaks survive the rewrap; no marker is used.
        layout(width, height, true, "\\n", null, false, true);
    }

    public final void layout(int width, int height, boolean fontFlag, String separator, String separator2, boolean decimal, boolean rebuild)
    {
        lw = width;
        lh = height;
        reflow(lw, fontFlag, separator, separator2, decimal, rebuild);
    }

    public final void setWidth(int width)
    {
        // The new width is not stored in lw, so getWidth keeps the earlier value.
        reflow(width, true, "\\n", null, false, true);
    }

    private void reflow(int width, boolean fontFlag, String separator, String separator2, boolean decimal, boolean rebuild)
    {
        // With rebuild the lines are rejoined with the separator so breaks come back. Without it
        // they run together, and only the width decides the breaks.
        String textString = "";
        
        for(int i = 0; i < getLineCount(); i++)
        {
            textString = textString + lines[i];
            
            if(rebuild && i != getLineCount() - 1)
                textString += separator;
        }
        
        for(int i = 0; i < getLineCount(); i++)
            lines[i] = null;

        lines = null;
        this.decimal = decimal;
        this.separator = separator2;

        if(separator2 == null)
            lines = TextUtil.wrapText(textString, separator, width, fontFlag);

        else
            lines = TextUtil.wrapTextWithMarker(textString, separator, separator2, decimal, width, fontFlag);
    }

    public final String getLine(int i)
    {
        if(i >= 0 && i < getLineCount())
            return lines[i];

        return "";
    }

    public final int getLineCount()
    {
        if(lines == null)
            return 0;

        return lines.length;
    }

    public final void setDefaultSize(int width, int height)
    {
        lw = 240;
        lh = 210;
    }

    /**
     * Passing the active color again switches back to the one before it, so a pair of equal
     * markers opens and closes a span; only one earlier color is remembered.
     */
    protected final void toggleColor(int color)
    {
        if(this.color == color)
            this.color = prevColor;

        else
        {
            prevColor = this.color;
            this.color = color;
        }

        Draw.graphics.setColor(this.color);
    }

    protected final void restoreColor()
    {
        // Called at the start of each draw, so every frame starts from the default color.
        color = defaultColor;
        Draw.graphics.setColor(color);
    }

    public final boolean isLastPage(boolean fontFlag, int extraSep, boolean parseColorTags, int markerOffset)
    {
        int lineh = TextUtil.getRowHeight(true, 0);
        int rows = lh / lineh;

        if(firstLine + rows >= getLineCount())
            return true;

        return false;
    }

    public final void setDefaultColor(int color)
    {
        defaultColor = color;
    }

    protected final int getScrollBarWidth()
    {
        return scrollBarWidth;
    }

    public final void setScrollBarWidth(int scrollBarWidth)
    {
        this.scrollBarWidth = scrollBarWidth;
    }

    protected final int getWidth()
    {
        return lw;
    }

    protected final int getHeight()
    {
        return lh;
    }

    protected final String getSeparator()
    {
        return separator;
    }

    protected final boolean isDecimal()
    {
        return decimal;
    }

    protected final int getFirstLine()
    {
        return firstLine;
    }

    protected final void setFirstLine(int firstLine)
    {
        this.firstLine = firstLine;
    }

    protected final void scrollLines(int lines)
    {
        firstLine += lines;
    }

    protected final int getPixelOffset()
    {
        return pixelOffset;
    }

    protected final void setPixelOffset(int pixelOffset)
    {
        this.pixelOffset = pixelOffset;
    }

    protected final void scrollPixels(int pixels)
    {
        pixelOffset += pixels;
    }

    protected final int getDefaultColor()
    {
        return defaultColor;
    }
}
