/*
 * Shows a modal busy indicator and records whether the user cancelled it. Each show resets the
 * cancel flag and its cancel listener sets it, so long-running work can poll getCancelFlag; close
 * dismisses whichever dialog is held. Call close before showing again, since a new show replaces
 * the stored reference.
 */
package jp.gr.java_conf.appdev.tools;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;

public class ProgressMgr {

	private Context mContext = null;
	private ProgressDialog mProgressDialog = null;
	private Dialog mDlg = null;
	private boolean mCancelFlag = false;

	public ProgressMgr(Context ctx)
	{
		mContext = ctx;
	}

	/**
	 * Resolves the string resource through Tools.getResString, then shows the spinner dialog.
	 */
	public boolean show(int idStr)
	{
		return show(Tools.getResString(idStr, mContext));
	}
	/**
	 * Returns false when there is no context or showing throws; the dialog stays cancelable, so
	 * the back key sets the cancel flag.
	 */
	public boolean show(String msg)
	{
		boolean isOk = false;
		Context ctx = getContext();
		if (ctx != null) {
			setCancelFlag(false);
			try {
				mProgressDialog = new ProgressDialog(ctx);
				mProgressDialog.setMessage(msg);
				mProgressDialog.setIndeterminate(false);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						setCancelFlag(true);
					}
				});
				mProgressDialog.show();
				isOk = true;
			} catch (Exception e) {
				mProgressDialog = null;
			}

		}
		return isOk;
	}
	/**
	 * Shows only a bare spinner in an untitled dialog whose window background is transparent; with
	 * flagEnableCancel false the user cannot cancel, so the flag stays false.
	 */
	public boolean show_tp(boolean flagEnableCancel)
	{
		boolean isOk = false;
		Context ctx = getContext();
		if (ctx != null) {
			setCancelFlag(false);
			Dialog dlg = new Dialog(ctx);
			dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			dlg.setCancelable(flagEnableCancel);

			LayoutParams layParamsDLG = new LayoutParams( LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT );
			layParamsDLG.setMargins(0, 0, 0, 0);

			LinearLayout llBase = new LinearLayout(ctx);
			llBase.setOrientation(LinearLayout.VERTICAL);
			llBase.setGravity(Gravity.CENTER | Gravity.TOP);
			llBase.setLayoutParams(layParamsDLG);
			llBase.setBackgroundColor(Color.TRANSPARENT);
			dlg.addContentView(llBase, layParamsDLG);

			LayoutParams layParamsWC = new LayoutParams( LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT );
			layParamsWC.setMargins(0, 0, 0, 0);
			ProgressBar pb = new ProgressBar(ctx);
			pb.setLayoutParams(layParamsWC);
			llBase.addView(pb);

			dlg.setOnCancelListener(
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dlg) {
							setCancelFlag(true);
						}
					}
					);
			// Stored before show() so close can reach it, and cleared again if show() throws.
			mDlg = dlg;
			try {
				dlg.show();
				isOk = true;
			} catch (Exception e) {
				mDlg = null;
				isOk = false;
			}
		}
		return isOk;
	}

	/**
	 * Returns true only when a ProgressDialog was dismissed; the show_tp dialog does not affect
	 * the result. dismiss() does not fire the cancel listeners, so the flag is left as it was.
	 */
	public boolean close()
	{
		boolean isOk = false;
		if (mProgressDialog != null) {
			try {
				mProgressDialog.dismiss();
				isOk = true;
			} catch (Exception e) {
			}
			mProgressDialog = null;
		}
		if (mDlg != null) {
			try {
				mDlg.dismiss();
			} catch (Exception e) {
			}
			mDlg = null;
		}
		return isOk;
	}

	private Context getContext()
	{
		return mContext;
	}
	public boolean getCancelFlag()
	{
		return mCancelFlag;
	}
	public void setCancelFlag(boolean e)
	{
		mCancelFlag = e;
	}
}
