package jp.gr.java_conf.appdev.tools;

import java.io.File;

/**
 * Path helpers on file paths and URL strings, which both use "/" between their parts.
 */
public class ToolFilePath {

	public static final String SEPARATOR = "/";

	public static boolean isDir(String path)
	{
		return (path != null) && new File(path).isDirectory();
	}

	public static boolean isExist(String path)
	{
		return (path != null) && new File(path).exists();
	}

	/**
	 * Makes the folder and every missing folder above it. True when the folder is there afterwards.
	 */
	public static boolean makeDir(String path)
	{
		if (path == null) {
			return false;
		}
		File dir = new File(path);
		return dir.mkdirs() || dir.isDirectory();
	}

	/**
	 * Appends str2 unless str already ends with it: ("/sdcard/dl", "/") gives "/sdcard/dl/". Null stays null.
	 */
	public static String addStrIfNot(String str, String str2)
	{
		if ((str == null) || (str2 == null) || str.endsWith(str2)) {
			return str;
		}
		return str + str2;
	}

	public static boolean deleteFile(String path)
	{
		return (path != null) && new File(path).delete();
	}

	/**
	 * The last part of the path, a file or a folder name: "http://a/b/c.txt" gives "c.txt", "/a/b/" gives "b".
	 */
	public static String getFNameOrDirName(String path)
	{
		if (path == null) {
			return null;
		}
		String work = path;
		while (work.endsWith(SEPARATOR)) {
			work = work.substring(0, work.length() - 1);
		}
		return work.substring(work.lastIndexOf(SEPARATOR) + 1);
	}

	/**
	 * The file name without its extension: "http://a/b/c.txt" gives "c".
	 */
	public static String splitPath_fname(String path)
	{
		String name = getFNameOrDirName(path);
		if (name == null) {
			return null;
		}
		int dot = name.lastIndexOf('.');
		return (dot > 0) ? name.substring(0, dot) : name;
	}

	/**
	 * The extension without its dot: "http://a/b/c.txt" gives "txt"; "" when there is none.
	 */
	public static String splitPath_ext(String path)
	{
		String name = getFNameOrDirName(path);
		if (name == null) {
			return null;
		}
		int dot = name.lastIndexOf('.');
		return (dot > 0) ? name.substring(dot + 1) : "";
	}
}
