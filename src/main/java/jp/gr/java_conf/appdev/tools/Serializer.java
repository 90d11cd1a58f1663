package jp.gr.java_conf.appdev.tools;

import android.content.Context;

/**
 * A named settings store, read or written section by section. Each store is a PrefValue file, and
 * a key is kept there as "section.key".
 */
public class Serializer {

	private PrefValue mPrefValue = null;
	private boolean mIsRead = false;
	private String mSection = "";

	public Serializer(Context context)
	{
		mPrefValue = new PrefValue(context);
	}

	/**
	 * Opens the store "name" for reading (isRead) or writing. False without a name.
	 */
	public boolean open(boolean isRead, String name)
	{
		if (!Funcs.checkStr(name)) {
			return false;
		}
		mIsRead = isRead;
		mPrefValue.setPrefName(name);
		return true;
	}

	/**
	 * PrefValue commits each value as it is put, so nothing is left to write here.
	 */
	public void close()
	{
	}

	public boolean isRead()
	{
		return mIsRead;
	}

	public void in(String section)
	{
		mSection = (section != null) ? section : "";
	}

	public void out()
	{
		mSection = "";
	}

	private String key(String name)
	{
		return mSection + "." + name;
	}

	/**
	 * Returns base for a missing key.
	 */
	public boolean getBool(String name, boolean base)
	{
		return mPrefValue.getInt(key(name), base ? 1 : 0) != 0;
	}

	public void putBool(String name, boolean value)
	{
		mPrefValue.setInt(key(name), value ? 1 : 0);
	}

	/**
	 * Returns base for a missing key. A null that was put reads back as base.
	 */
	public String getStr(String name, String base)
	{
		return mPrefValue.getString(key(name), base);
	}

	public void putStr(String name, String value)
	{
		mPrefValue.setString(key(name), value);
	}
}
