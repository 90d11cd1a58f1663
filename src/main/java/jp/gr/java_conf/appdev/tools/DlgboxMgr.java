/*
 * Builds alert dialogs in code from a DlgParams and reports how they closed. showDlg copies the
 * caller's params into the shared mDlgParamsResult and keeps the listener and edit field in
 * fields, so that the button and cancel callbacks can reach them. Every way out of that dialog
 * ends in close(). showSingleChoiceDlg stands apart and reports a row index through an
 * OnSelectListener. A second showDlg overwrites the listener and result of the first.
 */
package jp.gr.java_conf.appdev.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

/**
 * Dialog boxes built in code. The caller fills mDlgParamsInit and gets the values back through
 * mDlgParamsResult in the close listener.
 */
public class DlgboxMgr {

	/**
	 * showDlg treats any mDlgType other than DLGTYPE_EDITTEXT as a message dialog with OK and
	 * Cancel.
	 */
	public static final int DLGTYPE_UNKNOWN = 0;
	public static final int DLGTYPE_EDITTEXT = 10;		// 一行入力
	public static final int DLGTYPE_OKCANCEL = 30;		// メッセージ＋OK/Cancel

	public Activity mActivity = null;
	public DlgParams mDlgParamsInit = new DlgParams();
	/**
	 * Refilled from the params at each showDlg and handed to the close listener; OK on the edit
	 * type overwrites its mValueStr with the typed text.
	 */
	public DlgParams mDlgParamsResult = new DlgParams();
	public OnCloseListener mOnCloseListener = null;
	/**
	 * The OK handler reads this field, so showDlg resets it to null each time and a message dialog
	 * never picks up an older field.
	 */
	public EditText mEditText = null;
	/**
	 * Used as they stand only when no activity is given; otherwise the constructor replaces them
	 * with the platform's OK and Cancel strings.
	 */
	public String mDefaultOk = "OK";
	public String mDefaultCancel = "Cancel";
	public ToolSysInfo mToolSysInfo = null;

	public DlgboxMgr(Activity activity)
	{
		mActivity = activity;
		mToolSysInfo = new ToolSysInfo(activity);
		// With a null activity the English labels stay, and both show methods return false.
		if (activity != null) {
			mDefaultOk = activity.getString(android.R.string.ok);
			mDefaultCancel = activity.getString(android.R.string.cancel);
		}
	}

	/**
	 * Holds one dialog's inputs and outputs; the same type carries the values in and back out.
	 */
	public static class DlgParams {
		public String mTitle = null;
		public String mMessage = null;
		public String mValueStr = null;
		public String mValueStrSub = null;
		public int mDlgType = DLGTYPE_UNKNOWN;

		public void reset()
		{
			// Copying a fresh instance puts every field back to its default: nulls and
			// DLGTYPE_UNKNOWN.
			copy(new DlgParams());
		}

		public void copy(DlgParams src)
		{
			// A null source leaves every field unchanged.
			if (src != null) {
				mTitle = src.mTitle;
				mMessage = src.mMessage;
				mValueStr = src.mValueStr;
				mValueStrSub = src.mValueStrSub;
				mDlgType = src.mDlgType;
			}
		}
	}

	/**
	 * dlgParams is the manager's own mDlgParamsResult, which the next showDlg overwrites.
	 */
	public interface OnCloseListener {
		public void onClose(DlgParams dlgParams, boolean fOk);
	}

	/**
	 * index is the tapped row, or the index passed in when the list is cancelled.
	 */
	public interface OnSelectListener {
		public void onSelect(int index, boolean fOk);
	}

	/**
	 * DLGTYPE_EDITTEXT: a one-line field pre-filled with mValueStr; OK returns the text in mValueStr.
	 * DLGTYPE_OKCANCEL: mMessage with OK and Cancel. Cancel and the back key report fOk false.
	 */
	public boolean showDlg(DlgParams initParam, OnCloseListener onClose)
	{
		if ((initParam == null) || (mActivity == null)) {
			return false;
		}
		// Copying first means a cancelled dialog still hands back the caller's values; with
		// mValueStr "abc", Cancel reports "abc".
		mDlgParamsResult.copy(initParam);
		mOnCloseListener = onClose;
		mEditText = null;

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		if (initParam.mTitle != null) {
			builder.setTitle(initParam.mTitle);
		}
		if (initParam.mMessage != null) {
			builder.setMessage(initParam.mMessage);
		}
		if (initParam.mDlgType == DLGTYPE_EDITTEXT) {
			mEditText = new EditText(mActivity);
			mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
			// Together with the text input type this keeps the field to one line.
			mEditText.setMaxLines(1);
			mEditText.setText((initParam.mValueStr != null) ? initParam.mValueStr : "");
			builder.setView(mEditText);
		}
		builder.setPositiveButton(mDefaultOk, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the edit type has a field, so OK on a message dialog leaves mValueStr as it
				// was copied.
				if (mEditText != null) {
					mDlgParamsResult.mValueStr = mEditText.getText().toString();
				}
				close(true);
			}
		});
		builder.setNegativeButton(mDefaultCancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				close(false);
			}
		});
		// The back key cancels without a button; routing it to close(false) means the listener
		// hears of that close as well.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				close(false);
			}
		});
		builder.show();
		return true;
	}

	private void close(boolean fOk)
	{
		// Without a listener the dialog closes with no report.
		if (mOnCloseListener != null) {
			mOnCloseListener.onClose(mDlgParamsResult, fOk);
		}
	}

	/**
	 * A list of items with one checked. A tap reports that index with fOk true; Cancel and the
	 * back key report the checked index with fOk false.
	 */
	public boolean showSingleChoiceDlg(String[] items, String title, final int checked, final OnSelectListener onSelect)
	{
		if ((items == null) || (mActivity == null)) {
			return false;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// dismiss(), not cancel(), so the cancel listener below does not report a second
				// time.
				dialog.dismiss();
				if (onSelect != null) {
					onSelect.onSelect(which, true);
				}
			}
		});
		builder.setNegativeButton(mDefaultCancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// cancel() goes through the cancel listener, so Cancel and the back key share one
				// report.
				dialog.cancel();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (onSelect != null) {
					// Reports the index the list opened with, for example -1 when no row was
					// checked.
					onSelect.onSelect(checked, false);
				}
			}
		});
		builder.show();
		return true;
	}
}
