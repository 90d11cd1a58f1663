/*
 * Keeps an ordered list of download items, each holding a URL, its referring page, a local save
 * folder, progress counters and a state code, and stores the whole list in one file. add only
 * accepts an item whose URL searchUrl does not already find, so the list holds no two items with
 * the same non-null URL. A cursor index walks the list through moveCurrentPosNext and
 * getCurrentItem and becomes -1 past the last item. save and load both go to one synchronized
 * serialize that writes or reads a version number, an item count and then each item's fields in a
 * fixed order; reading first clears the list.
 */
package jp.gr.java_conf.appdev.main;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.appdev.app.linksearch.R;
import jp.gr.java_conf.appdev.tools.ToolDbg;
import jp.gr.java_conf.appdev.tools.ToolFileInOut;
import jp.gr.java_conf.appdev.tools.ToolFilePath;

//----------------------------------------------------------
// ダウンロードプロジェクトの管理
//----------------------------------------------------------
public class DownloadProjectMgr {

	// 状態定義
	public static final int ITEMSTATE_UNKNOWN                   = 0;		// 不明(初期値)
	/**
	 * getStateString maps ITEMSTATE_UNKNOWN and ITEMSTATE_WAIT to the same waiting text; each
	 * other code here has its own text.
	 */
	public static final int ITEMSTATE_WAIT                      = 10;		// DL待ち
	public static final int ITEMSTATE_EXECUTING                 = 30;		// DL中
	public static final int ITEMSTATE_COMPLETE                  = 50;		// DL 完了
	public static final int ITEMSTATE_FAIL                      = 70;		// DL 失敗
	public static final int ITEMSTATE_FAIL_OUTOFRANGE_FILESIZE  = 80;		// ファイルサイズ制限外の為処理スキップ

	private AppData         mAppData = null;			// アプリデータ
	/**
	 * Starts at 0 after initParam or resetCurrentPos and becomes -1 once moveCurrentPosNext passes
	 * the end; deletions do not adjust it, and getCurrentItem returns null for any out-of-range
	 * value.
	 */
	private int             mCurrentIndex = 0;			// 現在の操作位置(ダウンロード実行位置)
	
	/**
	 * Written first by serialize and compared on read; a file holding any other number is rejected
	 * and leaves the list empty.
	 */
	public final int   	mPrfVer = 107;				// serialize()データバージョン
	
	// ダウンロードプロジェクト項目リスト
	private List<DownloadItem>	mDownloadItemList = null;
	
	
	// コンストラクタ
	public DownloadProjectMgr(AppData appData){
		mAppData = appData;
		mDownloadItemList = new ArrayList<DownloadItem>();
	}
	// パラメータ初期化
	public void initParam(){
		// Items are released, not just dropped, so any other reference to them also sees cleared
		// fields.
		deleteAll();					// 要素削除
		mCurrentIndex = 0;				// 現在の操作位置
	}
	// 追加
	public boolean add(final DownloadItem item){
		boolean ret = false;
		if(mDownloadItemList!=null){
			// A repeated URL makes add return false without releasing the item; searchUrl never
			// matches a null URL, so items without a URL are always accepted.
			if(searchUrl(item.mUrl)<0){
				ret = mDownloadItemList.add(item);
			}
		}
		return ret;
	}
	public boolean add(final String url, final String rootpath, final String urlRef){
		return add(new DownloadItem(url, rootpath, urlRef));
	}
	
	// 取得
	public DownloadItem get(final int index){
		DownloadItem item = null;
		// An out-of-range index gives null instead of throwing; getCurrentItem relies on this when
		// the cursor is -1.
		if(index>=0 && index<size()){
			item = mDownloadItemList.get(index);
		}
		return item;
	}
	// 件数取得
	public int size(){
		return (mDownloadItemList!=null ? mDownloadItemList.size() : 0);
	}
	
