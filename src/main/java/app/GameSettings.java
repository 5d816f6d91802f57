/*
 * Holds global constant and mutable flags, and takes the app code, version and name from
 * PlayerData at class initialization.
 */
package app;

import st.moregame.PlayerData;

public final class GameSettings
{
	public static final boolean debugMode = false;
	public static boolean soundEnabled = false; // default false
	
	public static String appCode = PlayerData.appCode;
	public static String appVersion = PlayerData.appVersion;
	public static String appName = PlayerData.appName;
}
