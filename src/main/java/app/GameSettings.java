package app;

import st.moregame.PlayerData;

public final class GameSettings
{
	public static final boolean debugMode = false;
	public static boolean soundEnabled = false; // default false
	
	public static String primaryText = PlayerData.appCode;
	public static String secondaryText = PlayerData.appVersion;
	public static String tertiaryText = PlayerData.appName;
}
