/*
 * Writes to Android's Log only while Util.ENABLE_DEBUG is set; the three-argument e also prints
 * the exception's stack trace to standard error.
 */
package com.lordeLio.inSave.Util;

import android.util.Log;

public class Debug {
	
	public static void i(String tag,String message) {
		if(Util.ENABLE_DEBUG) {
			Log.i(tag, message);
		}
	}
	
	public static void e(String tag, String message) {
		if(Util.ENABLE_DEBUG) {
			Log.e(tag, message);
		}
	}
	
	public static void e(String tag, String message, Exception e) {
		if(Util.ENABLE_DEBUG)
		{
			Log.e(tag, message);
			e.printStackTrace();
		}
	}
}
