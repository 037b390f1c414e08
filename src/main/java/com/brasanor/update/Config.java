package com.brasanor.update;

/** The app's versionCode (set by MainActivity) and the server's (set by AboutFragment). */
public class Config {
	public static int localVersion = 0;
	public static int serverVersion = 0;
}