	// 削除
	public DownloadItem remove(final int index){
		DownloadItem item = null;
		if(index>=0 && index<size()){
			// Unlike delete, the removed item is returned unreleased, so the caller keeps its data
			// and thumbnail.
			item = mDownloadItemList.remove(index);
		}
		return item;
	}
	public boolean delete(final int index){
		DownloadItem item = remove(index);
		if(item!=null){
			item.release();
			return true;
		}
		return false;
	}
	
	public boolean deleteAll(){
		if(mDownloadItemList!=null){
			// 項目要素解放
			for(int i=0;i<size();i++){
				final DownloadItem item = mDownloadItemList.get(i);
				if(item!=null){
					item.release();
				}
			}
			// 項目削除
			mDownloadItemList.clear();
			return true;
		}
		return false;
	}
	
	// 無視設定の項目を削除
	public boolean deleteNotEnable(){
		boolean change = false;
		if(mDownloadItemList!=null){
			// 無視設定の項目を削除
			for(int i=size()-1;i>=0;i--){
				final DownloadItem item = mDownloadItemList.get(i);	// 項目取得
				if(item!=null && item.mEnable==false){				// 無視設定
					final DownloadItem removeitem = mDownloadItemList.remove(i);	// 項目削除
					if(removeitem!=null){
						removeitem.release();							// 項目解放
					}
					change = true;
				}
			}
		}
		return change;
	}
	
	// 新規項目作成(空き要素)
	public DownloadItem createNewItem(){
		return new DownloadItem();
	}
	// 新規項目作成
	public DownloadItem createNewItem(final String url, final String rootpath, final String urlRef){
		return new DownloadItem(url, rootpath, urlRef);
	}

	// リスト取得
	public List<DownloadItem> getDownloadItemList(){
		return mDownloadItemList;
	}
	
	// 現在の位置指定(インクリメント)
	public int moveCurrentPosNext(){
		// With 3 items the cursor goes 0, 1, 2, then -1; on an empty list size()-1 is -1, so the
		// first call already gives -1; from -1 on a non-empty list it moves back to 0.
		if(mCurrentIndex < size()-1){
			mCurrentIndex++;
		}else{
			mCurrentIndex = -1;		// 末尾を超えた場合は-1
		}
		return mCurrentIndex;
	}
	// 現在の位置リセット
	public void resetCurrentPos(){
		mCurrentIndex = 0;
	}
	// 現在の操作位置(ダウンロード実行位置)取得
	public int getCurrentIndex(){
		return mCurrentIndex;
	}
	// 現在の処理項目取得
	public DownloadItem getCurrentItem(){
		return get(getCurrentIndex());
	}
	
	// 同じ項目を既存リストから検索
	public int searchUrl(final String url){
		// Linear scan with exact, case-sensitive equals; returns the first match or -1 and skips
		// items whose URL is null.
		int foundIdx = -1;
		if(url!=null){
			for(int i=0;i<size();i++){
				final DownloadItem item = get(i);
				if(item==null || item.mUrl==null)	continue;
				if(url.equals(item.mUrl)){
					foundIdx = i;
					break;
				}
			}
		}
		return foundIdx;
	}
	
