/*
 * Builds the settings list screen in code: a black vertical layout holds a FrameLayout, which
 * holds a vertical LinearLayout, which holds a ListView. The list shows rows for the list-clear
 * option, the output directory (only below Android 10) and app info. Values are read from
 * mAppData.mAppSettings when the view is built, so settings must be loaded first. Tapping a row
 * opens a dialog through mAppData.mDlgboxMgr, or the AppInfo dialog. On OK the chosen value goes
 * into mAppSettings and the row's mValueText, and an UPDATEVIEW command is posted so AppData calls
 * updateList. Saving is left to AppData.
 */
package jp.gr.java_conf.appdev.settings;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.appdev.app.linksearch.R;
import jp.gr.java_conf.appdev.tools.DlgboxMgr;
import jp.gr.java_conf.appdev.tools.ToolDbg;
import jp.gr.java_conf.appdev.tools.Tools;

public class ViewSettingList extends LinearLayout{
    /**
     * Supplies the settings, strings, dialog manager, command queue and AppInfo used by every row.
     */
    private AppData     mAppData    = null;

    private ListView    mListView   = null;
    /**
     * The adapter gets this same list. Changes to an item's fields appear once
     * notifyDataSetChanged runs.
     */
    private List<ItemBean> mItemList   = new ArrayList<ItemBean>();

    public String       mCurrentString = null;

	//--------------------------------------------------------------------------------------------------------
	//構築

    public ViewSettingList(Context context, AppData appData) {
        super(context);

        mAppData = appData;

        // control
        initCtrl();
    }

	//--------------------------------------------------------------------------------------------------------
	// function

    public boolean initCtrl(){
        boolean retcd = false;

        // Without AppData or a context nothing is built, and mListView stays null, so updateList
        // does nothing.
        if(mAppData != null){
            Context context = getContext();
            if(context != null){
                LinearLayout.LayoutParams layoutparams;

                //------------------------------------------------------------------------
                // Main

                setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
                setOrientation(LinearLayout.VERTICAL);
                setBackgroundColor(Color.BLACK);
                setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

                //------------------------------------------------------------------------
                // write manually

                FrameLayout layoutFrame;
                {
                    // The frame and the inner layout both fill the parent, so the list covers the
                    // whole screen.
                    layoutFrame = new FrameLayout(context);
                    layoutFrame.setBackgroundColor(Color.TRANSPARENT);
                    layoutparams =
                                new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.FILL_PARENT
                                                , LinearLayout.LayoutParams.FILL_PARENT
                                                );
                    layoutparams.setMargins(0, 0, 0, 0);
                    layoutFrame.setLayoutParams(layoutparams);
                    addView(layoutFrame);
                }

                LinearLayout layout2;
                {
                    layout2 = new LinearLayout(context);
                    layout2.setBackgroundColor(Color.TRANSPARENT);
                    layout2.setOrientation(LinearLayout.VERTICAL);
                    layout2.setGravity(Gravity.TOP);
                    layoutparams =
                                new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.FILL_PARENT
                                                , LinearLayout.LayoutParams.FILL_PARENT
                                                );
                    layoutparams.setMargins(0, 0, 0, 0);
                    layout2.setLayoutParams(layoutparams);
                    layoutFrame.addView(layout2);
                }

                // list view

                ListView listView;
                {
                    listView = new ListView(context);
                    listView.setBackgroundColor(Color.TRANSPARENT);
                    layoutparams =
                                new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.FILL_PARENT
                                                , LinearLayout.LayoutParams.FILL_PARENT
                                                );
                    layoutparams.setMargins(0, 0, 0, 0);
                    // The large weight gives the list all the spare height of layout2.
                    layoutparams.weight = 100000;
                    listView.setLayoutParams(layoutparams);
                    layout2.addView(listView);
                    listView.setScrollingCacheEnabled(false);
                }
                mListView   = listView;

