/*
 * Holds a block of text as an array of display lines, plus the viewport state that TextPainter
 * reads and changes while drawing: area size, first visible line, pixel scroll offset and the
 * current drawing colour. Text comes in whole through setText or as a packed string table through
 * load, and the wrap methods then re-split it with TextUtils to fit a pixel width. setText and
 * load reset the scroll position and size, while wrapping keeps the scroll position, so callers
 * wrap after loading.
 */
package app.text;

import java.io.DataInputStream;

import app.ui.Draw;

public final class TextModel
{
    /**
     * Current display lines; null until text is set, which getLineCount reports as zero lines.
     */
    private String lines[];
    private int width;
    private int height;
    /**
     * Index of the first shown line for the line-based scroll modes of TextPainter.
     */
    private int topLine;
    /**
     * Pixel shift for TextPainter's pixel scroll mode; kept at zero or below, so lines move up as
     * it decreases.
     */
    private int scrollOffset;
    private int maxRows;
    /**
     * Colour tag marker used by the last wrap; null means the lines carry no tags and are drawn as
     * plain text.
     */
    private String separator;
    private boolean decimal;
    private int color;
    /**
     * Colour that was active before the last setColor, restored when the same colour is set again.
     */
    private int prevColor;
    private int defaultColor;

    public TextModel()
    {
        maxRows = 10;
    }

    public final void setText(String text)
    {
        // A single line holding the whole string, markers included; a later wrap splits it.
        lines = new String[1];
        lines[0] = text;
        scrollOffset = topLine = width = height = 0;
    }

    public final void load(DataInputStream dis)
    {
        try
        {
            // Layout read here: an unsigned short count, one unsigned short length per string, an
            // int byte count, then the UTF-8 bytes of all strings back to back.
            int length = dis.readUnsignedShort();
            // Offsets are the running totals of the lengths.
            int offsets[] = new int[length + 1];
            for(int i = 1; i <= length; i++)
                offsets[i] = dis.readUnsignedShort() + offsets[i - 1];

            byte data[] = new byte[dis.readInt()];
            dis.readFully(data, 0, data.length);
            String text = new String(data, 0, data.length, "UTF-8");
            String strings[] = new String[length];
            for(int i = 0; i < length; i++)
                strings[i] = text.substring(offsets[i], offsets[i + 1]);

            System.gc();
            // Assigned only after every substring is cut, so a read failure leaves the earlier
            // lines in place.
            lines = strings;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // Runs on both success and failure, so the view always restarts at the top.
        scrollOffset = topLine = width = height = 0;
    }

    public final void wrapToSize(int width, int height)
    {
        wrapTo(width, height, true, "\\n", null, false, true);
    }

    public final void wrapTo(int width, int height, boolean fullscreen, String delimiter, String tag, boolean decimal, boolean joinWithMarker)
    {
        this.width = width;
        this.height = height;
        // Wrapping here uses the regular font's widths.
        rewrap(width, false, delimiter, tag, decimal, joinWithMarker);
    }

    public final void wrapToWidth(int width)
    {
        // Unlike wrapTo, this measures with TextUtils' small font and leaves width and height
        // untouched.
        rewrap(width, true, "\\n", null, false, true);
    }

    private void rewrap(int width, boolean useSmallFont, String marker, String tag, boolean decimal, boolean joinWithMarker)
    {
        // Rejoins the current lines with the marker between them, so rewrapping an already wrapped
        // text starts again from its full content, with the earlier soft breaks turned into marker
        // breaks.
        String existing = "";
        for(int i = 0; i < getLineCount(); i++)
        {
            existing = existing + lines[i];
            if(joinWithMarker && i != getLineCount() - 1)
                existing = existing + marker;
        }
        for(int i = 0; i < getLineCount(); i++)
            lines[i] = null;

        lines = null;
        separator = tag;
        this.decimal = decimal;
        if(tag == null)
            lines = TextUtils.wrapText(existing, marker, width, useSmallFont);
        else
            lines = TextUtils.wrapWithTags(existing, marker, tag, decimal, width, useSmallFont);
    }

    public final String getLine(int l)
    {
        // Out-of-range indexes give an empty string instead of throwing, so painters can ask for
        // any row.
        if(l < 0 || l >= getLineCount())
            return "";
        else
            return lines[l];
    }

    public final int getLineCount()
    {
        return lines != null ? lines.length : 0;
    }

    public final void setDefaultSize(int width, int height)
    {
        this.width = 360;
        this.height = 530;
    }

    protected final void resetColor()
    {
        // Also pushes the colour to the shared Graphics, so each draw pass starts from the
        // default.
        color = defaultColor;
        Draw.graphics.setColor(color);
    }

    protected final void setColor(int color)
    {
        // Setting the colour that is already active toggles back. Example: active A, setColor(B)
        // makes B with A saved; setColor(B) again restores A, so one tag value opens and closes a
        // coloured run.
        if(this.color == color)
        {
            this.color = prevColor;
        } else
        {
            prevColor = this.color;
            this.color = color;
        }
        Draw.graphics.setColor(this.color);
    }

    public final boolean isAtEnd(boolean useSmallFont, int margin, boolean allowNegative, int slack)
    {
        // Rows are 24 pixels high. Example: height 530 gives 22 rows; with 30 lines, topLine 8
        // reaches the end.
        int visibleLines = height / 24;
        return topLine + visibleLines >= getLineCount();
    }

    public final void setDefaultColor(int color)
    {
        defaultColor = color;
    }

    protected final int getMaxRows()
    {
        return maxRows;
    }

    public final void setMaxRows(int rows)
    {
        maxRows = rows;
    }

    protected final int getWidth()
    {
        return width;
    }

    protected final int getHeight()
    {
        return height;
    }

    protected final String getSeparator()
    {
        return separator;
    }

    protected final boolean isDecimal()
    {
        return decimal;
    }

    protected final int getTopLine()
    {
        return topLine;
    }

    protected final void setTopLine(int topLine)
    {
        this.topLine = topLine;
    }

    protected final void scrollLines(int lines)
    {
        topLine += lines;
    }

    protected final int getScrollOffset()
    {
        return scrollOffset;
    }

    protected final void setScrollOffset(int scrollOffset)
    {
        this.scrollOffset = scrollOffset;
    }

    protected final void scrollPixels(int pixels)
    {
        scrollOffset += pixels;
    }

    protected final int getDefaultColor()
    {
        return defaultColor;
    }
}
