/*
 * Acts as the controller behind MainActivity. It owns the settings, the stored download list, the
 * page analyzer, the dialogs, ads and progress UI, and routes work through a Handler-based command
 * queue. Startup runs as a chain: resume creates the handler and posts COMMANDTYPE_REQGDPR, whose
 * consent result posts COMMANDTYPE_INITAPP, whose loader thread posts COMMANDTYPE_INITAPP2, which
 * shows the list view. Background threads that add links, save the list or export it never touch
 * the UI; they report back through sendCommand. The int mInitState (0, 2, 3) gates the menu,
 * intent handling and saving on pause.
 */
package jp.gr.java_conf.appdev.main;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import com.google.android.gms.ads.MobileAds;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;

import jp.gr.java_conf.appdev.app.linksearch.R;
import jp.gr.java_conf.appdev.saf.SAFile;
import jp.gr.java_conf.appdev.saf.SafUi;
import jp.gr.java_conf.appdev.settings.SettingActivity;
import jp.gr.java_conf.appdev.tools.AdMgr;
import jp.gr.java_conf.appdev.tools.DlgboxMgr;
import jp.gr.java_conf.appdev.tools.ProgressMgr;
import jp.gr.java_conf.appdev.tools.ToolDbg;
import jp.gr.java_conf.appdev.tools.ToolFilePath;
import jp.gr.java_conf.appdev.tools.Tools;
import jp.gr.java_conf.appdev.tools.UMPMgr;

public class AppData {
	//------------------------------------------------------------
	public static final int COMMANDTYPE_UNKNOWN = 0;
	/**
	 * Message.what codes that sendCommand posts and CommandHandler.commandExecute switches on.
	 * They only need to be distinct from each other, which every value here is.
	 */
	public static final int COMMANDTYPE_INVALIDATE = 10;
	public static final int COMMANDTYPE_EXECUTE_MENU = 8;
	public static final int COMMANDTYPE_REGIST_ITEM = 130;
	public static final int COMMANDTYPE_EXITAPP = 30;
	public static final int COMMANDTYPE_UPDATE_LAYOUT = 50;
	public static final int COMMANDTYPE_UPDATE_LISTVIEW = 51;
	public static final int COMMANDTYPE_INVALIDATE_LISTVIEW = 52;
	public static final int COMMANDTYPE_UPDATE_CURRENT = 53;
	public static final int COMMANDTYPE_SHOWCLOSEFOLDERLIST = 55;

	public static final int COMMANDTYPE_INITAPP = 20;
	public static final int COMMANDTYPE_INITAPP2 = 21;
	public static final int COMMANDTYPE_END_PROJECTDATAADD = 100;
	public static final int COMMANDTYPE_END_PROGRESS = 110;
	public static final int COMMANDTYPE_LOADSETTING = 180;
	public static final int COMMANDTYPE_SAVESETTING = 170;
	public static final int COMMANDTYPE_TITLEPROGRESS_UPDATE = 230;
	public static final int COMMANDTYPE_TITLEPROGRESS_SHOW = 250;
	public static final int COMMANDTYPE_CLEARLIST = 270;
	public static final int COMMANDTYPE_SETLISTPOS_VISIBLE = 300;
	public static final int COMMANDTYPE_SHOWPROPERTY = 310;
	public static final int COMMANDTYPE_END_DOWNLOAD = 200;
	public static final int COMMANDTYPE_OUTPUTDATA = 330;
	public static final int COMMANDTYPE_OUTCLIPBORD = 335;
	public static final int COMMANDTYPE_SHOWTOAST = 337;
	public static final int COMMANDTYPE_REQGDPR = 738;
	public static final int COMMANDTYPE_PERMIT = 750;
	public static final int COMMANDTYPE_SHOWVIEW = 751;
	public static final int COMMANDTYPE_SHOWHELP = 753;



	//------------------------------------------------------------
	private static final int ID_MENU_SETTING = 6;
	/**
	 * Menu item ids given to menu.add in prepareOptionsMenu and matched again in
	 * executeMenuCommand.
	 */
	private static final int ID_MENU_EXITAPP = 8;
	private static final int ID_MENU_CLEAR_ITEM = 11;
	private static final int ID_MENU_SETTINGS_GDPR = 12;
	private static final int ID_MENU_HELP = 14;


	//------------------------------------------------------------
	public static final int VIEWTYPE_UNKNOWN = 0;
	/**
	 * View type codes for showView. VIEWTYPE_FILELIST is the only one that builds a view.
	 */
	public static final int VIEWTYPE_FILELIST = 30;
	//------------------------------------------------------------
	public MainActivity mMainActivity = null;

	private DisplayMetrics mMetrics = null;
	/**
	 * Created anew in each resume. Until the first resume it is null, so sendCommand silently
	 * drops every command.
	 */
	private CommandHandler mCommandHandler = null;
	private ProgressDialog mProgressDialog = null;
	public DlgboxMgrAddItem mDlgboxMgr = null;
	private TitlebarProgress mTitlebarProgress = null;
	/**
	 * Holds the running add thread so endProjectDataAdd can read its mCount after the thread posts
	 * COMMANDTYPE_END_PROJECTDATAADD.
	 */
	private ProjectDataAddThread mProjectDataAddThread = null;

