package jp.gr.java_conf.appdev.tools;

import android.content.Context;
import android.widget.Toast;

/**
 * Resource strings, toasts and string copies.
 */
public class Tools {

	/**
	 * Returns null when there is no context or no such resource.
	 */
	public static String getResString(int id, Context context)
	{
		String str = null;
		if (context != null) {
			try {
				str = context.getString(id);
			} catch (Exception e) {
				str = null;
			}
		}
		return str;
	}

	public static void showToast(int id, Context context)
	{
		showToast(getResString(id, context), context);
	}

	public static void showToast(String msg, Context context)
	{
		if ((context != null) && (msg != null)) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A copy of the string; null stays null.
	 */
	public static String copyStr(String str)
	{
		return (str == null) ? null : new String(str);
	}
}
