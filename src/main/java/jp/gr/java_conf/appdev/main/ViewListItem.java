/*
 * Builds one horizontal list row: a frame holding a panel with a density-scaled icon, picked from
 * the URL's type string, and a single empty text view. ViewFileList's adapter creates one row per
 * item and fills in the text through getTextView(0). The constructor sets the item type before
 * initCtrl, because the icon and text are created only for ITEMTYPE_ICON_TEXT. When the row is
 * detached from the window, the icon's drawable is cleared.
 */
package jp.gr.java_conf.appdev.main;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.appdev.app.linksearch.R;
import jp.gr.java_conf.appdev.tools.ToolDbg;

//============================================================
// リストアイテム作成コントロール
//============================================================
public class ViewListItem extends LinearLayout
{
    // アイテムタイプ
    public static final int ITEMTYPE_UNKNOWN = 0;       // 不明
    /**
     * The only value the constructor assigns; initCtrl tests it to decide which controls to
     * create.
     */
    public static final int ITEMTYPE_ICON_TEXT = 70;    // アイコン＋テキスト

//変数------------
    private AppData mAppData = null;
    /**
     * Filled in creation order, so index 0 is the first text view. With ITEMTYPE_ICON_TEXT it
     * holds one entry once initCtrl has built the row.
     */
    private List<TextView> mTextViewList = null;        //テキストコントロール
    /**
     * Stays null if initCtrl builds nothing, and getImageView then returns null.
     */
    private ImageView mImageView = null;                //イメージコントロール
    private int mItemType = ITEMTYPE_UNKNOWN;           //アイテムタイプ


//-------------------------------------------------------
    // コンストラクタ
//-------------------------------------------------------
    public ViewListItem(Context context, AppData appData, String url)
    {
        super(context);

//---------
        mAppData = appData;
        // Must be set before initCtrl, whose creation branch runs only for this type.
        mItemType = ITEMTYPE_ICON_TEXT;
        initCtrl(url);
    }



    //-------------------------------------------------------
    // コントロールの初期化
    //-------------------------------------------------------
    private void initCtrl(String url)
    {
        // With null app data no children are added and mTextViewList stays null, so getTextView
        // returns null for every index.
        if (mAppData != null)
        {
            Context context = getContext();
            if (context != null)
            {
                mTextViewList = new ArrayList<TextView>();

//----------
                float scaledDensity = mAppData.getScaledDensity();
                // A margin in pixels scaled from 5 units: at a scaled density of 2.0 it is 10
                // pixels on every side of the panel, the icon and the text.
                int padding = (int) (5.0f * scaledDensity);


//----------
                setOrientation(LinearLayout.HORIZONTAL);
                setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);


                //コントロール作成-----

                //コントロールのフレーム作成
                FrameLayout frame = new FrameLayout(context);
                frame.setBackgroundColor(Color.TRANSPARENT);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); //横幅いっぱい、縦は自動
                layoutParams.setMargins(0, 0, 0, 0);
                frame.setLayoutParams(layoutParams);
                addView(frame);


                //コントロール作成
                LinearLayout controlPanel = new LinearLayout(context);
                controlPanel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                controlPanel.setOrientation(LinearLayout.HORIZONTAL);
                controlPanel.setBackgroundColor(Color.TRANSPARENT);
                layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); //横幅いっぱい、縦は自動ぴったり
                layoutParams.setMargins(padding, padding, padding, padding);
                controlPanel.setLayoutParams(layoutParams);
                frame.addView(controlPanel);