	public AppSettings mAppSettings = null;
	public DownloadProjectMgr mDownloadProjectMgr = null;
	public AdMgr mAdMgr = null;
	public WebPageAnalizer mWebPageAnalizer = null;

	/**
	 * Default text for the add-URL dialog. The constructor, onNewIntent, COMMANDTYPE_INITAPP2 and
	 * a confirmed dialog each overwrite it.
	 */
	public String mDefInputUrl = null;

	private int mCurrentViewType = AppData.VIEWTYPE_UNKNOWN;

	private ViewFileList mViewFileList = null;

	/**
	 * 0 before startup, 2 once the loader thread is started, 3 once COMMANDTYPE_INITAPP2 has run.
	 */
	private int mInitState = 0;

	/**
	 * Text for COMMANDTYPE_OUTCLIPBORD, which copies it and then sets it back to null.
	 */
	private String mOutputText = null;
	/**
	 * Message for COMMANDTYPE_SHOWTOAST when that command has param1 of zero; showToast sets it.
	 */
	private String mToastMsg = null;
	private String mIntentCallUrl = null;

	private DlgboxMgrHelp mDlgboxMgrHelp = null;
	private boolean mCheckingPermission = false;

	private boolean mExecGDPR = false;

	private ProgressMgr mProgressMgr = null;

	private UMPMgr mUMPMgr = null;
	private SafUi mSafUi = null;

	//------------------------------------------------------------
	public void onNewIntent(final Intent intent) {
		// A non-empty URL from the new intent becomes the default for the next add dialog. An
		// empty or null result keeps the previous default.
		mIntentCallUrl = IntentCallMgr.updateIntentData(intent);
		if ((mIntentCallUrl != null) && (mIntentCallUrl.length() > 0)) {
			mDefInputUrl = new String(mIntentCallUrl);
		}

		// Before state 2, COMMANDTYPE_INITAPP2 picks up the intent URL instead. So only a running
		// app that is handed a URL posts the add dialog here, 177 ms later.
		if (getInitState() >= 2) {
			if ((mIntentCallUrl != null) && (mIntentCallUrl.length() > 0)) {
				sendCommand(AppData.COMMANDTYPE_REGIST_ITEM, 0, 0, 177);
			}
		}
	}

	//------------------------------------------------------------
	public AppData(MainActivity activity) {
		mMainActivity = activity;

		mInitState = 0;

		// Every helper gets this AppData or the activity, so it must be built before any command
		// can reach them.
		mAppSettings = new AppSettings(activity);
		mDownloadProjectMgr = new DownloadProjectMgr(this);

		mWebPageAnalizer = new WebPageAnalizer(this);

		mDlgboxMgr = new DlgboxMgrAddItem(activity, this);
		mDlgboxMgrHelp = new DlgboxMgrHelp(activity);

		mTitlebarProgress = new TitlebarProgress(activity);

		mUMPMgr = new UMPMgr();

		// The ads SDK is initialized before the banner manager is created.
		MobileAds.initialize(getContext());
		mAdMgr = new AdMgr(AdMgr.ADTYPE_BANNER, AppStatic.ADMOB_PUB_CODE_THISAPP, AppStatic.ADMOB_TESTMODE);

		mSafUi = new SafUi(getActivity());

		mProgressMgr = new ProgressMgr(getContext());

		mIntentCallUrl = IntentCallMgr.updateIntentData(activity);

		if ((mIntentCallUrl != null) && (mIntentCallUrl.length() > 0)) {
			mDefInputUrl = new String(mIntentCallUrl);
		}else{
			mDefInputUrl = "http://";
		}

		// Display metrics feed getScaledDensity. Failures are swallowed, and getScaledDensity uses
		// 1.0 only when mMetrics is null.
		try {
            mMetrics = new DisplayMetrics();
            mMainActivity.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
			ToolDbg.logout("A-" + mMetrics.toString());
        } catch (Exception e) {}
	}

	public void resume(final Activity activity) {
		// The handler takes the Looper of the calling thread, so resume must run on the UI thread.
		// The consent request is posted only on the first resume, because COMMANDTYPE_REQGDPR sets
		// mExecGDPR.
		mCommandHandler = new CommandHandler();
		if (!mExecGDPR) {
			sendCommand(COMMANDTYPE_REQGDPR);
		}
		if (mAdMgr != null) {
			mAdMgr.onResume();
		}
	}

	public void pause(final Activity activity) {
		// Saves the list on a background thread on every pause, once the start has loaded it, so an
		// empty or half-loaded list never replaces the stored one.
		if (getInitState() >= 3) {
			saveDlProject();
		}
		if (mAdMgr != null) {
			mAdMgr.onPause();
		}
	}

	public void destroy(final Activity activity) {
		if (mAdMgr != null) {
			mAdMgr.onDestroy();
		}
    }

