/*
 * Builds a full-screen vertical panel with a title, a multi-select list of download items, Save
 * and Extract buttons and, when an ad manager exists, an ad strip, then fills the list from
 * mAppData's download project manager. The constructor stores the app data and creates the
 * selection menu before initCtrl builds the views. initCtrl ends by calling updateList, which
 * installs a fresh ListAdapter, both click listeners and the title count. A tap opens the item's
 * URL through a view intent. A long press offers a menu to copy the URL or delete the row, and a
 * delete then refreshes the list and title through invalidateList and updateTitleText.
 */
package jp.gr.java_conf.appdev.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.appdev.app.linksearch.R;
import jp.gr.java_conf.appdev.main.DownloadProjectMgr.DownloadItem;
import jp.gr.java_conf.appdev.tools.SelectMenuMgr;
import jp.gr.java_conf.appdev.tools.ToolDbg;
import jp.gr.java_conf.appdev.tools.Tools;

//============================================================
// リスト表示コントロール
//============================================================
public class ViewFileList extends LinearLayout
{

//変数------------
    private AppData mAppData = null;                //アプリ情報
    /**
     * Set once in initCtrl. Every list method checks it for null, so calls made before the view
     * tree exists do nothing.
     */
    private ListView mListView = null;              //リスト表示コントロール
    /**
     * Created by UISubFunc.addTitle with empty text; updateTitleText later writes the item count
     * into it.
     */
    private TextView mTextViewTitle = null;         //タイトルテキスト
    /**
     * Shared by every long-press handler, so it must exist before updateList installs them; the
     * constructor makes sure it does.
     */
    private SelectMenuMgr mSelectMenuMgr = null;    //選択メニュー処理


    //-------------------------------------------------------
    // コンストラクタ
    //-------------------------------------------------------
    public ViewFileList(Context context, AppData appData)
    {
        super(context);

//----------
        mAppData = appData;
        // Created before initCtrl because initCtrl runs updateList, and the long-press listener
        // installed there uses this menu manager.
        mSelectMenuMgr = new SelectMenuMgr(context);
        // Runs only after mAppData is assigned, because initCtrl builds nothing when app data is
        // null and the view then stays empty.
        initCtrl();
    }





    //-------------------------------------------------------
    // コントロールの初期化
    //-------------------------------------------------------
    public boolean initCtrl()
    {
        // Without app data no children are added. The method returns false on this path, as it
        // does on every other path.
        if (mAppData != null)
        {
            Context context = getContext();
            if (context != null)
            {
                //パネルのレイアウト作成
                float scaledDensity = mAppData.getScaledDensity();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); //横幅いっぱい、縦もいっぱい
                this.setLayoutParams(layoutParams);
                this.setOrientation(LinearLayout.VERTICAL);
                this.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);


                //パネルのフレーム作成-----
                FrameLayout panelFrame = new FrameLayout(context);
                panelFrame.setBackgroundColor(Color.TRANSPARENT);
                layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); //横幅いっぱい、縦もいっぱい
                layoutParams.setMargins(0, 0, 0, 0);
                panelFrame.setLayoutParams(layoutParams);
                this.addView(panelFrame);