                //アイテムタイプによってコントロール作成-----
                if (mItemType == ITEMTYPE_ICON_TEXT)
                {
                    //アイコン表示
                    int iconSize = (int) (30.0f * scaledDensity);
                    // The icon is a fixed square of (int)(30 * density) pixels, 60 at density 2.0,
                    // cropped to fill it.
                    mImageView = new ImageView(context);
                    layoutParams = new LinearLayout.LayoutParams(iconSize, iconSize); //アイコンサイズ
                    layoutParams.setMargins(padding, padding, padding, padding);
                    mImageView.setMaxWidth(iconSize);
                    mImageView.setMaxHeight(iconSize);
                    mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    mImageView.setLayoutParams(layoutParams);
                    // The drawable id comes from getIcon, which maps the URL's type string to one
                    // of four file icons.
                    mImageView.setImageResource(getIcon(url));
                    controlPanel.addView(mImageView);
                    
                    
                    

                    //テキスト1
                    TextView textView = new TextView(context);
                    // Left empty here; the adapter sets the URL text after construction.
                    String text = "";
                    textView.setText(text);
                    textView.setTextSize(17);
                    textView.setTextColor(Color.DKGRAY);
                    textView.setGravity(Gravity.LEFT);
                    layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); //横幅いっぱい、縦は自動
                    layoutParams.setMargins(padding, padding, padding, padding);
                    textView.setLayoutParams(layoutParams);
                    controlPanel.addView(textView);
                    // Stored in mTextViewList so callers reach it as getTextView(0).
                    mTextViewList.add(textView);
                }
            }
        }
    }

    //-------------------------------------------------------
    // コントロール離脱時
    //-------------------------------------------------------
    @Override
    protected void onDetachedFromWindow()
    {
        // Drops the icon's drawable when the row leaves the window. Any exception is ignored, so
        // super.onDetachedFromWindow still runs.
        try
        {
            //イメージコントロール解放
            if (mImageView != null)
            {
                mImageView.setImageDrawable(null);
            }
        } catch (Exception e)
        {
        }

        super.onDetachedFromWindow();
    }



    //-------------------------------------------------------
    // テキストコントロール指定取得
    //-------------------------------------------------------
    public TextView getTextView(int index)
    {
        TextView ret = null;
        if (mTextViewList != null)
        {
            // An out-of-range index, negative or at least the list size, returns null instead of
            // throwing. With one text view, only index 0 is valid.
            if ((index >= 0) && (index < mTextViewList.size()))
            {
                ret = mTextViewList.get(index);
            }
        }

        return ret;
    }


    //-------------------------------------------------------
    // イメージコントロール取得
    //-------------------------------------------------------
    public ImageView getImageView()
    {
        return mImageView;
    }


    /**
     * ファイル形式からアイコン画像を得る
     */
    private int getIcon(String url)
    {
        // The default icon, used when the type string is null or matches none of the lists below.
        int retId = R.drawable.file;

        String extension = getExt(url);
        ToolDbg.logout("url=" + url);
        ToolDbg.logout("ext=" + extension);
        // The comparisons are exact, but getExt has already lower-cased the string, so PNG matches
        // png. Image types are checked first, then HTML, then txt and doc.
        if (extension != null)
        {

            // img
            if (extension.equals("jpg") ||
                    extension.equals("jpeg") ||
                    extension.equals("gif") ||
                    extension.equals("png") ||
                    extension.equals("svg") ||
                    extension.equals("tif") ||
                    extension.equals("tiff") ||
                    extension.equals("eps") ||
                    extension.equals("pict") ||
                    extension.equals("bmp") ||
                    extension.equals("ico") ||
                    extension.equals("icns"))
            {
                retId = R.drawable.file_img;
            }

            // html
            else if (extension.equals("htm") ||
                    extension.equals("html"))
            {
                retId = R.drawable.file_html;
            }

            // txt
            else if (extension.equals("txt") ||
                    extension.equals("doc"))
            {
                retId = R.drawable.file_txt;
            }
        }


        return retId;
    }

    private String getExt(String url)
    {
        String res = null;
        // The string tested in getIcon is whatever UISubFunc.getMimeType returns for the URL,
        // lower-cased. A null result passes through as null.
        String extension = UISubFunc.getMimeType(getContext(), url);
        if (extension != null)
        {
            extension = extension.toLowerCase();
            res = extension;
        }

        return res;
    }

}