	/**
	 * Returns true for every request.
	 */
	public boolean activityResult(int requestCode, int resultCode, Intent data) {
		ToolDbg.logout("activityResult( " + requestCode);

		// Request ID_SELECTFOLDER returns a folder chosen for the add dialog. Every other result
		// reloads the settings, since SettingActivity may have changed them, and is passed to the
		// SAF helper.
		if (requestCode != AppStatic.ID_SELECTFOLDER) {
			if (mAppSettings != null){
				if (mMainActivity != null) {
                    mAppSettings.load();
                    mSafUi.onActivityResult(requestCode, resultCode, data);
				}
			}
		} else {
			if (resultCode == Activity.RESULT_OK) {
				if (mMainActivity != null) {
					if (mDlgboxMgr != null) {
						if (mDlgboxMgr.mEditTextSub != null) {
							if (data != null) {
								try {
									String dirpath = data.getStringExtra(AppStatic.INTENTDATANAME_FOLDER);
									if (ToolFilePath.isDir(dirpath)) {
										mDlgboxMgr.mEditTextSub.setText(dirpath);
									}
								} catch (Exception e) {};
							}
						}
					}
				}
			}
		}

		return true;
	}

	
	public boolean createOptionsMenu(final Menu menu) {
		return true;
	}

	/**
	 * The menu is rebuilt from scratch on each call. Before state 2 it stays empty;
	 * COMMANDTYPE_INITAPP2 calls invalidateOptionsMenu so it fills in once startup is done.
	 */
	public boolean prepareOptionsMenu(final Menu menu) {
		MenuItem mi;

		menu.clear();

		if (getInitState() < 2) {
			return true;
		}

		mi = menu.add(0, ID_MENU_CLEAR_ITEM, 0, getString(R.string.msg_clear_lisr));
		mi.setIcon(android.R.drawable.ic_menu_delete);
		mi.setEnabled(true);

		mi = menu.add(0, ID_MENU_SETTING, 0, getString(R.string.msg_setting));
		mi.setIcon(android.R.drawable.ic_menu_manage);
		mi.setEnabled(true);

		mi = menu.add(0, ID_MENU_HELP, 0, getString(R.string.help));
		mi.setIcon(android.R.drawable.ic_menu_help);
		mi.setEnabled(true);

		mi = menu.add(0, ID_MENU_EXITAPP, 0, getString(R.string.msg_exit_app));
		mi.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		mi.setEnabled(true);

		return true;
	}

	public boolean executeMenuCommand(final int itemId) {
		boolean execed = false;
		{
			switch(itemId) {
			case ID_MENU_SETTING:
				showSetting();
				break;
			case ID_MENU_EXITAPP:
				exitApp();
				break;
			case ID_MENU_CLEAR_ITEM:
				// param1 of 1 asks COMMANDTYPE_CLEARLIST to delete every item rather than only
				// those that are not enabled.
				sendCommand(AppData.COMMANDTYPE_CLEARLIST, 1, 0);
				break;
			case ID_MENU_HELP:
				sendCommand(AppData.COMMANDTYPE_SHOWHELP);
				break;
			}
		}
		return execed;
	}

	public int getInitState() {
		return mInitState;
	}

	public void setInitState(int state) {
		mInitState = state;
	}

	public void exitApp() {
		exitApp(false);
	}

	/**
	 * With soft_exit true the settings are saved and the activity keeps running.
	 */
	public void exitApp(boolean soft_exit) {
		if (mMainActivity != null) {
			mAppSettings.save();

			if (!soft_exit) {
				mMainActivity.finish();
			}
		}
	}

	public MainActivity getMainActivity() {
		return mMainActivity;
	}

	public Activity getActivity() {
		return mMainActivity;
	}

	public Context getContext() {
		return mMainActivity;
	}

	public AdMgr getAdMgr() {
		return mAdMgr;
	}

	public DlgboxMgrAddItem getDlgboxMgr() {
		return mDlgboxMgr;
	}

	public DlgboxMgrHelp getDlgboxMgrHelp() {
		return mDlgboxMgrHelp;
	}

	public UMPMgr getUMPMgr() {
		return mUMPMgr;
	}

	/**
	 * Turns a null lookup into "" so callers can concatenate or format the result without a null
	 * check.
	 */
	public String getString(int id) {
		String res_str = Tools.getResString(id, mMainActivity);
		if (res_str == null) {
			res_str = "";
		}
		return res_str;
	}

	public float getScaledDensity() {
		float r = 1.0f;
		if (mMetrics != null) {
			r = mMetrics.scaledDensity;
		}
		return r;
	}

	/**
	 * Ad height scaled by the font density, e.g. 50 × 3.0 gives 150 pixels. Returns 0 once mAdMgr
	 * is null, which happens when consent fails.
	 */
	public int getAdHeightPixel() {
		int rHeight = 0;
		if (mAdMgr != null) {
			rHeight = (int)(mAdMgr.getAdHeight() * getScaledDensity());
		}
		return rHeight;
	}

	/**
	 * Saves first so SettingActivity reads current values. On return, activityResult reloads
	 * whatever it changed.
	 */
	public void showSetting() {
		if (mAppSettings == null) {
			return;
		}

		if (mMainActivity != null) {
			mAppSettings.save();
			try {
				Intent callact = new Intent(mMainActivity, SettingActivity.class);
				callact.putExtra(jp.gr.java_conf.appdev.settings.AppData.KEYNAME_TYPE, jp.gr.java_conf.appdev.settings.AppData.SETTINGTYPE_BASE);
				mMainActivity.startActivityForResult(callact, AppStatic.ID_ACTIVITY_SETTING);
			} catch (Exception e) {}
		}
	}