	// リスト情報保存
	public boolean save(final Context context){
		return serialize(context, false);
	}
	// リスト情報読込
	public boolean load(final Context context){
		return serialize(context, true);
	}
	// リスト入出力
	public boolean serialize(final Context context, boolean read){
		return serialize(context, read, AppStatic.FNAME_PROJECTLIST);
	}
	// リスト入出力
	public boolean serialize(final Context context, boolean read, final String path){
		ToolDbg.logout("sirialize  read="+read+"  path="+path);
		boolean ret = false;
		ToolFileInOut data = new ToolFileInOut();
		if(context!=null && path!=null){
			ToolDbg.logout("--open");
			data.setAbsPath(false);	// 相対パス
			if(data.openData(path, read, context)==false){
				ToolDbg.logout("error openData");
			}else{
				// The file is closed only after openData succeeds; on failure ret stays false and
				// the list is not touched, since clearing happens inside the inner serialize.
				ret = serialize(read, data);
				data.closeData();
			}
		}
		ToolDbg.logout("sirialize (end) -> "+ret);
		return ret;
	}
	// リスト入出力
	synchronized private boolean serialize(boolean read, ToolFileInOut data){
		boolean ret = false;
		if(data != null){
			if(read){
				// Clearing first means a rejected version leaves an empty list rather than the
				// previous contents.
				initParam();
			}
			
			// データバージョン
			if(read){
				if(data.readInt(0)!=mPrfVer){
					return ret;
				}
			}else{
				data.writeInt(mPrfVer);
			}
	
			if(read){
				// DownloadItem数
				int dlitemsize = data.readInt(0);			// 読込
				// DownloadItem項目
				for(int i=0;i<dlitemsize;i++){
					// Each item reads its fields back in the order it wrote them; add then drops
					// any item whose URL repeats an earlier one, so the loaded size can be below
					// the stored count.
					final DownloadItem dlitem = new DownloadItem();
					dlitem.serialize(read, data);
					add(dlitem);
				}
			}else{
				// DownloadItem数
				final int dlitemsize = size();
				// The count goes before the items so the reader knows how many item records
				// follow.
				data.writeInt(dlitemsize);
				// DownloadItem要素
				for(int i=0;i<dlitemsize;i++){
					final DownloadItem dlitem = get(i);
					if(dlitem!=null){
						dlitem.serialize(read, data);
					}
				}
			}
			ret = true;
		}
		return ret;
	}
	
	// 状態文字列の取得
	public String getStateString(final int state){
		if(mAppData!=null){
			// Any other code, or a null mAppData, returns null.
			if(state==ITEMSTATE_UNKNOWN || state==ITEMSTATE_WAIT){
				return mAppData.getString(R.string.text_state_wait);
			}else if(state==ITEMSTATE_EXECUTING){
				return mAppData.getString(R.string.text_state_executing);
			}else if(state==ITEMSTATE_COMPLETE){
				return mAppData.getString(R.string.text_state_complete);
			}else if(state==ITEMSTATE_FAIL){
				return mAppData.getString(R.string.text_state_fail);
			}else if(state==ITEMSTATE_FAIL_OUTOFRANGE_FILESIZE){
				return mAppData.getString(R.string.text_state_fail_outoffilesize);
			}
		}
		return null;
	}
	//------------------------------------------------------------
	//－－－－ ダウンロードプロジェクトの構成項目定義 ここから －－－－
	//------------------------------------------------------------

	// 項目クラス
	public class DownloadItem{
		/**
		 * Items with this false are removed by deleteNotEnable; release also sets it to false.
		 */
		public boolean		mEnable;			// 処理実行対象となるフラグ
		public String  		mUrl;				// リンク
		public String  		mUrlRef;			// リンク元ページ
		public String  		mLocalPath;			// 保存ローカルパス
		public String  		mResultFilePath;	// 実行結果ファイルパス
	
		public int     		mState;				// 状態
		public int     		mErrorCode;			// エラーコード
		/**
		 * Both counters are int, so they cannot exceed Integer.MAX_VALUE.
		 */
		public int        	mSizeDownloaded;	// ダウンロードデータサイズ
		public int 			mSizeAll;			// 全体のデータサイズ
		
		// プレビュー画像
		public Bitmap		mThumbBmp;
		
