/*
 * Shows an "about" dialog with the app icon, name and version, plus a button that opens the app's
 * store page. show resolves the name resource and the version text and supplies a listener that
 * acts only on the positive button. showAppInfo builds the dialog layout in code and stores the
 * listener in mOnCloseListener. Each button callback reads that field: the positive button reports
 * true, while the negative button and a cancel report false. Button labels start as English
 * defaults and must be changed before show, because they are read while the dialog is built.
 */
package jp.gr.java_conf.appdev.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.gr.java_conf.appdev.tools.Tools;

public class AppInfo {
    /**
     * fOk is true only for the positive button. It is false for the negative button and for a
     * cancel.
     */
    public interface OnCloseListener {
        public void onClose(boolean fOk);
    }

    private Context     mContext           = null;
    /**
     * Set by each showAppInfo call and read by the button and cancel callbacks, so it always holds
     * the listener from the most recent call.
     */
    private OnCloseListener mOnCloseListener= null;
    /**
     * Default labels, used unless a setter runs before the dialog is built.
     */
    private String      mStrOpenGooglePlay = "Open google play";
    private String      mStrClose          = "Close";

    public AppInfo(Context context){
        mContext = context;
    }

    // ボタン文字列変更
    public void setStrOpenGooglePlay(String str){
        mStrOpenGooglePlay = str;
    }
    /**
     * The resource-id overloads resolve the text at call time through the stored context.
     */
    public void setStrOpenGooglePlay(int id){
        mStrOpenGooglePlay = Tools.getResString(id, getContext());
    }
    public void setStrClose(String str){
        mStrClose = str;
    }
    public void setStrClose(int id){
        mStrClose = Tools.getResString(id, getContext());
    }

    // アプリ情報
    public void show(String title, int app_name_id, int app_icon_id){
        // A false result does nothing. Only the positive button leads to openGooglePlay.
        OnCloseListener listener = new OnCloseListener(){
            public void onClose(boolean fOk){
                if(fOk){
                    openGooglePlay();
                }
            }
        };
        // The version text comes from getVerText, which yields "" on failure rather than null.
        showAppInfo(
                    title
                    , Tools.getResString(app_name_id, getContext())
                    , getVerText()
                    , app_icon_id
                    , listener
                );
    }

    private Context getContext(){
        return mContext;
    }

    /**
     * Gives "Version " plus versionName, so "1.2" becomes "Version 1.2". It returns "" if the
     * package lookup throws.
     */
    private String getVerText(){
        String str = "";
        try{
            PackageInfo packageInfo =
                getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
            str = "Version " + packageInfo.versionName;
        }catch(Exception e){}
        return str;
    }

    private void openGooglePlay() {
        try {
            Uri googleplaystoreUri = Uri.parse("market://details?id=" + getContext().getPackageName());
            Intent i = new Intent(Intent.ACTION_VIEW, googleplaystoreUri);
            getContext().startActivity(i);
        } catch (Exception e) {}
    }
    public void showAppInfo(String title, String appName, String appVer, int appIcon, OnCloseListener listener){
        Context context = getContext();
        // With a null context nothing is shown and the listener is not stored.
        if(context != null){
            mOnCloseListener = listener;

            // Density converts dp to pixels, and the int cast truncates: 5 dp at density 1.5 is
            // 7.5, giving 7 px.
            float scale = context.getResources().getDisplayMetrics().density;
            int intMargin = (int)(5.0f * scale);
            LinearLayout.LayoutParams layoutparams = null;

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if(title != null){
                builder.setTitle(title);
            }

            //------------------------------------------------------------------------
            LinearLayout linearlayoutMain = null;
            {
                // The outer layout has default horizontal orientation and holds one row: the icon,
                // then a text column.
                layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearlayoutMain = new LinearLayout(context);
                linearlayoutMain.setLayoutParams(layoutparams);
                builder.setView(linearlayoutMain);
            }
            LinearLayout linearlayoutSub = null;
            {
                layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutparams.setMargins(intMargin, intMargin, intMargin, intMargin);
                linearlayoutSub = new LinearLayout(context);
                linearlayoutSub.setLayoutParams(layoutparams);
                linearlayoutSub.setOrientation(LinearLayout.HORIZONTAL);
                linearlayoutSub.setGravity(Gravity.TOP | Gravity.LEFT);
                // The sub-row gets the 5 dp margin on all four sides, inside the dialog's view.
                linearlayoutMain.addView(linearlayoutSub);
            }

            //------------------------------------------------------------------------
            // icon

            int intIconSize = (int)(30.0f * scale);
            {
                // The icon is pinned at 30 dp by equal min and max sizes, 60 px at density 2. Its
                // right margin is three times the base margin, which puts a gap before the text.
                layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutparams.setMargins(intMargin, intMargin, intMargin * 3, intMargin);
                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(layoutparams);
                imageView.setMaxWidth(intIconSize);
                imageView.setMaxHeight(intIconSize);
                imageView.setMinimumWidth(intIconSize);
                imageView.setMinimumHeight(intIconSize);
                imageView.setImageResource(appIcon);
                linearlayoutSub.addView(imageView);
            }

            //------------------------------------------------------------------------
            // vertical

            LinearLayout linearlayoutText = null;
            {
                layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearlayoutText = new LinearLayout(context);
                linearlayoutText.setLayoutParams(layoutparams);
                linearlayoutText.setOrientation(LinearLayout.VERTICAL);
                linearlayoutText.setGravity(Gravity.LEFT);
                // The text column stacks the name above the version, aligned to the left.
                linearlayoutSub.addView(linearlayoutText);
            }

            //------------------------------------------------------------------------
            for (int pos = 0; pos < 2; pos++) {
                // Two rows: pass 0 adds the name in bold and pass 1 adds the version. Each row has
                // a top margin of one base margin.
                TextView textView = new TextView(context);
                layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutparams.setMargins(0, intMargin, 0, 0);
                switch(pos){
                    case 0:
                        {
                            textView.setText(appName);
                            textView.setTypeface(Typeface.DEFAULT_BOLD);
                        }
                        break;
                    case 1:
                        {
                            textView.setText(appVer);
                        }
                        break;
                }
                linearlayoutText.addView(
                                    textView
                                    ,layoutparams
                                    );
            }

            // button
            {
                // Positive button: reports true, which in show opens the store page.
                builder.setPositiveButton(mStrOpenGooglePlay, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(mOnCloseListener != null){
                            mOnCloseListener.onClose(true);
                        }
                    }
                });
            }
            {
                // Negative button and cancel, from back or an outside tap, both report false, so
                // only the positive button can open the store.
                builder.setNegativeButton(mStrClose, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(mOnCloseListener != null){
                            mOnCloseListener.onClose(false);
                        }
                    }
                });
            }
            {
                builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
                    public void onCancel(DialogInterface dialog){
                        if(mOnCloseListener != null){
                            mOnCloseListener.onClose(false);
                        }
                    }
                });
            }

            // Builds and displays the dialog. This method does not wait for a choice; the result
            // comes later through the listener.
            builder.show();
        }
    }
}