	public boolean showView(int viewType) {
		return showView(viewType, false);
	}

	/**
	 * Builds a new view only when viewType differs from the current type and is VIEWTYPE_FILELIST.
	 * Any other request leaves the content unchanged and returns false.
	 */
	public boolean showView(int viewType, boolean forceChange) {
		boolean changed = false;
		ToolDbg.logout("showView " + viewType);

		if (mMainActivity != null) {
			ViewFileList viewFileList = null;

			if (viewType != mCurrentViewType) {
				if (viewType == VIEWTYPE_FILELIST) {
					viewFileList = new ViewFileList(mMainActivity, this);
					mViewFileList = viewFileList;
				}

				if (viewFileList != null) {
					mMainActivity.setContentView(viewFileList);
					mCurrentViewType = viewType;
					changed = true;
				}
			}
		}
		return changed;
	}

	/**
	 * The dialog fields are reset, then filled with the title and the current default URL. The
	 * save folder comes back in mValueStrSub, which activityResult fills when a folder is picked.
	 */
	public boolean addNewItem() {
		boolean result = false;

		if (mDlgboxMgr != null) {
			DlgboxMgr.OnCloseListener onCloseListener = new DlgboxMgr.OnCloseListener() {
				@Override
				public void onClose(DlgboxMgr.DlgParams dlgParams, boolean fOk) {
					// On OK, the entered URL is kept as the next default and saved to settings
					// before the add thread starts. A null URL is still passed on, and
					// startProjectDataAdd rejects it.
					if (fOk) {
						if (dlgParams.mValueStr != null) {
							mDefInputUrl = new String(dlgParams.mValueStr);
							mAppSettings.mWebPageUrl = new String(dlgParams.mValueStr);
							mAppSettings.save();
						}

						startProjectDataAdd(dlgParams.mValueStr, dlgParams.mValueStrSub);		
					}
				}
			};

			mDlgboxMgr.mDlgParamsInit.reset();
			mDlgboxMgr.mDlgParamsInit.mTitle = getString(R.string.text_add_url_title);

			mDlgboxMgr.mDlgParamsInit.mValueStr = mDefInputUrl;

			result = mDlgboxMgr.showAddDlg(mDlgboxMgr.mDlgParamsInit, onCloseListener);
		}
		return result;
	}

	/**
	 * May be called from worker threads. The text is stored and shown later by the handler, so a
	 * second call before the first is handled replaces the message.
	 */
	public void showToast(final String msg) {
		mToastMsg = msg;
		sendCommand(AppData.COMMANDTYPE_SHOWTOAST, 0, 0);
	}

	/**
	 * Empties the visible list first, then deletes from the manager. saveDlProject then saves on a
	 * thread, which posts COMMANDTYPE_UPDATE_LISTVIEW to redraw.
	 */
	public boolean clearProjectList(boolean clearAll) {
		boolean res = false;
		if (mDownloadProjectMgr == null) {
			return res;
		}
		
		if (mCurrentViewType == VIEWTYPE_FILELIST) {
			if (mViewFileList != null) {
				mViewFileList.clearList();
			}
		}

		if (clearAll) {
			res = mDownloadProjectMgr.deleteAll();
		}else{
			res = mDownloadProjectMgr.deleteNotEnable();
		}

		saveDlProject();

		return res;
	}

