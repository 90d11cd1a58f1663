/*
 * Runs the settings screen for a SettingActivity. The constructor builds AppSettings, DlgboxMgr
 * and AppInfo from the activity. initApp then loads the settings and shows the ViewSettingList.
 * Before a child SettingActivity starts, and on the back key, the settings are saved. When a child
 * returns with ID_ACTIVITY_SETTING they are loaded again and the list is redrawn. Commands reach
 * the UI through CommandHandler, which resume creates on the thread that calls it. Until the first
 * resume, sendCommand drops every command.
 */
package jp.gr.java_conf.appdev.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import jp.gr.java_conf.appdev.app.linksearch.R;
import jp.gr.java_conf.appdev.main.AppSettings;
import jp.gr.java_conf.appdev.tools.DlgboxMgr;
import jp.gr.java_conf.appdev.tools.ToolDbg;
import jp.gr.java_conf.appdev.tools.Tools;

public class AppData {
    // main
    public AppSettings      mAppSettings    = null;
    /**
     * The activity also serves as the Context for resource lookups, package queries and dialogs.
     */
    public SettingActivity  mActivity       = null;

    // command
    public static final int COMMANDTYPE_UNKNOWN            =0;
    /**
     * Command codes travel in Message.what. For SHOW_SUBACTIVITY, arg1 carries the setting type
     * that goes into the child's intent.
     */
    public static final int COMMANDTYPE_SHOW_SUBACTIVITY   =100;
    /**
     * UPDATEVIEW only redraws the list from the ItemBean texts already held. It does not read the
     * settings again.
     */
    public static final int COMMANDTYPE_UPDATEVIEW         =110;

    // view
    public static final int VIEWTYPE_UNKNOWN                =0;
    public static final int VIEWTYPE_SETTINGLIST            =10;           // 一覧表示

    // key
    public static final String KEYNAME_TYPE = "settingtype";

    // setting type
    public static final int SETTINGTYPE_BASE            =10;
    /**
     * Setting types travel as the int extra under KEYNAME_TYPE. getExtraValue reads that extra
     * back.
     */
    public static final int SETTINGTYPE_EXT             =20;
    public static final int SETTINGTYPE_DL_TAG          =30;
    public static final int SETTINGTYPE_USARAGENT       =50;

    /**
     * Null until resume runs. sendCommand checks for null and drops commands in that state.
     */
    private CommandHandler mCommandHandler  = null;

    /**
     * Request code that activityResult matches to decide whether to reload.
     */
    public static final int ID_ACTIVITY_SETTING = 1234;

    //--------------------------------------------------------------------------------------------------------------------------------------
    // construction

