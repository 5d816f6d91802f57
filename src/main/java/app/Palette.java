/*
 * Holds a null text constant and two 24-bit RGB colour values.
 */
package app;

public final class Palette
{
	public static final String emptyText = null;
	
	public static final int[] colors = new int[] {0xFF0000, 0x00FF00};
}
