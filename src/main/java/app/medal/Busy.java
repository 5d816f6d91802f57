package app.medal;

/**
 * GameScreen's name for the tutorial popup: the same state as Popup.
 */
public final class Busy
{
	public static boolean isActive()
	{
		return Popup.isActive();
	}
}
