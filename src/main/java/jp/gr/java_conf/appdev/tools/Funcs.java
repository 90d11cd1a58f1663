package jp.gr.java_conf.appdev.tools;

/**
 * Small helpers shared by the packages.
 */
public class Funcs {

	/**
	 * True for a non-null, non-empty string.
	 */
	public static boolean checkStr(String str)
	{
		return (str != null) && (str.length() > 0);
	}
}