	/**
	 * Returns true only when the clipboard call finished without an exception. A null text does
	 * nothing and returns false.
	 */
	public boolean copyText(final String text){
		boolean res = false;
		if (text != null) {
			try{
				Context context = getMainActivity();
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {// 2.x以前
					ClipboardManager manager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
					manager.setText(text);
				}else{// 3.0以降
					android.content.ClipboardManager manager = (android.content.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
					// The clip gets an empty label; only its plain text matters.
					ClipData data = ClipData.newPlainText("", text);
					manager.setPrimaryClip(data);
				}
				res = true;
			}catch(Exception e){}
		}
		return res;
	}

	public void updateCtrls() {
	}

	//------------------------------------------------------------
	public void sendCommand (final int commandType) {
		sendCommand (commandType, 0, 0, 0);
	}

	public void sendCommand (final int commandType, final int param1, final int param2) {
		sendCommand (commandType, param1, param2, 0);
	}

	/**
	 * interval is a delay in milliseconds before the handler runs the command. Exceptions while
	 * posting are swallowed, so a failed post simply never runs.
	 */
	public void sendCommand (final int commandType, final int param1, final int param2, final int interval) {
		if (mCommandHandler != null) {
			try{
				Message message = new Message();
				if (message != null) {
					message.what = commandType;
					message.arg1 = param1;
					message.arg2 = param2;
					mCommandHandler.sendMessageDelayed( message, interval);
				}
			} catch (Exception e) {}
		}
	}

	/**
	 * Each call builds a new dialog and overwrites the field. Cancelling only logs; a running add
	 * thread keeps going.
	 */
	public  boolean startProgress(final String title, final String msg) {
		boolean suc = false;

		if (mMainActivity != null) {
			mProgressDialog = new ProgressDialog(mMainActivity);
			if (title != null) {
				mProgressDialog.setTitle(title);
			}
			mProgressDialog.setMessage((msg != null) ? msg : "");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					ToolDbg.logout("Canceled!!");
				}});
			try {
				mProgressDialog.show();

				suc = true;
			} catch (Exception e) {}
		}

		return suc;
	}

	/**
	 * Clearing the field makes later updateProgress and updateProgressTitle calls do nothing.
	 */
	public  void endProgress() {
		if (mProgressDialog != null) {
			try {
				mProgressDialog.dismiss();
			} catch (Exception e) {}
			mProgressDialog = null;
		}
	}

	public  void updateProgress(final String msg) {
		if (mProgressDialog != null) {
			try {
				mProgressDialog.setMessage((msg != null) ? msg : "");
			} catch (Exception e) {}
		}
	}

	public  void updateProgressTitle(final String title) {
		if (mProgressDialog != null) {
			try {
				mProgressDialog.setTitle((title != null) ? title : "");
			} catch (Exception e) {}
		}
	}

	/**
	 * The do/while(false) lets each check break out carrying its error id. If the thread cannot
	 * start, errMsg is already 0, so no toast is shown.
	 */
	public boolean startProjectDataAdd(final String url, final String savePath) {
		boolean res = false;
		int errMsg = R.string.msg_error_save_dir;

    	do {
    		res = false;
			// An empty or null URL reports the URL error. A null folder, or one that still does
			// not exist after makeDir, reports the folder error.
			if ((url == null) || (url.length() < 1)){
				errMsg = R.string.msg_error_webpage_url;
				break;
			}
    		if (savePath == null){
				errMsg = R.string.msg_error_save_dir;
				break;
			}
    		String path = ToolFilePath.addStrIfNot(savePath, "/");
			ToolFilePath.makeDir(path);
    		if (ToolFilePath.isExist(path) == false) {
				errMsg = R.string.msg_error_save_dir;
				break;
			}
    		errMsg = 0;
    		try {
				// The URL and path are set before start(), so the thread sees them. The spinner
				// appears right after the thread is started.
				mProjectDataAddThread = new ProjectDataAddThread();
				mProjectDataAddThread.mUrl = new String(url);
				mProjectDataAddThread.mSavePath = new String(path);
				mProjectDataAddThread.start();
				startProgress(null, getString(R.string.msg_analizing));
				res = true;
			} catch (Exception e) {
                break;
            }
		}while (false);

    	if ((res == false) && (errMsg > 0)) {
    		Tools.showToast(errMsg, mMainActivity);
    	}

		return res;
	}
	/**
	 * Runs on the handler after the add thread finishes. It closes the spinner, refreshes the list
	 * and shows how many links were added. It always returns false.
	 */
	public boolean endProjectDataAdd() {
		boolean suc = false;
		endProgress();

		sendCommand(AppData.COMMANDTYPE_UPDATE_LISTVIEW);

		if (mProjectDataAddThread != null) {
			String fmt = getString(R.string.fomat_msg_addurl);
			String str = String.format(fmt, mProjectDataAddThread.mCount);
			Tools.showToast(str, mMainActivity);
		}
		mProjectDataAddThread = null;

		return suc;
	}

	public boolean backkey() {
		return false;
	}

	//------------------------------------------------------------
	public void saveDlProject() {
		try {
			AppFuncThread appFuncThread = new AppFuncThread();
			appFuncThread.mFuncType = AppFuncThread.TYPE_SAVE_DLPROJ;
			appFuncThread.start();
		} catch (Exception e) {};
	}

	public void saveList() {
		saveList(null, null);
	}

	/**
	 * A null docFile writes to the path from settings; otherwise the file is written through the
	 * storage access framework.
	 */
	public void saveList(final DocumentFile docFile, final String fname) {
		SaveThread saveThread = new SaveThread(docFile, fname);
		saveThread.start();
	}

	//------------------------------------------------------------
	public class CommandHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				commandExecute(msg.what, msg.arg1, msg.arg2);
			}
		}

		public void commandExecute(final int commandType, final int param1, final int param2) {
			// COMMANDTYPE_UNKNOWN is the only code not logged.
			if (commandType != COMMANDTYPE_UNKNOWN) {
				ToolDbg.logout("command " + commandType);
				ToolDbg.logout("param1 " + param1);
				ToolDbg.logout("param2 " + param2);
			}

			switch (commandType) {
			case COMMANDTYPE_UNKNOWN:{
				break;
			}
			case COMMANDTYPE_EXECUTE_MENU:{
				break;
			}
			case COMMANDTYPE_EXITAPP:{
				break;
			}
			case COMMANDTYPE_UPDATE_LAYOUT:{
				break;
			}
			case COMMANDTYPE_UPDATE_LISTVIEW:{
				if (mCurrentViewType == VIEWTYPE_FILELIST) {
					if (mViewFileList != null) {
						mViewFileList.updateList();
					}
				}
				break;
			}
			case COMMANDTYPE_INVALIDATE_LISTVIEW:{
				if (mCurrentViewType == VIEWTYPE_FILELIST) {
					if (mViewFileList != null) {
						mViewFileList.invalidateList();
					}
				}
				break;
			}
			case COMMANDTYPE_INITAPP:{
				// State 2 is set as soon as the loader thread starts, not when it finishes. The
				// menu and onNewIntent treat 2 as ready, but the view appears only with
				// COMMANDTYPE_INITAPP2, which that thread posts once the list is loaded (state 3).
				if (getInitState() < 2) {
					try {
						AppFuncThread appFuncThread = new AppFuncThread();
						appFuncThread.mFuncType = AppFuncThread.TYPE_LOAD_INIT;
						appFuncThread.start();
					} catch (Exception e) {};
					mInitState = 2;
				}
				break;
			}
			case COMMANDTYPE_INITAPP2:{
				mInitState = 3;
				if ((mIntentCallUrl != null) && (mIntentCallUrl.length() > 0)) {
					mDefInputUrl = new String(mIntentCallUrl);
				}else if ((mAppSettings.mWebPageUrl != null) && (mAppSettings.mWebPageUrl.length() > 0)) {
					mDefInputUrl = new String(mAppSettings.mWebPageUrl);
				}else{
					mDefInputUrl = "https://";
				}

				if (mDefInputUrl != null) {
					if (mDefInputUrl.equals("https://")) {
						sendCommand(COMMANDTYPE_SHOWHELP);
					}
				}
				
				showView(VIEWTYPE_FILELIST);

				// The add dialog is posted 177 ms later so it opens after the list view is in
				// place.
				if ((mIntentCallUrl != null) && (mIntentCallUrl.length() > 0)) {
					sendCommand(AppData.COMMANDTYPE_REGIST_ITEM, 0, 0, 177);
				}

				try {
					getActivity().invalidateOptionsMenu();
				} catch (Exception e) {}
				break;
			}
			case COMMANDTYPE_REGIST_ITEM:{
				addNewItem();
				break;
			}
			case COMMANDTYPE_INVALIDATE:{
				updateCtrls();
				break;
			}
			case COMMANDTYPE_END_PROGRESS:{
				endProgress();
				break;
			}
			case COMMANDTYPE_END_PROJECTDATAADD:{
				endProjectDataAdd();
				break;
			}
			case COMMANDTYPE_LOADSETTING:{
				if (mAppSettings != null) {
					// A param1 above zero runs the load or save on a new thread. Zero or less runs
					// it on the handler thread and blocks until done.
					if (param1 > 0) {
						Thread thread = new Thread() {
			    			public void run() {
			    				mAppSettings.load();
			    			}
						};
						thread.start();
					} else {
						mAppSettings.load();
					}
				}
				break;
			}
			case COMMANDTYPE_SAVESETTING:{
				if (mAppSettings != null) {
					if (param1 > 0) {
						Thread thread = new Thread() {
			    			public void run() {
			    				mAppSettings.save();
			    			}
						};
						thread.start();
					} else {
						mAppSettings.save();
					}
				}
				break;
			}
			case COMMANDTYPE_TITLEPROGRESS_SHOW:{
				if (mTitlebarProgress != null) {
					// Any non-zero param1 shows the bar and zero hides it.
					mTitlebarProgress.show((param1 != 0) ? true : false);
				}
				break;
			}
			case COMMANDTYPE_TITLEPROGRESS_UPDATE:{
				if (mTitlebarProgress != null) {
					mTitlebarProgress.setProgress(param1);
				}
				break;
			}
			case COMMANDTYPE_CLEARLIST:{
				boolean clearAll = false;
				if (param1 != 0) {
					clearAll  = true;
				}
				clearProjectList(clearAll);
				break;
			}
			case COMMANDTYPE_END_DOWNLOAD:{
				break;
			}
			case COMMANDTYPE_OUTPUTDATA:{
				saveList();
				break;
			}
			case COMMANDTYPE_OUTCLIPBORD:{
				// The text is cleared whether or not the copy worked, and the toast reports which
				// happened.
				boolean res = copyText(mOutputText);
				mOutputText = null;
				Tools.showToast((res ? R.string.outputtext_ok : R.string.outputtext_error), getMainActivity());
				break;
			}
			case COMMANDTYPE_SHOWTOAST:{
				// A non-zero param1 is taken as a string resource id. Zero falls back to the text
				// set by showToast().
				if (param1 != 0){
					Tools.showToast(param1, getMainActivity());						
				}else{
					if (mToastMsg != null) {
						Tools.showToast(mToastMsg, getMainActivity());
					}
				}

				break;
			}
			case COMMANDTYPE_REQGDPR:{
				// Set before the request so a later resume cannot start a second one. On failure
				// the ad manager is dropped, and every ad call checks for null. Startup goes on
				// with COMMANDTYPE_INITAPP either way.
				mExecGDPR = true;
				if (getUMPMgr() != null) {
					getUMPMgr().execute(getActivity(), new UMPMgr.OnResultListener() {
						@Override
						public void onResult(boolean success) {
							ToolDbg.logout("UMP result -> " + success);
							if (!success) {
								mAdMgr = null;
							}
							sendCommand(AppData.COMMANDTYPE_INITAPP);
						}});
				}else{
					sendCommand(AppData.COMMANDTYPE_INITAPP);
				}
				break;
			}
			case COMMANDTYPE_SHOWPROPERTY:{
				break;
			}
			case COMMANDTYPE_SHOWCLOSEFOLDERLIST:{
				break;
			}
			case COMMANDTYPE_PERMIT: {
				// From Android 10 the export goes through a document picker, with no storage
				// permission. The chosen document and name are passed to saveList.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					final String fname = AppSettings.getFName();
					mSafUi.showPicker(fname, "text/plain", true, new SafUi.OnResultListener() {
						@Override public void onResult(boolean result, DocumentFile documentFile, boolean isNewFile) {
							if (result) {
								saveList(documentFile, fname);
							}
						}});
				} else {
					// Before Android 10, export needs WRITE_EXTERNAL_STORAGE. When it is granted,
					// COMMANDTYPE_OUTPUTDATA writes the file through saveList(). When it is not,
					// the request is made directly, unless Android says to show a reason first.
					mCheckingPermission = true;
					int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
							Manifest.permission.WRITE_EXTERNAL_STORAGE);
					if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
						if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == false) {
							ActivityCompat.requestPermissions(getActivity(),
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									AppStatic.REQCODE_PERMISSION_WRITEEXTERNALSTORAGE);
						} else {
							// When a reason should be shown, a confirm dialog is used. OK opens
							// this app's details page in system settings so the user can grant the
							// permission there.
							getDlgboxMgr().mDlgParamsInit.reset();
							getDlgboxMgr().mDlgParamsInit.mDlgType = DlgboxMgr.DLGTYPE_OKCANCEL;
							getDlgboxMgr().mDlgParamsInit.mTitle =
									Tools.getResString(R.string.confirm, getContext());
							getDlgboxMgr().mDlgParamsInit.mMessage =
									Tools.getResString(R.string.needpermission, getContext());
							getDlgboxMgr().showDlg(getDlgboxMgr().mDlgParamsInit,
									new DlgboxMgr.OnCloseListener() {
										@Override
										public void onClose(DlgboxMgr.DlgParams dlgParams, boolean fOk) {
											if (fOk) {
												Intent intent = new Intent();
												intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
												intent.setData(Uri.parse("package:" + getContext().getPackageName()));
												getActivity().startActivity(intent);
											} else {
												mCheckingPermission = false;
											}
										}
									});
						}
					} else {
						mCheckingPermission = false;
						sendCommand(COMMANDTYPE_OUTPUTDATA);
					}
				}
				break;
			}
			case COMMANDTYPE_SETLISTPOS_VISIBLE:{
				if (mCurrentViewType == VIEWTYPE_FILELIST) {
					if (mViewFileList != null) {
						mViewFileList.setVisible(param1);
					}
				}
				break;
			}
			case COMMANDTYPE_SHOWVIEW:{
				boolean forceChange = false;
				// param1 carries the view type; any non-zero param2 becomes forceChange.
				if (param2 != 0) {
					forceChange = true;
				}
				showView(param1, forceChange);
				break;
			}
			case COMMANDTYPE_SHOWHELP: {
				if (mDlgboxMgrHelp != null) {
					mDlgboxMgrHelp.show();
				}
				break;
			}
			}
		}
	}

	//------------------------------------------------------------
	public class AppFuncThread extends Thread {
		public static final int TYPE_LOAD_INIT = 10;
		public static final int TYPE_SAVE_DLPROJ = 20;

		public boolean mReqStop = false;
		public boolean mExecuting = false;
		public int mFuncType = 0;

		@Override
		public void run() {
			switch(mFuncType) {
			case TYPE_LOAD_INIT:
				if (mAppSettings != null) {
					// Settings load before the list, because the delete check below reads
					// mDeleteItemAtAppEnd.
					mAppSettings.load();
				}
				if (mDownloadProjectMgr != null) {
					mDownloadProjectMgr.load(mMainActivity);
				}

				//項目削除指定
				if ((mAppSettings != null) && (mDownloadProjectMgr != null)) {
					// With this setting on, the freshly loaded list is emptied and the empty list
					// saved, so each start begins with no items.
					if (mAppSettings.mDeleteItemAtAppEnd) {
						mDownloadProjectMgr.deleteAll();
						mDownloadProjectMgr.save(mMainActivity);
					}
				}

				// Posted even if a manager is null, so startup always reaches state 3 and shows
				// the view.
				sendCommand(AppData.COMMANDTYPE_INITAPP2);
				break;
			case TYPE_SAVE_DLPROJ:{
				if (mDownloadProjectMgr != null) {
					mDownloadProjectMgr.save(mMainActivity);
				}
				sendCommand(AppData.COMMANDTYPE_UPDATE_LISTVIEW);
				break;
			}
			}
		}
	}

	//------------------------------------------------------------
	public static class TitlebarProgress extends Object {
		private static int mMaxDefault = 10000;
		private Activity mActivity = null;

		private int mMax = mMaxDefault;
		public TitlebarProgress(final Activity activity){
			mActivity = activity;
		}

		/**
		 * A maximum below 1 is raised to 1, which keeps setProgress from dividing by zero.
		 */
		public void setRangeMax(int maxValue) {
			mMax = maxValue;
			if (mMax < 1) {
				mMax = 1;
			}
		}

		public void show(boolean showHide) {
			if (mActivity != null) {
				try {
					mActivity.setProgressBarVisibility(showHide);
				} catch  (Exception e) {}
			}			
		}

		public void setProgress(int value) {
			ToolDbg.logout("setProgress( " + value + " )");
			if (mActivity != null) {
				if (mMaxDefault != mMax) {
					// Converts to the bar's range. With mMax 200, a value of 50 becomes 50 × 10000
					// / 200 = 2500. When mMax equals 10000, the value is passed as is.
					value = (int)(((float)value * mMaxDefault) / mMax);
				}
				ToolDbg.logout("setProgress -> " + value);
				try {
					mActivity.setProgress(value);
				} catch (Exception e) {}
			}
		}
	}
	//------------------------------------------------------------
	public class ProjectDataAddThread extends Thread {
        public String mUrl = null;
        public String mSavePath = null;

		public int mCount = 0;

		@Override
		public void run() {
			List<String> urlList;
			ToolDbg.logout("ProjectDataAdd -> run");
			if ((mUrl != null)
					&& (mAppSettings != null) && (mDownloadProjectMgr != null)){
				// The analyzer runs on this thread; a null list adds nothing and skips the save.
				urlList = mWebPageAnalizer.getUrlList(mUrl);
				if (urlList != null) {
					int n = urlList.size();
					for (int i = 0; i < n; i++) {
						// Each link is stored with the folder and the page it came from. mCount
						// counts only links that add accepted.
						boolean success = mDownloadProjectMgr.add(
								urlList.get(i), mSavePath, mUrl);
						mCount += success ? 1 : 0;
					}
					// One save after the whole loop rather than one per link.
					mDownloadProjectMgr.save(mMainActivity);
				}
			}
			// Posted even when nothing was added or a field was null, so the spinner is always
			// closed.
			sendCommand(AppData.COMMANDTYPE_END_PROJECTDATAADD);
			ToolDbg.logout("ProjectDataAdd -> run -> end");
		}
	}

	//------------------------------------------------------------
	public class SaveThread extends Thread {
		private DocumentFile mDocFile = null;
		private String mFname = null;

		public SaveThread(final DocumentFile docFile, final String fname) {
			mDocFile = docFile;
			mFname = fname;
		}

		@Override public void run() {
			ToolDbg.logout("SaveThread.run--start");
			if (mDocFile == null) {
				saveFile();
			} else {
				saveSaf();
			}
			ToolDbg.logout("SaveThread.run--end");
		}

		/**
		 * Creates the folder from settings if needed and overwrites the target file, since append
		 * is false. Items with a null URL are skipped.
		 */
		private void saveFile() {
			ToolDbg.logout("saveFile");
			int cnt = 0;
			String filename = null;
			do  {
				if (mDownloadProjectMgr == null) {
					break;
				}

				String outputdir = mAppSettings.getFolderPathFull();
				ToolDbg.logout("outputdir=" + outputdir);

				try {
					File dstdir = new File(outputdir);
					dstdir.mkdirs();
				}catch(Exception e) {
					ToolDbg.logout("Exception! outputdir " + e);
				}

				filename = mAppSettings.getFilePathFull();
				ToolDbg.logout("outputfile=" + filename);
				if (filename != null) {
					try {
						FileOutputStream fileOutputStream;
						fileOutputStream = new FileOutputStream(filename, false);
						OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
						BufferedWriter w = new BufferedWriter(outputStreamWriter);
						int num = mDownloadProjectMgr.size();
						ToolDbg.logout("num=" + num);
						for(int i = 0; i < num; i++) {
							DownloadProjectMgr.DownloadItem item = mDownloadProjectMgr.get(i);
							if (item != null) {
								if (item.mUrl != null) {
									w.write(item.mUrl + "\n");
									cnt++;
								}
							}
						}
						w.flush();
						w.close();
					}catch(Exception e) {
						ToolDbg.logout("Exception! fileout " + e);
					}
				}
			}while (false);
			// The message names the file only if at least one line was written. An empty list or
			// an exception gives "Error".
			String message = "Error";
			if (cnt > 0) {
				message = getString(R.string.outputfile);
				message += filename;
			}
			showToast(message);
		}

		private void saveSaf() {
			ToolDbg.logout("saveSaf");
			int cnt = 0;
			do  {
				if (mDownloadProjectMgr == null) {
					break;
				}
				if (mDocFile == null) {
					break;
				}
				if (mFname == null) {
					break;
				}
				// Null checks on the manager, document and name come first, and any null gives the
				// error message.
				SAFile safFile = new SAFile(mDocFile);
				OutputStream stream = safFile.openOutputStream(getContext());
				try {
					int num = mDownloadProjectMgr.size();
					ToolDbg.logout("num=" + num);
					for(int i = 0; i < num; i++) {
						DownloadProjectMgr.DownloadItem item = mDownloadProjectMgr.get(i);
						if (item != null) {
							if (item.mUrl != null) {
								stream.write((item.mUrl + "\n").getBytes(StandardCharsets.UTF_8));
								cnt++;
							}
						}
					}
				}catch(Exception e) {
					ToolDbg.logout("Exception! saf write   " + e);
					// A write exception sets cnt to -1, so the error message is shown even if some
					// lines were already written.
					cnt = -1;
				} finally {
					// The stream is flushed and closed in finally, so it is released after an
					// exception too.
					if (stream != null) {
						try {
							stream.flush();
							stream.close();
						}catch (Exception e) {}
					}
				}
			}while(false);
			String message = "Error";
			if (cnt > 0) {
				message = getString(R.string.outputfile);
				message += mFname;
			}
			showToast(message);
		}
	}
}