                //リスト部作成-----
                LinearLayout listPanel = new LinearLayout(context);
                listPanel.setBackgroundColor(AppStatic.COLOR_BASE); //背景色設定
                listPanel.setOrientation(LinearLayout.VERTICAL);
                listPanel.setGravity(Gravity.TOP);
                layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); //横幅いっぱい、縦もいっぱい
                layoutParams.setMargins(0, 0, 0, 0);
                listPanel.setLayoutParams(layoutParams);
                panelFrame.addView(listPanel);


                //タイトルテキスト作成
                mTextViewTitle = UISubFunc.addTitle(context, listPanel, "", 10);


                //リストビューの作成
                ListView listView = new ListView(context);

                listView.setBackgroundColor(Color.WHITE);
                layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); //横幅いっぱい、縦もいっぱい
                layoutParams.setMargins(0, 0, 0, 0);
                // The list, the button panel and the ad panel share listPanel with weights 100000,
                // 10 and 0, and the ad panel keeps its own fixed pixel height.
                layoutParams.weight = 100000.0f;
                listView.setLayoutParams(layoutParams);
                listPanel.addView(listView);

                //スクローリングの設定
                listView.setScrollingCacheEnabled(false);
 
                //区切り線の設定
                listView.setDivider(new ColorDrawable(Color.argb(137, 137, 137, 137)));
                // The divider thickness follows display density: at a scaled density of 3.0 the
                // line is (int)(2.0 * 3.0) = 6 pixels. Its color is a mid gray at alpha 137.
                listView.setDividerHeight((int) (2.0f * scaledDensity));

                //リスト表示コントロール保存
                mListView = listView;



                //ボタンコントロールパネル作成-----
                LinearLayout buttonPanel;
                buttonPanel = new LinearLayout(context);
                buttonPanel.setBackgroundColor(AppStatic.COLOR_BASE); //背景色設定
                buttonPanel.setOrientation(LinearLayout.HORIZONTAL);
                buttonPanel.setGravity(Gravity.CENTER);
                layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); //横幅いっぱい、縦は自動
                layoutParams.setMargins(0, 0, 0, 0);
                layoutParams.weight = 10.0f;
                buttonPanel.setLayoutParams(layoutParams);
                listPanel.addView(buttonPanel);



                //ボタンコントロール作成

                //保存ボタン
                Button btnSave = new Button(context);
                // The handler does nothing itself beyond passing a command to
                // mAppData.sendCommand, and it is skipped while app data is null.
                btnSave.setOnClickListener(new OnClickListener()
                {
                    public void onClick(View arg0)
                    {
                        if (mAppData != null)
                        {
                            mAppData.sendCommand(AppData.COMMANDTYPE_PERMIT); //[コマンド送信]リンク情報保存
                        }
                    }
                });
                layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); //横幅いっぱい、高さ自動
                // The margins mirror the extract button's (5,2,2,0 here, 2,2,5,0 there), leaving 5
                // pixels at the outer edges and 4 between the buttons. Equal weights of 1 split
                // the row width evenly.
                layoutParams.setMargins(5, 2, 2, 0);
                layoutParams.weight = 1.0f;
                btnSave.setLayoutParams(layoutParams);
                // The system save icon is drawn above the label text.
                setButtonImage(btnSave, android.R.drawable.ic_menu_save, R.string.save); //イメージボタン
                buttonPanel.addView(btnSave);



                //抽出開始ボタン
                Button btnBeginExt = new Button(context);
                // Like the save button, this handler only forwards a command through mAppData and
                // does nothing when app data is null.
                btnBeginExt.setOnClickListener(new OnClickListener()
                {
                    public void onClick(View arg0)
                    {
                        if (mAppData != null)
                        {
                            mAppData.sendCommand(AppData.COMMANDTYPE_REGIST_ITEM); //[コマンド送信]抽出開始
                        }
                    }
                });
                layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); //横幅いっぱい、高さ自動
                layoutParams.setMargins(2, 2, 5, 0);
                layoutParams.weight = 1.0f;
                btnBeginExt.setLayoutParams(layoutParams);
                setButtonImage(btnBeginExt, android.R.drawable.ic_menu_search, R.string.extract); //イメージボタン
                buttonPanel.addView(btnBeginExt);



                //広告パネルがある場合
                if (mAppData.mAdMgr != null)
                {
                    //広告表示用パネルの作成-----
                    LinearLayout adPanel;
                    adPanel = new LinearLayout(context);
                    adPanel.setBackgroundColor(AppStatic.COLOR_BASE); //背景色設定
                    adPanel.setOrientation(LinearLayout.HORIZONTAL);
                    adPanel.setGravity(Gravity.CENTER);
                    // The strip's height comes from mAppData.getAdHeightPixel, and weight 0 keeps
                    // it from taking any share of the spare space.
                    layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mAppData.getAdHeightPixel()); //横幅いっぱい、縦は広告の高さ
                    layoutParams.setMargins(0, 0, 0, 0);
                    layoutParams.weight = 0.0f;
                    adPanel.setLayoutParams(layoutParams);
                    listPanel.addView(adPanel);

                    //AdMgr登録
                    mAppData.mAdMgr.add(mAppData.mMainActivity, adPanel);
                    // The panel is registered with the ad manager together with the main activity
                    // before update is called.
                    mAppData.mAdMgr.update(3L);
                }


                //リストビューにデータをセット
                updateList();
            }
        }

        // Returns false on every path, including after a complete build.
        return false;
    }




    //-------------------------------------------------------
    // リストのクリア
    //-------------------------------------------------------
    public void clearList()
    {
        // Only detaches the adapter from the list view; the underlying download item list is left
        // untouched.
        ToolDbg.logout("clearList");

        //リストビューのクリア
        if ((mListView != null) && (mAppData != null))
        {
            mListView.setAdapter(null);
        }
    }


    //-------------------------------------------------------
    // リストの更新
    //-------------------------------------------------------
    public int updateList()
    {
        // Rebuilds the adapter from the current download item list and reinstalls both listeners
        // on each call, so repeated calls replace the listeners rather than stacking them. Nothing
        // happens before initCtrl has created the list view, and the return value is always 0.
        ToolDbg.logout("updateList");

//---------
        if ((mListView != null) && (mAppData != null))
        {
            //リストビューのクリア
            mListView.setAdapter(null);



            //アダプタを作成
            ListAdapter listAdapter = new ListAdapter(getContext(), mAppData.mDownloadProjectMgr.getDownloadItemList());

            //リストビューにデータをセット
            mListView.setAdapter(listAdapter);

            //チョイスモード設定
            mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);     //※マルチ選択する


            //リスト解放
            releaseItemList();



            //イベントリスナ登録-----
            mListView.setOnItemClickListener(new ListView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // The item comes from the adapter at the tapped position, and rows whose URL
                    // is null do nothing.
                    DownloadItem dItem = (DownloadItem) parent.getItemAtPosition(position);
                    if ((dItem != null) && (dItem.mUrl != null))
                    {
                        //ブラウザを開く
                        try
                        {
                            // The URL string goes into an ACTION_VIEW intent so the system picks
                            // an app to show it. Any exception, such as no app handling the URI,
                            // is caught and dropped, and no message is shown.
                            Uri uri = Uri.parse(dItem.mUrl);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            mAppData.getMainActivity().startActivity(intent);

                        } catch (Exception e)
                        {
                        }
                    }

                }
            });

            mListView.setOnItemLongClickListener(new ListView.OnItemLongClickListener()
            {
                // Both menu entries carry the pressed position in mUserParam1, and mValue 0 or 1
                // picks the action in onSelect.
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
                {
                    //選択メニューデータの作成
                    List<SelectMenuMgr.ItemData> items = new ArrayList<SelectMenuMgr.ItemData>();


                    //1.クリップボードにコピー
                    SelectMenuMgr.ItemData copyItem = new SelectMenuMgr.ItemData();
                    copyItem.mValue = 0; //テキストコピー
                    copyItem.mTextInfo = mAppData.getString(R.string.copyclipboard);
                    copyItem.mUserParam1 = position;
                    items.add(copyItem);


                    //2.削除
                    SelectMenuMgr.ItemData deleteItem = new SelectMenuMgr.ItemData();
                    deleteItem.mValue = 1; //消去
                    deleteItem.mTextInfo = mAppData.getString(R.string.text_delete);
                    deleteItem.mUserParam1 = position;
                    items.add(deleteItem);


                    //選択メニュー表示
                    mSelectMenuMgr.show(items, null, new SelectMenuMgr.OnSelectListener()
                    {
                        @Override
                        public void onSelect(SelectMenuMgr.ItemData item)
                        {
                            if (item != null)
                            {
                                // The item is looked up again by the stored position rather than
                                // kept from the long press.
                                DownloadItem dItem = (DownloadItem) mListView.getItemAtPosition(item.mUserParam1);
                                switch (item.mValue)
                                {
                                    case 0: //クリップボードにコピー
                                        // The boolean returned by copyText picks the success toast
                                        // or the error toast.
                                        Tools.showToast(((mAppData.copyText(dItem.mUrl)) ? R.string.outputtext_ok : R.string.outputtext_error), getContext());
                                        break;

                                    case 1: //削除
                                        // Removing by index shifts every later row up by one. The
                                        // adapter is notified and the title count refreshed.
                                        mAppData.mDownloadProjectMgr.getDownloadItemList().remove(item.mUserParam1);
                                        invalidateList(); //リスト更新
                                        updateTitleText();
                                        Tools.showToast(R.string.deleted, getContext());
                                        break;
                                }

                            }
                        }
                    }
                    );

                    // Returning true consumes the long press, so the tap listener does not also
                    // fire and open the URL.
                    return true; // イベント消費
                }
            });



            //テキスト更新
            updateTitleText();

        }
        return 0;
    } //updateList







    //-----------------------------------------------------------------------
    // テキスト更新
    //-----------------------------------------------------------------------
    public void updateTitleText()
    {
        //タイトルテキスト更新
        if (mTextViewTitle != null)
        {
            // Stays empty when app data is missing, which blanks the title.
            String titleText = "";
            if (mAppData != null)
            {
                int count = mAppData.mDownloadProjectMgr.size();
                // The string resource is a format pattern that receives the manager's item count;
                // with 12 items, 12 is written into it.
                titleText = String.format(mAppData.getString(R.string.fomat_titletext), count);
            }

            //テキスト表示
            mTextViewTitle.setText(titleText);
        }
    }





    //-------------------------------------------------------
    // リストの再描画
    //-------------------------------------------------------
    public void invalidateList()
    {
        // Does nothing until a list view and an adapter exist. It only signals a data change and
        // does not build a new adapter the way updateList does.
        if (mListView != null)
        {
            //アダプターを通知
            ListAdapter listAdapter = (ListAdapter) mListView.getAdapter();
            if (listAdapter != null)
            {
                listAdapter.notifyDataSetChanged();
            }
        }
    }


    //-------------------------------------------------------
    // リストを表示
    //-------------------------------------------------------
    public void setVisible(int itemIndex)
    {
        if (mListView != null)
        {
            // setSelection brings the row at itemIndex into view, and requestLayout asks for a
            // fresh layout pass.
            mListView.setSelection(itemIndex);
            mListView.requestLayout();
        }
    }



    //-------------------------------------------------------
    // ボタンイメージ設定－スタイル１
    //-------------------------------------------------------
    private void setButtonImage(Button bt, int imgID, int txtID)
    {
        // The second argument of setCompoundDrawablesWithIntrinsicBounds is the top slot, so the
        // image sits above the label, with 1 pixel between them.
        bt.setCompoundDrawablesWithIntrinsicBounds(0, imgID, 0, 0);        //画像IDを設定
        bt.setCompoundDrawablePadding(1);                                //画像とテキストの間隙
        bt.setText(txtID);
    }



    //-------------------------------------------------------
    // リストアイテム解放
    //-------------------------------------------------------
    private void releaseItemList()
    {

    }







    //============================================================
    // リストアダプタクラス
    //============================================================
    class ListAdapter extends ArrayAdapter<DownloadItem>
    {
        public ListAdapter(Context context, List<DownloadItem> objects)
        {
            // Resource id 0 is passed because getView builds every row itself and never inflates a
            // layout.
            super(context, 0, objects);

        }

        @Override
        public boolean areAllItemsEnabled()
        {
            return false;
        }

        /**
         * Every row reports itself enabled, so each row accepts taps and long presses.
         */
        @Override
        public boolean isEnabled(int position)
        {
            return true;
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent)
        {
            // A new ViewListItem is built on each call and replaces any recycled view passed in.
            // When the item is null, the passed view is returned unchanged, and it may be null.
            DownloadItem item = this.getItem(position);
            if (item != null)
            {
                ToolDbg.logout("getView");

                //	リストアイテム作成
                ViewListItem browseItem = new ViewListItem(mAppData.mMainActivity, mAppData, item.mUrl);
                v = browseItem;


                //URL
                TextView textView_FileProjectName = browseItem.getTextView(0);
                if (textView_FileProjectName != null)
                {
                    // A null URL becomes an empty string before it reaches the text view.
                    String text1 = (item.mUrl == null) ? "" : item.mUrl;


                    //テキスト設定
                    textView_FileProjectName.setText(text1);
                }

            }
            return v;
        }
    }





}
