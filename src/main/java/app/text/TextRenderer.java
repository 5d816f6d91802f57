/*
 * Draws a TextBlock line by line through TextUtil and, in the same call, handles the keys that
 * scroll it. textScroll picks the mode: 0 draws from the top, 1 scrolls by pixels inside a clip, 2
 * by single lines and 3 by whole pages. The block's firstLine or pixelOffset keeps the position
 * between calls. Lines laid out with a marker are split at each marker, drawn piece by piece and
 * may switch colors; plain lines are drawn whole.
 */
package app.text;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import app.ui.Draw;
import app.Palette;

public final class TextRenderer
{
    /**
     * Draws with the bitmap font and no extra spacing, padding, color tags or scrolling.
     */
    public final void draw(TextBlock block, int tx, int ty, int textAlign)
    {
        drawLines(block, tx, ty, textAlign, true, 0, true, false, 0, null);
    }

    public final void drawLines(TextBlock block, int tx, int ty, int textAlign, boolean fontFlag, int extraSep, boolean noPadding, boolean parseColorTags, int textScroll, TextListener scroller)
    {
        // Rows that fit are the height divided by the row height, rounded down: a height of 100
        // with 12-pixel rows gives 8.
        int lineh = TextUtil.getRowHeight(fontFlag, extraSep);
        int rows = block.getHeight() / lineh;
        int offset = 0;

        // The spare pixels plus extraSep are split between top and bottom; + binds before >>, so
        // (100 - 96 + 0) >> 1 gives an offset of 2.
        if(!noPadding)
            offset = block.getHeight() - lineh * rows + extraSep >> 1;

        int top = offset;

        // Clips to the padded area so partly scrolled lines are cut at its edges; the earlier clip
        // is saved here and restored after the loop.
        if(textScroll == 1)
        {
            TextUtil.saveClip(Draw.graphics);
            Draw.graphics.clipRect(0, ty + top, 240, block.getHeight() - (top << 1));
        }

        block.restoreColor();

        for(int i = 0; i < block.getLineCount(); i++)
        {
            boolean visible = false;
            int toffset = 0;

            if(block.getSeparator() != null)
            {
                // Mode 0 draws from the block's top and stops after firstLine + rows lines.
                if(textScroll == 0)
                    visible = i < block.getFirstLine() + rows;

                else if(textScroll == 1)
                {
                    // Keeps only lines that start above the lower padded edge and end below the
                    // block's top, and shifts each drawn line by pixelOffset.
                    if(ty + top + block.getPixelOffset() + lineh * i < ty + block.getHeight() - top && block.getPixelOffset() + lineh * i + lineh - extraSep > 0)
                    {
                        visible = true;
                        top = offset + block.getPixelOffset();
                    }

                } else if(textScroll == 2)
                {
                    if(i >= block.getFirstLine() && i < block.getFirstLine() + rows)
                    {
                        visible = true;
                        // Pulls the text up by firstLine rows, so line firstLine lands on the
                        // first row.
                        top = offset - lineh * block.getFirstLine();
                    }

                } else if(textScroll == 3)
                {
                    if(i >= block.getFirstLine() && i < block.getFirstLine() + rows)
                    {
                        visible = true;
                        top = offset - lineh * block.getFirstLine();
                    }
                }

                if(visible)
                {
                    int lineW = TextUtil.measureText(block.getLine(i), block.getSeparator(), block.isDecimal(), fontFlag, parseColorTags);
                    // textAlign 17 is Graphics TOP|HCENTER and 24 is TOP|RIGHT, so the line starts
                    // half or all of its width left of tx; other values draw it from tx. Markers
                    // add no width only when parseColorTags is set.
                    toffset = textAlign == 17 ? -(lineW >> 1) : (textAlign == 24 ? -lineW : 0);
                }

                int start = 0;
                int pLen = block.getLine(i).length();
                int sepLength = TextUtil.getPaddedLength(block.getSeparator(), block.isDecimal());
                int j;

                // Each pass draws the text up to the next marker, then skips the marker and its
                // code (its length plus 2 or 6 chars) to start the next piece.
                for(j = 0; j < pLen;)
                {
                    if((j = block.getLine(i).indexOf(block.getSeparator(), start)) == -1)
                        j = pLen;

                    if(visible)
                        TextUtil.drawString(block.getLine(i).substring(start, j), tx + toffset, ty + top + lineh * i, Graphics.TOP | Graphics.LEFT, fontFlag);

                    if(j < pLen)
                    {
                        // Each piece is drawn with a left anchor, so the next one starts where
                        // this one ends.
                        if(visible)
                            toffset += TextUtil.stringWidth(block.getLine(i).substring(start, j), fontFlag);

                        start = j + sepLength;

                        // Colors toggle even on lines that are not drawn, so the color state is
                        // right when a later visible line comes up.
                        if(parseColorTags)
                        {
                            String lineString = block.getLine(i).substring(j, start);
                            String custom = block.getSeparator();
                            boolean indexed = block.isDecimal();
                            String sub = lineString.substring(custom.length());
                            // An indexed code outside the palette toggles to -1.
                            int index;

                            // marker code is either a palette index or a hex color
                            block.toggleColor(!indexed ? Integer.parseInt(sub, 16)
                                    : (index = Integer.parseInt(sub)) >= 0 && index < Palette.colors.length ? Palette.colors[index]
                                    : -1);
                        }
                    }
                }

            } else
            {
                // Plain lines use the same visibility rules; continue skips the lines outside the
                // view.
                if(textScroll == 0)
                {
                    if(i >= block.getFirstLine() + rows)
                        continue;
                } else
                {
                    if(textScroll == 1)
                    {
                        if(ty + top + block.getPixelOffset() + lineh * i >= ty + block.getHeight() - top || block.getPixelOffset() + lineh * i + lineh - extraSep <= 0)
                            continue;

                        top = offset + block.getPixelOffset();

                    } else if(textScroll == 2)
                    {
                        if(i < block.getFirstLine() || i >= block.getFirstLine() + rows)
                            continue;

                        top = offset - lineh * block.getFirstLine();

                    } else if(textScroll == 3)
                    {
                        if(i < block.getFirstLine() || i >= block.getFirstLine() + rows)
                            continue;

                        top = offset - lineh * block.getFirstLine();
                    }
                }

                int cLen = TextUtil.measureText(block.getLine(i), block.getSeparator(), block.isDecimal(), fontFlag, parseColorTags);
                int tOff = textAlign == 17 ? -(cLen >> 1) : (textAlign == 24 ? -cLen : 0);

                TextUtil.drawString(block.getLine(i), tx + tOff, ty + top + lineh * i, Graphics.TOP | Graphics.LEFT, fontFlag);
            }
        }

        if(textScroll == 1)
            TextUtil.restoreClip(Draw.graphics);

        // The scroll bar and keys only apply when there are more lines than rows and a scrolling
        // mode is set.
        if(block.getLineCount() > rows && textScroll != 0)
        {
            // A non-null scroller only suppresses the built-in bar; keys are still handled.
            if(scroller == null)
            {
                if(textScroll == 1)
                {
                    // The bar sits at the block's right edge, found by undoing the alignment
                    // shift. Here the position and both sizes are pixels: distance scrolled,
                    // visible height and content height.
                    TextUtil.drawScrollBar(tx + (textAlign == 17 ? -(block.getWidth() >> 1) : (textAlign == 24 ? -block.getWidth() : 0)) + block.getWidth(), ty + offset, block.getScrollBarWidth(), block.getHeight() - (offset << 1), Math.abs(block.getPixelOffset()), block.getHeight() - (offset << 1), block.getLineCount() * lineh, block.getDefaultColor());

                } else if(textScroll == 2)
                {
                    TextUtil.drawScrollBar(tx + (textAlign == 17 ? -(block.getWidth() >> 1) : (textAlign == 24 ? -block.getWidth() : 0)) + block.getWidth(), ty + offset, block.getScrollBarWidth(), block.getHeight() - (offset << 1), block.getFirstLine(), rows, block.getLineCount(), block.getDefaultColor());

                } else if(textScroll == 3)
                {
                    // Rounds the total up to whole pages: 20 lines with 8 rows counts as 24.
                    TextUtil.drawScrollBar(tx + (textAlign == 17 ? -(block.getWidth() >> 1) : (textAlign == 24 ? -block.getWidth() : 0)) + block.getWidth(), ty + offset, block.getScrollBarWidth(), block.getHeight() - (offset << 1), block.getFirstLine(), rows, (block.getLineCount() / rows + (block.getLineCount() % rows > 0 ? 1 : 0)) * rows, block.getDefaultColor());
                }
                
            }

            // Uses Draw.keyHeld once Draw.idle exceeds 5, else Draw.keyCode; each drawLines call
            // applies the key once.
            int key = Draw.idle > 5 ? Draw.keyHeld : Draw.keyCode;

            switch(key)
            {
                // -2 and KEY_NUM8 move forward through the text.
                case -2:
                case Canvas.KEY_NUM8:
                    if(textScroll == 1)
                    {
                        // Stops at visible height minus content height: with 96 visible pixels and
                        // 20 lines of 12, the offset stops at -144.
                        block.scrollPixels(-15);

                        if(block.getPixelOffset() < block.getHeight() - (offset << 1) - block.getLineCount() * lineh)
                            block.setPixelOffset(block.getHeight() - (offset << 1) - block.getLineCount() * lineh);

                    } else if(textScroll == 2)
                    {
                        block.scrollLines(1);

                        // Clamped so firstLine never passes lineCount - rows and the view stays
                        // full.
                        if(block.getFirstLine() + rows >= block.getLineCount())
                            block.setFirstLine(block.getLineCount() - rows);

                    } else if(textScroll == 3)
                    {
                        // Jumps a page and steps back if that passes the end: with 20 lines and 8
                        // rows it goes 0, 8, 16, and 24 falls back to 16.
                        block.scrollLines(rows);

                        if(block.getFirstLine() >= block.getLineCount())
                            block.scrollLines(-rows);
                    }

                    break;

                case -1:
                case Canvas.KEY_NUM2:
                    if(textScroll == 1)
                    {
                        block.scrollPixels(15);

                        if(block.getPixelOffset() > 0)
                            block.setPixelOffset(0);

                    } else if(textScroll == 2)
                    {
                        block.scrollLines(-1);

                        if(block.getFirstLine() < 0)
                            block.setFirstLine(0);

                    } else if(textScroll == 3)
                    {
                        block.scrollLines(-rows);

                        if(block.getFirstLine() < 0)
                            block.setFirstLine(0);
                    }
                    break;
            }
        }
    }
}
