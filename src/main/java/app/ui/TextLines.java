/*
 * Holds a table of strings loaded from one binary block, plus static helpers that split a string
 * on a separator and compute pixel-width line breaks with Draw.font.
 */
package app.ui;

import java.io.DataInputStream;
import java.util.Vector;

public final class TextLines
{
	public int lineCount;
	private String[] lines;
	
	public final void load(DataInputStream in)
	{
		try
		{
			lineCount = in.readUnsignedShort();
			int[] index = new int[lineCount + 1];
			// The stream gives each line's length in chars; summing turns index into start
			// offsets: lengths 3 and 5 give 0, 3, 8.
			for (int i = 1; i <= lineCount; i++)
			{
				index[i] = in.readUnsignedShort() + index[i-1];
			}
			
			int length = in.readInt();
			byte[] buffer = new byte[length];
			in.readFully(buffer, 0, length);
			
			String allText = new String(buffer, 0, length, "UTF-8");
			lines = new String[lineCount];
			for (int i = 0; i < lineCount; i++)
			{
				// Offsets count chars of the decoded text, not bytes.
				lines[i] = allText.substring(index[i], index[i+1]);
			}
			System.gc();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// After a failure getLine returns "" for every index.
			lineCount = 0;
		}
	}
	
	public static String[] split(String str, String separator)
	{
		Vector vct = new Vector();
		if (separator == null)
		{
			separator = "\n";
		}
		int start = 0;
		int index = 0;
		int strLen = str.length();
		int sepLen = separator.length();
		if (strLen == 0)
		{
			// An empty input yields one empty element.
			vct.addElement(str);
		}
		while (index < strLen)
		{
			index = str.indexOf(separator, start);
			if (index == -1)
			{
				index = strLen;
			}
			vct.addElement(str.substring(start, index));
			start = index + sepLen;
		}
		String[] arr = new String[vct.size()];
		for (int i = 0; i < arr.length; i++)
		{
			arr[i] = (String) vct.elementAt(i);
		}
		return arr;
	}
	
	public final String getLine(int i)
	{
		if (i >= 0 && i < lineCount)
		{
			return lines[i];	
		}
		return "";
	}
	
	private static String punctuation = ".,;。，；？！?!、)]}>）'`”";
	
	public static byte[] breakLines(String text, int maxWidth, int offset)
	{
		int length = text.length();
		// breaks[0] holds the line count and breaks[1..] each line's char count, stored as bytes.
		byte[] breaks = new byte[length/6 + 2];
		
		int end = length;
		int start = 0;
		int index = 0;
		int inc = 6;
		while (true)
		{
			if (end > start + inc)
			{
				int cw = Draw.font.substringWidth(text, start, inc + 1);
				if (cw > maxWidth)
				{
					// Once inc + 1 chars are too wide the line ends after inc chars, and a
					// punctuation mark that follows is pulled onto it.
					if (start + inc < end && punctuation.indexOf(text.charAt(start + inc)) >= 0)
					{
						inc++;
					}
					index += 1;
					breaks[index] = (byte)inc;
					start += inc;
					inc = 6;
				}
				else
				{
					inc++;
				}
			}
			else
			{
				break;
			}
		}
		if (end - start != 0)
		{
			index += 1;
			breaks[index] = (byte)(end - start);
		}
		breaks[0] = (byte)index;
		return breaks;
	}
}