		// 空項目
		public DownloadItem(){
			// A new empty item starts enabled, unlike a released one.
			mEnable = true;
			mUrl = null;
			mUrlRef = null;
			mLocalPath = null;
			mResultFilePath = null;
			mState = ITEMSTATE_UNKNOWN;
			mErrorCode = 0;
			mSizeDownloaded = 0;
			mSizeAll = 0;
			
			mThumbBmp = null;
		}
		// 項目
		public DownloadItem(final String url, final String rootpath, final String urlRef){
			this();
			// Each non-null argument is copied into a new String; null stays null.
			mUrl = (url==null ? null : new String(url));
			mLocalPath = (rootpath==null ? null : new String(rootpath));
			mUrlRef = (urlRef==null ? null : new String(urlRef));
			// ローカルパス末尾に"/"が必要なので追加する
			if(mLocalPath!=null){
				// The save folder must end with "/", so the separator is appended only when it is
				// missing.
				mLocalPath = ToolFilePath.addStrIfNot(mLocalPath, "/");
			}
		}
		// パラメータ初期化
		public void initParam(){
			release();
		}
		// 構成要素解放
		public void release(){
			// Sets mEnable to false as well, so a released item that is still in the list is
			// removed by deleteNotEnable.
			mEnable = false;
			mUrl = null;
			mUrlRef = null;
			mLocalPath = null;
			mResultFilePath = null;
			mState = ITEMSTATE_UNKNOWN;
			mErrorCode = 0;
			mSizeDownloaded = 0;
			mSizeAll = 0;
			if(mThumbBmp!=null){
				try{
					// recycle frees the bitmap's pixel memory; any exception is swallowed so the
					// reference is still cleared.
					mThumbBmp.recycle();
				}catch(Exception e){
					;
				}
				mThumbBmp = null;
			}
		}
		
		// ファイル名の取得
		public String getFilename(){
			// This and the next two helpers parse mUrl, not mLocalPath or mResultFilePath.
			String filename = ToolFilePath.getFNameOrDirName(mUrl);
			return filename;
		}
		// (Filename)
		public String getFname(){
			return ToolFilePath.splitPath_fname(mUrl);
		}
		// (ext)
		public String getExt(){
			return ToolFilePath.splitPath_ext(mUrl);
		}

		// データ入出力
		public boolean serialize(boolean read, ToolFileInOut data){
			boolean ret = false;
			if(data != null){
				if(read){
					// Reading starts from a released item; the thumbnail is never stored, so it
					// stays null after a load.
					initParam();
				}
	
				// 処理実行フラグ
				if(read){
					// Fields go in one fixed sequence, the flag, four strings, then four ints;
					// changing it makes older files misread unless mPrfVer changes too.
					mEnable = data.readBoolean(mEnable);
				}else{
					data.writeBoolean(mEnable);
				}
				
				// リンク
				if(read){
					mUrl = data.readString();
				}else{
					data.writeString(mUrl);
				}
				// リンク元ページ
				if(read){
					mUrlRef = data.readString();
				}else{
					data.writeString(mUrlRef);
				}
				// 保存ローカルパス
				if(read){
					mLocalPath = data.readString();
				}else{
					data.writeString(mLocalPath);
				}
				// 実行結果ファイルパス
				if(read){
					mResultFilePath = data.readString();
				}else{
					data.writeString(mResultFilePath);
				}
	
				// 状態
				if(read){
					mState = data.readInt(mState);
				}else{
					data.writeInt(mState);
				}
				// エラーコード
				if(read){
					mErrorCode = data.readInt(mErrorCode);
				}else{
					data.writeInt(mErrorCode);
				}
	
				// ダウンロードデータサイズ
				if(read){
					mSizeDownloaded = data.readInt(mSizeDownloaded);
				}else{
					data.writeInt(mSizeDownloaded);
				}
				// 全体のデータサイズ
				if(read){
					mSizeAll = data.readInt(mSizeAll);
				}else{
					data.writeInt(mSizeAll);
				}
	
				ret = true;
			}
			return ret;
		}

	}
	//----------------------------------------------
	//－－－－ ダウンロード項目の定義 ここまで －－－－
	//----------------------------------------------

}