    public AppData(SettingActivity activity) {
        // mActivity is set first because the managers below are built from it.
        mActivity   = activity;
        mAppSettings= new AppSettings(activity);
        mDlgboxMgr  = new DlgboxMgr(mActivity);
        mAppInfo    = new AppInfo(activity);
    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    // function

    public boolean save(){
        // Returns false when there is no AppSettings; otherwise it returns what AppSettings.save
        // reports. showSubActivity only starts a child when this returns true.
        boolean retcd = false;
        if(mAppSettings != null){
            retcd = mAppSettings.save();
        }
        ToolDbg.logout("save -> " + retcd);
        return retcd;
    }

    public boolean load(){
        boolean retcd = false;
        if(mAppSettings != null){
            retcd = mAppSettings.load();
        }
        ToolDbg.logout("load -> " + retcd);
        return retcd;
    }

    /**
     * A null from the resource lookup becomes "", so callers can put the result straight into a
     * view or a concatenation.
     */
    public String getString(int id){
        String retStr = Tools.getResString(id, mActivity);
        if(retStr == null){
            retStr = "";
        }
        return retStr;
    }

    // アプリ初期化
    public boolean initApp(){
        if(mActivity != null){
            // Must come before showView, because the ViewSettingList constructor reads
            // mDeleteItemAtAppEnd and getOutDir when it fills its rows.
            load();

            // 表示
            showView(VIEWTYPE_SETTINGLIST);

            // mViewSettingList is only set when showView built the list. The type extra is read
            // and logged here, and its value is not used further.
            if(mViewSettingList != null){
                getExtraValue();
                mViewSettingList.updateList();
            }
        }
        return false;
    }

    // パラメータ取得
    private int getExtraValue(){
        ToolDbg.logout("getExtraValue");
        // Stays -1 when there is no intent, no extras or no KEYNAME_TYPE key.
        int retValue = -1;
        if(mActivity != null){
            Intent intent = mActivity.getIntent();
            if(intent != null){
                Bundle b = intent.getExtras();
                if(b != null){
                    retValue = b.getInt(KEYNAME_TYPE, retValue);
                }
            }
        }
        ToolDbg.logout("getExtraValue ->end " + retValue);
        return retValue;
    }

    // 表示
    public boolean showView(int iType){
        ToolDbg.logout("showView " + iType);
        if(mActivity != null){
            View view = null;

            // select
            if(iType == VIEWTYPE_SETTINGLIST){
                mViewSettingList = new ViewSettingList(mActivity, this);
                view = mViewSettingList;
            }

            // view
            if(view != null){
                mActivity.setContentView(view);
                return true;
            }
        }
        return false;
    }

    // サブActivity開始
    public boolean showSubActivity(int iType){
        if(mActivity != null){
            // If the save fails, no child starts and the method returns false.
            if(save()){     // 表示前に設定ファイルを保存
                try {
                    // The child is another SettingActivity that receives the type. When it
                    // finishes, the result arrives in activityResult through
                    // SettingActivity.onActivityResult.
                    Intent intent = new Intent(mActivity, SettingActivity.class);
                    intent.putExtra(KEYNAME_TYPE, iType);
                    mActivity.startActivityForResult(intent, ID_ACTIVITY_SETTING);
                } catch (Exception e){}
            }
        }
        return false;
    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    // event

    // Activity戻り通知
    public boolean activityResult(int requestCode, int resultCode, Intent data){
        // resultCode and data are ignored, so every return under this request code reloads the
        // settings the child saved. The method returns true only for that code.
        boolean retcd = false;
        switch(requestCode){
            case ID_ACTIVITY_SETTING:
                {
                    load();
                    if(mViewSettingList != null){
                        mViewSettingList.updateList();
                    }
                    retcd = true;
                }
                break;
        }
        return retcd;
    }

    //--------------------------------------------------------------------------------------------------------------------------------------

    public Activity getActivity(){
        return mActivity;
    }

    public Context getContext(){
        return mActivity;
    }

    // アプリ情報表示
    public AppInfo getAppInfo() {
        return mAppInfo;
    }
    /**
     * Built in the constructor with the activity as its context.
     */
    private AppInfo     mAppInfo    = null;

    /**
     * Returns null when the package lookup throws. Otherwise it joins the version string resource
     * and versionName with no separator, so a label "Ver." and versionName "1.2" give "Ver.1.2".
     */
    public String getVerStr() {
        PackageInfo retPackageInfo = null;
        try {
            PackageManager packageManager = getActivity().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
            retPackageInfo = packageInfo;
        } catch (Exception e) {}
        if (retPackageInfo == null) {
            return null;
        } else {
            return Tools.getResString(R.string.version, getContext()) + retPackageInfo.versionName;
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    // OnActivityEvent

    public void resume (Activity activity){
        // command
        mCommandHandler = new CommandHandler();
    }

    /**
     * Each resume creates a fresh handler. Messages already queued keep their old handler as
     * target and are still delivered.
     */
    public void pause   (Activity activity){
    }

    /**
     * Saves and returns false, so SettingActivity passes the back key on to the default handling.
     */
    public boolean backkey(){
        save();
        return false;
    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    // command

    public class CommandHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            if(msg != null){
                commandExecute(msg.what, msg.arg1, msg.arg2);   
            }
        }
        public void commandExecute(int iCommand, int param1, int param2){
            // Only non-zero commands are logged. Codes the switch does not list do nothing.
            if(iCommand != COMMANDTYPE_UNKNOWN){
                ToolDbg.logout("command " + iCommand);
                ToolDbg.logout("param1 " + param1);
                ToolDbg.logout("param2 " + param2);
            }

            switch(iCommand){
                case COMMANDTYPE_SHOW_SUBACTIVITY:
                    {
                        showSubActivity(param1);
                    }
                    break;
                case COMMANDTYPE_UPDATEVIEW:
                    {
                        if(mViewSettingList != null){
                            mViewSettingList.updateList();
                        }
                    }
                    break;
            }
        }
    }
    // send
    public void sendCommand(int iCommand){
        // The shorter overloads fill the missing parameters and the delay with 0.
        sendCommand(iCommand, 0, 0, 0);
    }
    public void sendCommand(int iCommand, int param1, int param2){
        sendCommand(iCommand, param1, param2, 0);
    }
    /**
     * The delay is in milliseconds. ViewSettingList passes 1, so the refresh runs from the message
     * queue after the current dialog callback has returned.
     */
    public void sendCommand(int iCommand, int param1, int param2, int delay){
        ToolDbg.logout("sendCommand " + iCommand + " " + param1 + " " + param2);
        if(mCommandHandler != null){
            try {
                Message message = new Message();
                message.what = iCommand;
                message.arg1 = param1;
                message.arg2 = param2;
                mCommandHandler.sendMessageDelayed(message, delay);
            } catch (Exception e){}
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    // control

    private ViewSettingList mViewSettingList    = null;

    //--------------------------------------------------------------------------------------------------------------------------------------
    // dialog box

    public DlgboxMgr     mDlgboxMgr                 = null;
}
