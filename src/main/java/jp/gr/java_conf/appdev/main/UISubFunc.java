/*
 * Static helpers for building views and finding a file type. addTitle appends a colored full-width
 * header holding one white TextView to a given layout and returns that TextView so its text can be
 * changed later. getMimeType turns a string into a Uri; for content URIs it asks the
 * ContentResolver for the MIME type and converts it to an extension, and for other URIs it takes
 * the extension from the path. It returns an extension, for example "png" for "image/png", not a
 * MIME type, or null on any failure.
 */
package jp.gr.java_conf.appdev.main;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

//----------------------------------------------------------------
// UIサブ機能
//----------------------------------------------------------------
public class UISubFunc {
	// コンストラクタ
	public UISubFunc(){
	}

	public static TextView addTitle(Context c, LinearLayout layoutBase, String viewText, int w){
		LinearLayout layoutHead = new LinearLayout(c);
		layoutHead.setBackgroundColor(AppStatic.COLOR_LISTTITLE_BASE);
		layoutHead.setOrientation(LinearLayout.VERTICAL);
		layoutHead.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		LinearLayout.LayoutParams llHeadParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llHeadParam.setMargins(0, 0, 0, 0);
		// A positive w sets the header's layout weight in layoutBase; zero or negative keeps the
		// default.
		if(w>0)	llHeadParam.weight = w;
		layoutHead.setLayoutParams(llHeadParam);
		layoutBase.addView(layoutHead);
		//
		TextView tvTitle = new TextView(c);
		tvTitle.setTextSize(AppStatic.SIZE_TITLETEXT);
		tvTitle.setBackgroundColor(Color.TRANSPARENT);
		tvTitle.setTextColor(Color.WHITE);
		tvTitle.setText(viewText);
		LinearLayout.LayoutParams llTitleParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llTitleParam.setMargins(5, 7, 5, 7);
		tvTitle.setLayoutParams(llTitleParam);
		layoutHead.addView(tvTitle);
		return tvTitle;
	}

	// MIMEタイプ取得
	public static String getMimeType(final Context context, final String uristr){
		String mime = null;
		Uri filePath = null;
		try{
			// Uri.parse throws on a null string; the catch leaves filePath null, so the method
			// returns null.
			filePath = Uri.parse(uristr);
		}catch(Exception e){
			;
		}
		if(filePath != null){
			mime = getMimeType(context, filePath);
		}
		return mime;
	}
	// MIMEタイプ取得
	public static String getMimeType(final Context context, final Uri uri){
		String mime = null;
		try{
			String scheme = uri.getScheme();
			// A URI without a scheme makes scheme null and equals throws; the catch turns that
			// into null.
			if(scheme.equals(ContentResolver.SCHEME_CONTENT)){
	        	// Content スキームの場合、ContentResolver経由で得たMIMEタイプから拡張子を取得
				ContentResolver cr = context.getContentResolver();
				MimeTypeMap map = MimeTypeMap.getSingleton();
				mime = map.getExtensionFromMimeType(cr.getType(uri));
			}else{
	        	// それ以外の場合、ファイルパスから拡張子を取得
				File f = new File(uri.getPath());
				// The path is turned back into a file URI string so getFileExtensionFromUrl can
				// take the extension from its last segment.
				mime = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(f).toString());
			}
		}catch(Exception e){
			mime = null;
		}
    	return mime;
	}
}
