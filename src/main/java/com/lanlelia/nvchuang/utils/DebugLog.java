/*
 * Logging helpers that write "tip : content" at error level under the tag "llh"; debug and trace
 * print only when debugEnabled is set, and logIf prints only when its own flag is true.
 */
package com.lanlelia.nvchuang.utils;

import android.util.Log;

public class DebugLog {
	static String tag = "llh";
	static boolean debugEnabled = false;
	
	public static void debug(String tip, String content){
		if(debugEnabled){
			Log.e(tag, tip + " : " + content);
		}
	}

	public static void trace(String tip, String content){
		if(debugEnabled){
			Log.e(tag, tip + " : " + content);
		}
	}

	public static void logIf(boolean b, String tip, String content){
		if(b){
			Log.e(tag, tip + " : " + content);
		}
	}}
