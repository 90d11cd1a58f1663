/*
 * Launches the system document picker to open or create a document and hands the chosen document
 * back through a listener. showPicker stores the listener and save flag and blocks further
 * launches until onActivityResult receives the reply carrying OPEN_DOCUMENT_REQUEST, so the
 * hosting Activity must forward its onActivityResult here. On success, persistable read and write
 * permission is taken and the Uri is wrapped as a single DocumentFile.
 */
package jp.gr.java_conf.appdev.saf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.documentfile.provider.DocumentFile;

import jp.gr.java_conf.appdev.tools.ToolDbg;

public class SafUi {
	public static final int OPEN_DOCUMENT_REQUEST = 8778;
	private boolean         mSaveFlag = false;
	/**
	 * True while a picker request is outstanding; cleared when the launch throws or a matching
	 * reply arrives.
	 */
	private boolean         mExecutFlag = false;
	private OnResultListener mOnResultListener = null;
	private Activity        mActivity = null;


	private Activity getActivity() {
		return mActivity;
	}


	public SafUi(Activity act)  {
		mActivity = act;
	}

	public boolean showPicker(String name, String typeStr, boolean fSave, OnResultListener onResultListener) {
		if(! mExecutFlag) {
			mExecutFlag = true;
			mOnResultListener = onResultListener;
			mSaveFlag = fSave;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				try {	//	ファイル選択ダイアログを起動する
					Intent intent = new Intent(fSave ? Intent.ACTION_CREATE_DOCUMENT : Intent.ACTION_OPEN_DOCUMENT);
					intent.putExtra(Intent.EXTRA_TITLE, name);
					intent.setType( (typeStr == null) ? "application/*" : typeStr );
					getActivity().startActivityForResult(intent, OPEN_DOCUMENT_REQUEST);
					return true;
				} catch (Exception e) {
					ToolDbg.logout("Exception showPicker   " + e);
					mExecutFlag = false;
				}
			}
		}
		return false;
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent resultData) {
		//	OPEN_DOCUMENT_REQUEST の応答以外は無視する
		if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && (requestCode == OPEN_DOCUMENT_REQUEST)) {
			DocumentFile ret = null;
			//	ユーザがファイルを選択し、リターンキーを押した
			if(resultCode == Activity.RESULT_OK) {
				Uri uri;
				try {
					uri = resultData.getData();
					// If the reply data or the permission request throws, ret stays null and the
					// listener receives false.
					getActivity().getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					DocumentFile documentFile = DocumentFile.fromSingleUri( getActivity(), uri);
					ret = documentFile;
					ToolDbg.logout("documentFile = " + ret);
				} catch(Exception e) {
					ToolDbg.logout("Exception! OPEN_DOCUMENT_REQUEST   " + e);
			}	}
			OnResultListener l = mOnResultListener;
			if(l != null) {
				// Also called on cancel, with false and a null file; fSave echoes the flag passed
				// to showPicker.
				l.onResult(ret != null, ret, mSaveFlag);
			}
			mExecutFlag = false;
			return true;
		}
		return false;
	}

	//------------------------------------------
	//--------- callback interface -------------
	//------------------------------------------
	public interface OnResultListener {
		void onResult(boolean f, DocumentFile file, boolean fSave);
	}
}
