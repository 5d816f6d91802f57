package lib.mobile.font;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import app.ui.Draw;

/**
 * The small bitmap font of txt slot 0 (TextUtils.font). Data: u16 glyph count N; N == 0 means no
 * glyphs, and the font then measures and draws with the phone's font (Draw.font). Otherwise u8
 * glyph height, N entries {u16 char, u8 width}, then the glyph bitmaps in the same order: height
 * rows of (width + 7) / 8 bytes, 1 bit per pixel, the highest bit leftmost, 1 = ink. A character
 * without a glyph also falls back to the phone's font.
 */
public final class BitmapFont
{
	private char[] chars = new char[0];
	private int[] widths;
	private byte[][] bitmaps;
	private int height;

	public final void load(DataInputStream in) throws IOException
	{
		int count = in.readUnsignedShort();
		if (count == 0)
		{
			return;
		}
		height = in.readUnsignedByte();
		char[] c = new char[count];
		widths = new int[count];
		bitmaps = new byte[count][];
		for (int i = 0; i < count; i++)
		{
			c[i] = in.readChar();
			widths[i] = in.readUnsignedByte();
		}
		for (int i = 0; i < count; i++)
		{
			bitmaps[i] = new byte[height * ((widths[i] + 7) / 8)];
			in.readFully(bitmaps[i]);
		}
		chars = c;
	}

	private int indexOf(char ch)
	{
		for (int i = 0; i < chars.length; i++)
		{
			if (chars[i] == ch)
			{
				return i;
			}
		}
		return -1;
	}

	public final int charWidth(char ch)
	{
		int i = indexOf(ch);
		return i < 0 ? Draw.font.charWidth(ch) : widths[i];
	}

	private int stringWidth(String s)
	{
		int w = 0;
		for (int i = 0; i < s.length(); i++)
		{
			w += charWidth(s.charAt(i));
		}
		return w;
	}

	/** Draws one string at (x, y) with an lcdui anchor (LEFT/HCENTER/RIGHT, TOP/VCENTER/BOTTOM/BASELINE). */
	public final void drawString(Graphics g, String s, int x, int y, int anchor)
	{
		if (chars.length == 0)
		{
			g.drawString(s, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
			return;
		}
		if ((anchor & Graphics.HCENTER) != 0)
		{
			x -= stringWidth(s) / 2;
		}
		else if ((anchor & Graphics.RIGHT) != 0)
		{
			x -= stringWidth(s);
		}
		if ((anchor & Graphics.VCENTER) != 0)
		{
			y -= height / 2;
		}
		else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0)
		{
			y -= height;
		}
		for (int k = 0; k < s.length(); k++)
		{
			char ch = s.charAt(k);
			int i = indexOf(ch);
			if (i < 0)
			{
				g.drawChar(ch, x, y, Graphics.TOP | Graphics.LEFT);
				x += Draw.font.charWidth(ch);
				continue;
			}
			int rowBytes = (widths[i] + 7) / 8;
			for (int row = 0; row < height; row++)
			{
				for (int col = 0; col < widths[i]; col++)
				{
					if ((bitmaps[i][row * rowBytes + (col >> 3)] & (0x80 >> (col & 7))) != 0)
					{
						g.fillRect(x + col, y + row, 1, 1);
					}
				}
			}
			x += widths[i];
		}
	}
}