                // item
                {
                    ItemBean itemBean;
                    //--------------------------------------------------------------
                    itemBean = new ItemBean();
                    // Rows appear in the order they are added. Positions shift when the output
                    // directory row is skipped, so click handling goes by mType and not by
                    // position.
                    itemBean.mType = ItemBean.ITEMTYPE_DELATEND;
                    itemBean.mTitle = mAppData.getString(R.string.text_listclearoption);
                    itemBean.mExplanation = mAppData.getString(R.string.text_listclearoption_ex);
                    itemBean.mValueText = getValueStr_DelAtEnd(mAppData.mAppSettings.mDeleteItemAtAppEnd);
                    mItemList.add(itemBean);
                    //--------------------------------------------------------------
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){    // Android10.0未満
                        itemBean = new ItemBean();
                        itemBean.mType = ItemBean.ITEMTYPE_OUTPUTDIR;
                        itemBean.mTitle = mAppData.getString(R.string.text_outputdir);
                        itemBean.mExplanation = mAppData.getString(R.string.text_outputdir_ex);
                        itemBean.mValueText = mAppData.mAppSettings.getOutDir();
                        mItemList.add(itemBean);
                    }
                    //--------------------------------------------------------------
                    itemBean = new ItemBean();
                    itemBean.mType = ItemBean.ITEMTYPE_APPINFO;
                    itemBean.mTitle = mAppData.getString(R.string.text_appinfomation);
                    itemBean.mExplanation = mAppData.getString(R.string.text_appinfomation_ex);
                    // getVerStr can return null; a TextView given null shows empty text.
                    itemBean.mValueText = mAppData.getVerStr();
                    mItemList.add(itemBean);
                }

                // set
                ListAdapter listAdapter = new ListAdapter(getContext(), mItemList);
                mListView.setAdapter(listAdapter);

                // click event
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                     public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                         // The clicked ItemBean comes from the adapter at that position.
                         ItemBean item = (ItemBean)parent.getItemAtPosition(position);
                         if(item != null){
                             switch(item.mType){
                                 // リンクリスト項目削除方法
                                 case ItemBean.ITEMTYPE_DELATEND:
                                     {
                                        // Index 0 maps to true ("clear all") and index 1 maps to
                                        // false, matching the order of selectItems below.
                                        DlgboxMgr.OnSelectListener selectListener = new DlgboxMgr.OnSelectListener(){
                                            public void onSelect(int index, boolean fOk){
                                                if(fOk){
                                                    mAppData.mAppSettings.mDeleteItemAtAppEnd = (index == 0);
                                                    // display
                                                    ItemBean itemBean = getItemBean_byType(ItemBean.ITEMTYPE_DELATEND);
                                                    if(itemBean != null){
                                                        itemBean.mValueText = getValueStr_DelAtEnd(mAppData.mAppSettings.mDeleteItemAtAppEnd);
                                                    }
                                                    // A 1 ms delay makes the redraw run through
                                                    // CommandHandler after this callback has returned.
                                                    mAppData.sendCommand(AppData.COMMANDTYPE_UPDATEVIEW, 0, 0, 1);
                                                }
                                            }
                                        };

                                        // select index
                                        int selectIndex = (mAppData.mAppSettings.mDeleteItemAtAppEnd) ? 0 : 1;

                                        // dialog box
                                        String title = item.mTitle;
                                        String[] selectItems = new String[2];
                                        selectItems[0] = getValueStr_DelAtEnd(true);
                                        selectItems[1] = getValueStr_DelAtEnd(false);

                                        // show
                                        mAppData.mDlgboxMgr.showSingleChoiceDlg(selectItems, title, selectIndex, selectListener);
                                     }
                                     break;
                                 // ダウンロード先の出力ディレクトリ
                                 case ItemBean.ITEMTYPE_OUTPUTDIR:
                                     {
                                         DlgboxMgr.OnCloseListener dlgListener = new DlgboxMgr.OnCloseListener(){
                                                public void onClose(DlgboxMgr.DlgParams dlgParam, boolean fOk){
                                                    if(fOk){
                                                        // The edited text is copied into mOutDir. The row
                                                        // then shows getOutDir, which is what the next edit
                                                        // dialog starts from.
                                                        mAppData.mAppSettings.mOutDir = Tools.copyStr(dlgParam.mValueStr);
                                                        // display
                                                        ItemBean itemBean = getItemBean_byType(ItemBean.ITEMTYPE_OUTPUTDIR);
                                                        if(itemBean != null){
                                                            itemBean.mValueText = mAppData.mAppSettings.getOutDir();
                                                        }
                                                        mAppData.sendCommand(AppData.COMMANDTYPE_UPDATEVIEW, 0, 0, 1);
                                                    }
                                                }
                                            };
                                            // mDlgParamsInit is shared, so it is reset before each
                                            // use to keep fields from an earlier dialog from
                                            // carrying over.
                                            mAppData.mDlgboxMgr.mDlgParamsInit.reset();
                                            mAppData.mDlgboxMgr.mDlgParamsInit.mDlgType = DlgboxMgr.DLGTYPE_EDITTEXT;
                                            mAppData.mDlgboxMgr.mDlgParamsInit.mTitle = item.mTitle;
                                            mAppData.mDlgboxMgr.mDlgParamsInit.mValueStr = mAppData.mAppSettings.getOutDir();
                                            mAppData.mDlgboxMgr.showDlg(mAppData.mDlgboxMgr.mDlgParamsInit, dlgListener);
                                     }
                                     break;
                                 // アプリケーション情報
                                 case ItemBean.ITEMTYPE_APPINFO:
                                     {
                                         // A null title gives a dialog without a title. The store
                                         // button label stays at the AppInfo default unless it was
                                         // changed.
                                         mAppData.getAppInfo().show(
                                                            null
                                                            , R.string.app_name
                                                            , R.drawable.icon
                                                            );
                                     }
                                     break;
                             }
                         }
                     }   
                });

            }
        }
        return retcd;
    }   

    /**
     * Only redraws from the existing ItemBean texts, so mValueText must be updated before this is
     * called.
     */
    public void updateList(){
        ToolDbg.logout("updateList");
        if(mListView != null){
            ListAdapter listAdapter = (ListAdapter)mListView.getAdapter();
            if(listAdapter != null){
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    // タイプから検索
    private ItemBean getItemBean_byType(int iType){
        // Returns the first row with that type, or null. Each type is added at most once, so the
        // match is unique.
        for(ItemBean item : mItemList){
            if(item.mType == iType){
                return item;
            }
        }
        return null;
    }

    // リンクリスト項目削除方法
    private String getValueStr_DelAtEnd(boolean fDel){
        // Gives both the dialog's two choices and the row's value text, so they always read the
        // same.
        if(fDel){
            return mAppData.getString(R.string.text_listclearoption_type_clearall);
        }else{
            return mAppData.getString(R.string.text_listclearoption_type_notclear);
        }
    }

	//--------------------------------------------------------------------------------------------------------
	// private

	class ListAdapter extends ArrayAdapter<ItemBean>{
        /**
         * Used by getView to build each row from listitem_type1.
         */
        public LayoutInflater   mInflater       = null;

		public ListAdapter(Context context, List<ItemBean> objects) {
            super(context, 0, objects);

            mInflater   = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

		@Override
		public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
	    public boolean isEnabled(int position){  
            return true;
        }

        /**
         * Inflates a fresh row on every call and fills its title, explanation and value. If the
         * item is null, it returns convertView as passed.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemBean item = getItem(position);
            if(item != null){
                View view = mInflater.inflate(R.layout.listitem_type1, null);
                TextView textView1 = view.findViewById(R.id.textView1);
                TextView textView2 = view.findViewById(R.id.textView2);
                TextView textView3 = view.findViewById(R.id.textView3);

                // タイトル
                if(textView1 != null){
                    // The title is white and limited to two lines. The explanation is gray, and
                    // the value below it is white.
                    textView1.setTextColor(Color.WHITE);
                    textView1.setText(item.mTitle);
                    textView1.setMaxLines(2);
                }

                // 説明
                if(textView2 != null){
                    textView2.setTextColor(Color.GRAY);
                    textView2.setText(item.mExplanation);
                }

                // 値
                if(textView3 != null){
                    textView3.setTextColor(Color.WHITE);
                    textView3.setText(item.mValueText);
                }

                convertView = view;
            }
            return convertView;
        }
	}

	//--------------------------------------------------------------------------------------------------------
	// bean

	public class ItemBean{
		// Type
        public static final int ITEMTYPE_UNKNOWN	= 0;
		/**
		 * Type codes select the click action and are the key for getItemBean_byType.
		 */
		public static final int ITEMTYPE_DELATEND	= 10;
        public static final int ITEMTYPE_OUTPUTDIR	= 30;
        public static final int ITEMTYPE_APPINFO	= 500;

		// member variable

        public int              mType               = ITEMTYPE_UNKNOWN;
        public int              mIndex              = 0;
        public String           mTitle              = null;
        public String           mExplanation        = null;
        public String           mValueText          = null;
        public boolean          mSelected           = false;

		//--------------------------------------------------------------------------------------------------------
		public void release(){
			// Clears only the text fields; the type and flags stay as they are.
			mTitle          = null;
			mExplanation    = null;
			mValueText      = null;
		}
	}

}
