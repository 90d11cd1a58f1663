// Stand-in for Google's mobile ads SDK, which is not served here. Only the members that the app calls.
// The banner is a plain placeholder: a grey panel with the word "Ad" once an ad is loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	private AdSize mAdSize = null;
	private String mAdUnitId = null;

	public AdView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
	}

	public void setAdSize(AdSize adSize) {
		mAdSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void loadAd(AdRequest adRequest) {
		if (MobileAds.isInitialized() && (mAdSize != null) && (mAdUnitId != null)) {
			setText("Ad");
		}
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
		setText("");
	}
}
