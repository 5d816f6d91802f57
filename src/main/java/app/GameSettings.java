package app;

import app.net.PromoText;

public final class GameSettings
{
	public static final boolean debugMode = false;
	public static boolean soundEnabled = false; // default false
	
	public static String primaryText = PromoText.appCode;
	public static String secondaryText = PromoText.appVersion;
	public static String tertiaryText = PromoText.appName;
}
