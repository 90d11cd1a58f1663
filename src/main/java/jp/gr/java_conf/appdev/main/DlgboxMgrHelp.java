/*
 * Shows a help dialog whose body is a WebView loading the help URL from string resources, with one
 * close button. show() builds the layout afresh on each call and returns false only when no
 * context was supplied.
 */
package jp.gr.java_conf.appdev.main;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;
import android.widget.LinearLayout;

import jp.gr.java_conf.appdev.app.linksearch.R;
import jp.gr.java_conf.appdev.tools.Tools;

public class DlgboxMgrHelp {
    private Context mContext = null;
    private Context getContext() { return this.mContext; }


    public boolean show() {
        Context context = getContext();
        if (context == null) return false;

        // Converts 10dp to pixels (density 2.0 gives 20) for the WebView's top margin; below
        // Lollipop the margin is 0.
        int dp10 = (int)(10.0f * context.getResources().getDisplayMetrics().density);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            dp10 = 0;
        }

        String urlString = Tools.getResString(R.string.url_help, context);

        //$ WebView
        AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(context);
        alertDlgBuilder.setTitle(R.string.help);

        //$ レイアウト
        LinearLayout linearLayout;
        LinearLayout.LayoutParams scrollViewLP;

        scrollViewLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        scrollViewLP.setMargins(0, 0, 0, 0);

        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);    // 垂直項目順。
        linearLayout.setLayoutParams(scrollViewLP);
        alertDlgBuilder.setView(linearLayout);


        //$ WebViewをレイアウトに追加 ************************************************************
        LinearLayout.LayoutParams lp0;
        lp0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp0.setMargins(0, dp10, 0, 0);
        WebView wv = new WebView(context);

        wv.setLayoutParams(lp0);
        wv.loadUrl(urlString);
        linearLayout.addView(wv);


        // A null listener still closes the dialog when the button is pressed.
        alertDlgBuilder.setPositiveButton(R.string.text_close, null);
        alertDlgBuilder.create().show();

        return true;
    }

    public DlgboxMgrHelp(Context context) { this.mContext = context; }

}
