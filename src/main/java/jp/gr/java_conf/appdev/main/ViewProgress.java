/*
 * A LinearLayout subclass whose constructor calls initCtrl, which adds no child views and returns
 * true, so the control shows no content of its own.
 */
package jp.gr.java_conf.appdev.main;

import android.content.Context;
import android.widget.LinearLayout;

//============================================================
// プログレスコントロール
//============================================================
public class ViewProgress extends LinearLayout
{

    //-------------------------------------------------------
    // コンストラクタ
    //-------------------------------------------------------
    public ViewProgress(Context context)
    {
        super(context);

//----------
        initCtrl();
    }



    //-------------------------------------------------------
    // コントロールの初期化
    //-------------------------------------------------------
    public boolean initCtrl()
    {
        return true;
    }










}
