/*
 * Reads and writes int and String values in an app-private SharedPreferences file named by the
 * current preference name. Each getter or setter looks the file up again, so setPrefName affects
 * every later call, and each setter commits on its own.
 */
package jp.gr.java_conf.appdev.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefValue {

	private Context   mContext   = null;
	/**
	 * Name used until setPrefName changes it.
	 */
	private String    mPrefName  = "settings001";

	public PrefValue(Context context) {
		mContext = context;
	}

	public void setPrefName(String name)
	{
		mPrefName = name;
	}

	public String getPrefName()
	{
		return mPrefName;
	}

	/**
	 * Returns base when the context is null or the key is absent.
	 */
	public int getInt(String key , int base)
	{
		int retv = base;
		SharedPreferences objSp = openRead(getPrefName());
		if (objSp != null) {
			retv = objSp.getInt(key, base);
			closeRead(objSp);
		}
		return retv;
	}

	/**
	 * Does nothing when the context is null.
	 */
	public void setInt(String key , int value)
	{
		SharedPreferences.Editor objSpe = openWrite(getPrefName());
		if (objSpe != null) {
			objSpe.putInt(key, value);
			closeWrite(objSpe);
		}
	}

	public String getString(String key , String base)
	{
		String retv = base;
		SharedPreferences objSp = openRead(getPrefName());
		if (objSp != null) {
			retv = objSp.getString(key, base);
			closeRead(objSp);
		}
		return retv;
	}

	public void setString(String key , String value)
	{
		SharedPreferences.Editor objSpe = openWrite(getPrefName());
		if (objSpe != null) {
			objSpe.putString(key, value);
			closeWrite(objSpe);
		}
	}

	/**
	 * Returns null only when no context was given.
	 */
	private SharedPreferences openRead(String pname)
	{
		SharedPreferences objSp = null;
		Context ctx = getContext();
		if (ctx == null) {
			return null;
		}

		objSp = ctx.getSharedPreferences(pname, Context.MODE_PRIVATE);
		if (objSp == null) {
			return null;
		}
		return objSp;
	}

	private void closeRead(SharedPreferences objSp)
	{
	}

	private SharedPreferences.Editor openWrite(String pname)
	{
		SharedPreferences objSp = null;
		Context ctx = getContext();

		SharedPreferences.Editor objSpe = null;

		if (ctx != null) {
			objSp = ctx.getSharedPreferences(pname, Context.MODE_PRIVATE);
			if (objSp != null) {
				objSpe = objSp.edit();
			}
		}
		return objSpe;
	}

	/**
	 * commit() writes synchronously on the calling thread; its boolean result is ignored.
	 */
	private void closeWrite(SharedPreferences.Editor objSpe)
	{
		if (objSpe != null) {
			objSpe.commit();
		}

	}
	private Context getContext()
	{
		return mContext;
	}
}
