/*
 * Integer geometry helpers: a bounded append to an int history array, rectangle overlap, a degree
 * bearing looked up in Draw's tangent table, and a distance using Draw's integer square root.
 */
package app;

import app.ui.Draw;

public final class MathUtil
{
	public static int[] buffer;
	
	/**
	 * Returns a new array ending in val, dropping the oldest entries to stay within max; for
	 * example src {1,2,3}, max 3, val 4 gives {2,3,4}.
	 */
	public static int[] pushBounded(int[] src, int val, int max)
	{
		if(max < 1)
		{
			return null;
		}
		if(src == null)
		{
			buffer = new int[1];
			buffer[0] = val;
		}
		else
		{
			int oldLen = src.length;
			int newLen = ((oldLen + 1) > max) ? max : (oldLen + 1);
			buffer = new int[newLen];
			int offset = newLen - 1;
			if(offset > oldLen - 1)
			{
				offset--;
			}
			for(int i = newLen - 2; i >= 0; i--)
			{
				buffer[i] = src[offset];
				offset--;
			}
			buffer[buffer.length - 1] = val;
		}
		return buffer;
	}
	
	public static boolean rectsOverlap(int x1, int y1, int w1, int h1, 
			int x2, int y2, int w2, int h2)
	{
		// Strict comparisons make rectangles that only share an edge count as overlapping.
		if(x1 + w1 < x2 || x2 + w2 < x1 || y1 + h1 < y2 || y2 + h2 < y1)
		{
			return false;
		}
		return true;
	}
	
	public static int angleOf(int cx, int cy, int tx, int ty)
	{
		int quadrant;
		if(ty < cy)
		{
			if(tx < cx)
			{
				quadrant = 2;
			}
			else
			{
				quadrant = 3;
			}
		}
		else if(tx < cx)
		{
			quadrant = 1;
		}
		else
		{
			quadrant = 0;
		}
		// Vertical cases return early, which also keeps the slope division below from dividing by
		// zero.
		if(tx == cx)
		{
			if(ty > cy)
			{
				return 90;
			}
			if(cy > ty)
			{
				return 270;
			}
			return 0;
		}
		// slope in 10-bit fixed point, matched against the tangent table
		int slope = ((ty - cy) << 10) / (tx - cx);
		for(int i = 0; i < Draw.tanTable.length - 1; i++)
		{
			if(Math.abs(slope) >= Draw.tanTable[i] && Math.abs(slope) 
				<= Draw.tanTable[i + 1])
			{
				switch(quadrant)
				{
				case 0:
					return i;
				case 1:
					return 180 - i;
				case 2:
					return 180 + i;
				case 3:
					return 360 - i;
				}
			}
		}
		return 0;
	}
	
	public static int distance(int x1, int y1, int x2, int y2)
	{
		return (int) Draw.sqrtInt(Math.abs((x1 - x2) * (x1 - x2) 
			+ (y1 - y2) * (y1 - y2)));
	}
}
