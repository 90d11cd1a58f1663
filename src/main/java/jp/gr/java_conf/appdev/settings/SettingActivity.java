/*
 * Hosts the settings screen and hands its lifecycle to AppData. onCreate builds AppData and calls
 * initApp, which loads settings and sets the content view. onResume creates the command handler
 * through resume, so commands only run once the activity has resumed. Child results go to
 * activityResult, and the back key makes AppData save first.
 */
package jp.gr.java_conf.appdev.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

public class SettingActivity extends Activity{
    private AppData mAppData = null;

    //--------------------------------------------------------------------------------------------------------------
    // about activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppData = new AppData(this);
        mAppData.initApp();
    }
    public void onStart(){
        super.onStart();
    }
    public void onStop(){
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void onResume(){
        super.onResume();
        // resume must run before sendCommand can deliver anything, because the handler is created
        // there.
        if(mAppData != null){
            mAppData.resume(this);
        }
    }
    @Override
    protected void onPause(){ 
        if(mAppData != null){
            mAppData.pause(this);
        }
        super.onPause();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(mAppData != null){
            // Child SettingActivity results arrive here; AppData reloads settings and redraws the
            // list for its own request code.
            mAppData.activityResult(requestCode, resultCode, data);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if(mAppData != null){
                // backkey saves the settings and returns false here, so control falls through to
                // super and the back key is handled normally.
                if(mAppData.backkey()){
                    return false;
                }
            }

        }
        return super.onKeyDown(keyCode, event);
    }
}
