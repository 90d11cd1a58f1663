/*
 * Builds an input dialog in code: a scroll view holding a vertical layout with a message line and
 * a row that pairs a single-line text field with a faint "X" button that empties it. The result
 * object starts as a copy of the caller's parameters; OK writes the text, and the text of
 * mEditTextSub, into it and reports true, while Cancel or a cancel-dismiss reports false. The
 * listener, result and text field live in fields shared with the button callbacks, so a second
 * call replaces them for any dialog still open.
 */
package jp.gr.java_conf.appdev.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.gr.java_conf.appdev.tools.DlgboxMgr;

public class DlgboxMgrAddItem extends DlgboxMgr {
    private AppData mAppData = null;
    public EditText mEditTextSub = null;

    private ScrollView mScrollView = null;
    private int mScrollPosOld = 0;
    private int mScrollHeightOld = 0;

    private int mPropertyPosition = -1;

    private OnPropertyCloseListener mOnPropertyClose = null;

    public DlgboxMgrAddItem(Activity activity, AppData appData) {
        super(activity);
        this.mAppData = appData;
    }
    public interface OnPropertyCloseListener { void onClose(int command, int position); }

    public boolean showAddDlg(DlgParams initParam, OnCloseListener onClose) {
        // Without parameters, an activity or system info, nothing is shown and false is returned.
        if (initParam == null) return false;
        final Activity activity = this.mActivity;
        if ((activity == null) || (this.mToolSysInfo == null)) return false;

        // 戻すパラメータ
        this.mDlgParamsResult.copy(initParam);

        this.mOnCloseListener = onClose;

        float density = this.mToolSysInfo.getScaledDensity();
        // Paddings scale with text density; at 2.0 they come to 6 and 4 pixels, cast down to whole
        // pixels.
        int padding = (int) (3.0f * density);
        int padding2 = (int) (2.0f * density);

        // 基本ダイアログ
        AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(activity);
        if (initParam.mTitle != null) {
            alertDlgBuilder.setTitle(initParam.mTitle);
        }

        // ScrollView
        ScrollView scrollView = new ScrollView(activity);
        LinearLayout.LayoutParams scrollViewLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollViewLP.setMargins(0, 0, 0, 0);
        scrollView.setLayoutParams(scrollViewLP);
        alertDlgBuilder.setView(scrollView);

        // レイアウト
        LinearLayout linearLayout0 = new LinearLayout(activity);
        linearLayout0.setOrientation(LinearLayout.VERTICAL);
        linearLayout0.setGravity(Gravity.LEFT);
        LinearLayout.LayoutParams linearLayout0LP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayout0LP.setMargins(0, 0, 0, 0);
        linearLayout0.setLayoutParams(linearLayout0LP);
        scrollView.addView(linearLayout0);


        // Message
        TextView textView = new TextView(activity);
        ViewGroup.LayoutParams lp;
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(lp);
        ((LinearLayout.LayoutParams) lp).setMargins(padding, padding2, padding, padding2);
        textView.setLayoutParams(lp);

        textView.setText((initParam.mMessage != null) ? initParam.mMessage : "");
        linearLayout0.addView(textView);

        // EditのLayout
        LinearLayout linearLayout1;
        LinearLayout.LayoutParams linearLayout1LP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout1 = new LinearLayout(activity);
        linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout1.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout0.addView(linearLayout1, linearLayout1LP);

        // Edit Text
        EditText editText;
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        editText = new EditText(activity);
        ((LinearLayout.LayoutParams) lp).setMargins(padding, 0, 0, padding2);
        ((LinearLayout.LayoutParams) lp).weight = 1000000.0f;
        editText.setLayoutParams(lp);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setMaxLines(1);
        editText.setText((initParam.mValueStr != null) ? initParam.mValueStr : "");
        linearLayout1.addView(editText, lp);
        // Kept in the inherited field so the clear button and the OK handler read this same view.
        this.mEditText = editText;

        // ClearButton
        Button clearButton;
        LinearLayout.LayoutParams clearBtnLP;
        clearBtnLP = new LinearLayout.LayoutParams((int) (47.0f * density), (int) (47.0f * density));
        clearBtnLP.setMargins(0, 0, padding, 0);
        clearBtnLP.weight = 10.0f;
        clearButton = new Button(activity);
        clearButton.setText("X");
        clearButton.setAlpha(0.3f);
        linearLayout1.addView(clearButton, clearBtnLP);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mEditText != null) {
                    try {
                        // Any failure while clearing is ignored, and the text stays as it was.
                        mEditText.getEditableText().clear();
                    } catch (Exception exIgnored) {
                    }
                }
            }
        });


        // ダイアログ作成
        alertDlgBuilder.setPositiveButton(this.mDefaultOk,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int choice) {
                        // With no listener, nothing is read back from the fields.
                        if (mOnCloseListener == null) return;

                        try {
                            SpannableStringBuilder spsbEditText;
                            // If the text is not a SpannableStringBuilder, the cast fails and the
                            // result holds an empty string instead.
                            spsbEditText = (SpannableStringBuilder) mEditText.getText();
                            mDlgParamsResult.mValueStr = new String(spsbEditText.toString());
                        } catch (Exception ex) {
                            mDlgParamsResult.mValueStr = "";
                        }
                        try {
                            SpannableStringBuilder spsbEditText;
                            // When mEditTextSub was never set, the call throws and the sub value
                            // becomes empty.
                            spsbEditText = (SpannableStringBuilder) mEditTextSub.getText();
                            mDlgParamsResult.mValueStrSub = new String(spsbEditText.toString());
                        } catch (Exception ex) {
                            mDlgParamsResult.mValueStrSub = "";
                        }

                        mOnCloseListener.onClose(mDlgParamsResult, true);
                    }
                });
        alertDlgBuilder.setNegativeButton(this.mDefaultCancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int choice) {
                        if (mOnCloseListener == null) return;
                        // Cancel passes the result still holding the values copied when the dialog
                        // opened.
                        mOnCloseListener.onClose(mDlgParamsResult, false);
                    }
                });
        // The back key or a touch outside cancels the dialog; this reports it like Cancel, so the
        // caller still hears of the close.
        alertDlgBuilder.setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mOnCloseListener == null) return;
                        mOnCloseListener.onClose(mDlgParamsResult, false);
                    }
                });
        AlertDialog alertDialog = alertDlgBuilder.create();
        alertDialog.show();

        // True means only that the dialog is showing; the outcome arrives later through the
        // listener.
        return true;
    }

    private void saveNextScrollPos() {
        // 前回のセットが終了したので保存する
        if (this.mScrollView != null) {
            this.mScrollPosOld = this.mScrollView.getScrollY();
            this.mScrollHeightOld = this.mScrollView.getHeight();
        }
        // mScrollViewの最後なので保存するけどクリアする
        this.mScrollView = null;
    }

}
