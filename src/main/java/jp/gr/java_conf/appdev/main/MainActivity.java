/*
 * Hosts the main screen and passes each lifecycle, menu, back-key and activity-result event it
 * overrides to one AppData built in onCreate. Each forwarding callback checks mAppData for null
 * first. onPause and onDestroy notify AppData before the superclass call, while onResume and
 * onNewIntent do so after it.
 */
package jp.gr.java_conf.appdev.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

//--------------------------------------------------
// メイン画面
//--------------------------------------------------
public class MainActivity extends Activity {

	public  AppData	mAppData = null;

	//-- アプリの起動／停止制御 -----------------------------------------------------------------------------------------------

	// 起動
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ProgressBar表示準備
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setProgressBarVisibility(true);
		setProgressBarIndeterminate(false);
		// メイン
		mAppData = new AppData(MainActivity.this);
		setProgressBarIndeterminateVisibility(false);
	}
	// インテントの呼び出し
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(mAppData!=null){
			mAppData.onNewIntent(intent);
		}
	}
	// イベント[ 開始直前 ]
	@Override
	public void onStart() {
		super.onStart();
    }
	// イベント[ 終了直前 ]
	@Override
	public void onStop() {
		super.onStop();
    }
    // 終了
	@Override
	protected void onDestroy() {
		if(mAppData!=null){
			mAppData.destroy(this);
		}
		super.onDestroy();
    }
	// 開始直後
	@Override
	protected void onResume() {
		super.onResume();
    	if(mAppData!=null){
    		mAppData.resume(this);
    	}
	}
	// 停止直前
	@Override
	protected void onPause() {
		if(mAppData!=null){
			mAppData.pause(this);
		}
		super.onPause();
	}
	
	// オプションメニューの作成
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(mAppData!=null){
			mAppData.createOptionsMenu(menu);
		}
		return super.onCreateOptionsMenu(menu);
	}
	// オプションメニュー処理
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if(mAppData!=null){
			mAppData.prepareOptionsMenu(menu);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	// オプションメニュー選択
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass result is returned whatever it is, and AppData gets the item id either
		// way.
		final boolean ret = super.onOptionsItemSelected(item);
		if(mAppData!=null){
			mAppData.executeMenuCommand(item.getItemId());
		}
		return ret;
	}
	//-- イベント制御 -----
	// バックキー制御
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean ret = false;
		// When backkey() returns true the superclass handler, which drives the default back
		// action, is skipped and false is returned; otherwise default handling applies.
		if(keyCode != KeyEvent.KEYCODE_BACK){
			ret = super.onKeyDown(keyCode, event);
		}else{
			if(mAppData!=null && mAppData.backkey()){
				ret = false;
			}else{
				ret = super.onKeyDown(keyCode, event);
			}
		}
		return ret;
	}

	// 外部アプリ実行からの処理結果受け取り
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super.onActivityResult is not called; results go only to AppData.
		if(mAppData!=null){
			mAppData.activityResult(requestCode, resultCode, data);
		}
	}

}
