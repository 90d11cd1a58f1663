/*
 * Pulls shared text out of the Intent that started or reached an activity: only ACTION_SEND is
 * read, taking EXTRA_TEXT, and any other action or any failure gives null.
 */
package jp.gr.java_conf.appdev.main;

import android.app.Activity;
import android.content.Intent;

//------------------------------------------------------------
// インテント呼び出し
//------------------------------------------------------------

public class IntentCallMgr {

	// URL
	public  String  mUrl = null;		// URL
	
	//-- 動作系関数 ---------------------------------------------------------------------------------------------------
	// 呼び出しインテントデータの解析
	public static String updateIntentData(Activity activity){
		String url = null;
		if(activity!=null){
			url = updateIntentData(activity.getIntent());
		}
		return url;
	}
	// 呼び出しインテントデータの解析
	public static String updateIntentData(Intent intent){
		String url = null;
		try{
			// インテントデータを取得
			if(Intent.ACTION_SEND.equals(intent.getAction())){
				// A null intent, missing extras or a missing text extra throws here and is caught,
				// so the result is simply null.
				url = intent.getExtras().getCharSequence(Intent.EXTRA_TEXT).toString();
			}
		}catch(Exception e){
			;
		}
		return url;
	}

}
