package jp.gr.java_conf.appdev.tools;

import android.util.Log;

/**
 * Debug output to the log.
 */
public class ToolDbg {

	private static final String TAG = "appdev";

	public static void logout(String str)
	{
		Log.d(TAG, (str != null) ? str : "null");
	}
}
