package jp.gr.java_conf.appdev.tools;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * A binary data file read or written value by value. With setAbsPath(false) the path is taken
 * under the app's own files folder.
 */
public class ToolFileInOut {

	private boolean mAbsPath = true;
	private DataInputStream mIn = null;
	private DataOutputStream mOut = null;

	public void setAbsPath(boolean absPath)
	{
		mAbsPath = absPath;
	}

	/**
	 * False when the file can't be opened, as when it has never been written.
	 */
	public boolean openData(String path, boolean read, Context context)
	{
		closeData();
		try {
			File file = mAbsPath ? new File(path) : new File(context.getFilesDir(), path);
			if (read) {
				mIn = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
			} else {
				mOut = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
			}
			return true;
		} catch (Exception e) {
			ToolDbg.logout("openData Exception! " + e);
			return false;
		}
	}

	public void closeData()
	{
		try {
			if (mIn != null) {
				mIn.close();
			}
			if (mOut != null) {
				mOut.close();
			}
		} catch (Exception e) {
			ToolDbg.logout("closeData Exception! " + e);
		}
		mIn = null;
		mOut = null;
	}

	/**
	 * Returns base when nothing can be read.
	 */
	public int readInt(int base)
	{
		try {
			return mIn.readInt();
		} catch (Exception e) {
			return base;
		}
	}

	public boolean readBoolean(boolean base)
	{
		try {
			return mIn.readBoolean();
		} catch (Exception e) {
			return base;
		}
	}

	/**
	 * A flag comes before the text, so a null string reads back as null.
	 */
	public String readString()
	{
		try {
			return mIn.readBoolean() ? mIn.readUTF() : null;
		} catch (Exception e) {
			return null;
		}
	}

	public boolean writeInt(int value)
	{
		try {
			mOut.writeInt(value);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean writeBoolean(boolean value)
	{
		try {
			mOut.writeBoolean(value);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean writeString(String value)
	{
		try {
			mOut.writeBoolean(value != null);
			if (value != null) {
				mOut.writeUTF(value);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
