package app;

public final class GameColors
{
	public static final String emptyText = null;
	
	public static final int[] teamColors = new int[] {0xFF0000, 0x00FF00};
}
