/*
 * Draws a TextModel's lines onto the shared Graphics in 24-pixel rows and, for the scrolling
 * modes, draws a scroll bar and applies key presses to the model's scroll state. The scroll type
 * picks the behaviour: 0 draws from the first line with no scrolling, 1 scrolls by pixels inside a
 * clip, 2 scrolls one line at a time, and 3 scrolls by pages. When the model has a tag marker,
 * each line is drawn in segments between tags, and the tags can switch the colour through the
 * model as the segments are drawn.
 */
package app.text;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import app.ui.Draw;
import app.Palette;

public final class TextPainter
{
	public final void drawLines(TextModel textModel, int x, int y, int anchor)
	{
		// Plain top-aligned drawing with scroll type 0, so no scroll bar or key handling.
		drawLinesWithOptions(textModel, x, y, anchor, true, 0, true, false, 0, null);
	}
	
	public final void drawLinesWithOptions(TextModel textModel, int x, int y, int anchor, boolean useSmallFont, int margin, boolean topAlign, boolean parseColorTags, int scrollType, TextListener scroller)
	{
		int visibleCount = textModel.getHeight() / 24;
		// When not top-aligned, the spare pixels below the last full row are split above and
		// below. Example: height 530 and margin 0 give 22 rows (528 px) and yOffset (2 + 0) >> 1 =
		// 1.
		int yOffset = topAlign ? 0 : (textModel.getHeight()- visibleCount* 24 + margin)>>1;
		int lineOffset = yOffset;

		if(scrollType == 1)
		{
			Graphics g = Draw.graphics;
			// The clip spans the area minus the equal gaps above and below, so pixel-scrolled rows
			// are cut at those edges; the clip is saved first and restored after the loop.
			int h = textModel.getHeight() - (yOffset <<1);
			int w = 360;
			TextUtils.saveClip(g);
			g.clipRect( 0, y + yOffset, w, h);
		}

		// The colour starts from the model default on each pass, because colour tags toggle it as
		// they are met.
		textModel.resetColor();

		int xOffset;

		// Lines outside the view still go through the segment loop below, so colour tags in
		// earlier lines keep the colour state in step; only drawing and measuring are skipped for
		// them.
		for(int i = 0; i < textModel.getLineCount(); i++)
		{
			xOffset = 0;
			if(textModel.getSeparator()!=null)
			{
				boolean visible = false;

				if(scrollType == 0)
				{
					if (i < textModel.getTopLine() + visibleCount){
						visible = true;
					}
				}
				else if(scrollType == 1)
				{
					// A line is hidden when its top lands at or below the bottom of the clip, or
					// when its bottom, less the margin, sits at or above the top.
					if( y + yOffset + textModel.getScrollOffset()+ i* 24 >= y+textModel.getHeight() - yOffset
						||
						(textModel.getScrollOffset() + i * 24 + 24 - margin<=0)  ){} else{ visible = true; lineOffset = yOffset + textModel.getScrollOffset();}
				}
				else if(scrollType == 2)
				{
					 if (i >= textModel.getTopLine() && i < textModel.getTopLine() + visibleCount) { visible = true; lineOffset = yOffset - (24* (textModel.getTopLine()));}
				}
				else if(scrollType == 3)
				{
					 if (i >= textModel.getTopLine() && i < textModel.getTopLine() + visibleCount) { visible = true; lineOffset = yOffset - (24) * (textModel.getTopLine());}
				}

				int lineWidth = visible ? TextUtils.measureWidth(textModel.getLine(i), textModel.getSeparator(), textModel.isDecimal(), useSmallFont, parseColorTags) : 0;
				// Anchor 17 is Graphics.HCENTER | TOP and 24 is RIGHT | TOP; the line is shifted
				// left by half or all of its width and then drawn left-anchored.
				xOffset = (anchor == 17) ? -(lineWidth >> 1) : ((anchor == 24) ? -lineWidth : 0);

				int length = textModel.getLine(i).length();
				int tagLength = TextUtils.tagLength(textModel.getSeparator(), textModel.isDecimal());
				int start = 0;
				int end = 0;

				while(end < length)
				{
					// Each pass draws the text up to the next tag, advances x by that text's
					// width, then steps past the whole tag (marker plus digits).
					end = textModel.getLine(i).indexOf(textModel.getSeparator(), start);
					if(end == -1)
						end = length;

					if(visible)
						TextUtils.drawText(textModel.getLine(i).substring(start, end), x+xOffset, y+lineOffset+i*24, Graphics.TOP | Graphics.LEFT, useSmallFont);

					if(end < length)
					{
						if(visible)
						{
							String substring = textModel.getLine(i).substring(start, end);
							xOffset+= Draw.font.stringWidth(substring);
						}

						start = end + tagLength;

						if(parseColorTags)
						{
							String tag = textModel.getLine(i).substring(end, start);
							String sep = textModel.getSeparator();
							boolean isDecimal = textModel.isDecimal();
							String colorStr = tag.substring(sep.length());
							// Decimal tags index the Palette, and values outside it fall back to
							// white; hex tags are used as the RGB value itself.
							int color = !isDecimal ? Integer.parseInt(colorStr, 16) : Integer.parseInt(colorStr);

							if(isDecimal)
							{
								if(color >= 0 && color < Palette.colors.length)
									color = Palette.colors[color];
								else
									color = 0xFFFFFFFF;
							}

							// Toggles through TextModel.setColor, so repeating the active colour
							// switches back to the previous one.
							textModel.setColor(color);
						}
					}
				}
			}
			else
			{
				// Same visibility rules as the tagged branch, but hidden lines are skipped
				// outright because there is no colour state to follow.
				if(scrollType == 0)
				{
					if (i >= textModel.getTopLine() + visibleCount)
						continue;
				}
				else if(scrollType == 1)
				{
					if( y + yOffset + textModel.getScrollOffset()+ i* 24 >= y+textModel.getHeight() - yOffset
							||
							(textModel.getScrollOffset() + i * 24 + 24 - margin<=0)  )
						continue;
					lineOffset = yOffset + textModel.getScrollOffset();
				}
				else if(scrollType == 2)
				{
					 if (i < textModel.getTopLine() || i >= textModel.getTopLine() + visibleCount)
						 continue;
					 lineOffset = yOffset - (24* (textModel.getTopLine()));
				}
				else if(scrollType == 3)
				{
					 if (i < textModel.getTopLine() || i >= textModel.getTopLine() + visibleCount)
						 continue;
					 lineOffset = yOffset - (24) * (textModel.getTopLine());
				}

				int lineWidth = TextUtils.measureWidth(textModel.getLine(i), textModel.getSeparator(), textModel.isDecimal(), useSmallFont, parseColorTags);
				xOffset = (anchor== 17) ? -(lineWidth >> 1) : ((anchor == 24) ? -lineWidth : 0);

				TextUtils.drawText(textModel.getLine(i), x+xOffset, y + lineOffset +i*24, Graphics.TOP | Graphics.LEFT, useSmallFont);
			}

		}

			if(scrollType==1)
			{
				TextUtils.restoreClip(Draw.graphics);
			}

		// Scrolling needs more lines than fit. Returning here also keeps drawScrollBar from
		// dividing by a zero or negative range in the line-based modes.
		if(textModel.getLineCount() <= visibleCount || scrollType == 0)
			return;

		if(scroller == null)
		{
			if(scrollType == 1)
			{
				// The bar sits at the right edge of the text box: the box's left edge follows from
				// the anchor, plus the model width. getMaxRows() is passed as the bar width. In
				// pixel mode the range is the total text height in pixels against the clipped view
				// height.
				TextUtils.drawScrollBar(x + ((anchor == 17) ? -(textModel.getWidth() >> 1) : (anchor == 24 ? -textModel.getWidth() : 0)) + textModel.getWidth(), y+ yOffset, textModel.getMaxRows(), textModel.getHeight()-(yOffset<<1), Math.abs(textModel.getScrollOffset()), (textModel.getHeight()-(yOffset<<1)), textModel.getLineCount() * 24, textModel.getDefaultColor());
			}
			else if(scrollType == 2)
			{
				TextUtils.drawScrollBar(x + ((anchor == 17) ? -(textModel.getWidth() >> 1) : (anchor == 24 ? -textModel.getWidth() : 0)) + textModel.getWidth(), y+ yOffset, textModel.getMaxRows(), textModel.getHeight()-(yOffset<<1), textModel.getTopLine(), visibleCount, textModel.getLineCount(), textModel.getDefaultColor());
			}
			else if(scrollType == 3)
			{
				// Pages round the line count up to whole pages. Example: 25 lines with 10 visible
				// give 3 * 10 = 30.
				TextUtils.drawScrollBar(x + ((anchor == 17) ? -(textModel.getWidth() >> 1) : (anchor == 24 ? -textModel.getWidth() : 0)) + textModel.getWidth(), y+ yOffset, textModel.getMaxRows(), textModel.getHeight()-(yOffset<<1), textModel.getTopLine(), visibleCount, (textModel.getLineCount() / visibleCount + (textModel.getLineCount() % visibleCount > 0 ? 1 : 0)) * visibleCount, textModel.getDefaultColor());
			}
		}

		// After the idle count passes 5 the held key is read, otherwise the last pressed key.
		switch(Draw.idle > 5 ? Draw.keyHeld : Draw.keyCode)
		{
			case -1:
            case Canvas.KEY_NUM2:
				if(scrollType == 1){
					// The offset rises toward zero by 15 pixels per frame and is clamped at 0, the
					// top of the text.
					textModel.scrollPixels(15);
					if(textModel.getScrollOffset() > 0)
						textModel.setScrollOffset(0);
				}
				else if(scrollType == 2){
					textModel.scrollLines(-1);
					if(textModel.getTopLine() < 0){
						textModel.setTopLine(0);
					}
				}
				else if(scrollType == 3){
					textModel.scrollLines(-visibleCount);
					if(textModel.getTopLine() < 0)
						textModel.setTopLine(0);
				}
			break;

			case -2:
            case Canvas.KEY_NUM8:
				if(scrollType == 1){
					textModel.scrollPixels(-15);
					// The lowest offset puts the last line at the bottom of the clip. Example:
					// view 528 px and 30 lines (720 px) give a floor of -192.
					if(textModel.getScrollOffset() < textModel.getHeight() - (yOffset<<1) - textModel.getLineCount()*24)
						textModel.setScrollOffset(textModel.getHeight() -(yOffset<<1) - textModel.getLineCount()*24);
				}
				else if(scrollType == 2){
					textModel.scrollLines(1);
					if(textModel.getTopLine() + visibleCount >= textModel.getLineCount()){
						// Clamping here keeps the last page full instead of scrolling past the
						// end.
						textModel.setTopLine(textModel.getLineCount() - visibleCount);
					}
				}
				else if(scrollType == 3){
					textModel.scrollLines(visibleCount);
					// A page step that starts past the last line is undone, so the final page may
					// show fewer lines.
					if(textModel.getTopLine() >= textModel.getLineCount())
						textModel.scrollLines(-visibleCount);
				}
			break;
		}

	}
}
