package jp.gr.java_conf.appdev.tools;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts banner ads into panels, loads them and passes the activity's resume, pause and destroy on
 * to them.
 */
public class AdMgr {

	public static final int ADTYPE_BANNER = 10;
	// The ads SDK's sample banner unit, which serves test ads only
	public static final String ADUNITID_TEST_BANNER = "ca-app-pub-3940256099942544/6300978111";

	private AdSize mAdSize = null;
	private String mAdUnitId = null;
	private List<AdView> mAdViewList = new ArrayList<AdView>();

	/**
	 * adType chooses the ad size; a type other than ADTYPE_BANNER shows no ad. In testMode the
	 * sample unit is used in place of adUnitId.
	 */
	public AdMgr(int adType, String adUnitId, boolean testMode)
	{
		mAdSize = (adType == ADTYPE_BANNER) ? AdSize.BANNER : null;
		mAdUnitId = testMode ? ADUNITID_TEST_BANNER : adUnitId;
	}

	/**
	 * Adds a banner view that fills the width of the panel.
	 */
	public boolean add(Activity activity, ViewGroup panel)
	{
		if ((activity == null) || (panel == null) || (mAdSize == null)) {
			return false;
		}
		AdView adView = new AdView(activity);
		adView.setAdSize(mAdSize);
		adView.setAdUnitId(mAdUnitId);
		panel.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mAdViewList.add(adView);
		return true;
	}

	/**
	 * Loads an ad into each view, delayMillis after the call.
	 */
	public void update(long delayMillis)
	{
		for (final AdView adView : mAdViewList) {
			adView.postDelayed(new Runnable() {
				@Override
				public void run() {
					adView.loadAd(new AdRequest.Builder().build());
				}
			}, delayMillis);
		}
	}

	/**
	 * The banner height in dp; 0 when no ad is shown.
	 */
	public int getAdHeight()
	{
		return (mAdSize != null) ? mAdSize.getHeight() : 0;
	}

	public void onResume()
	{
		for (AdView adView : mAdViewList) {
			adView.resume();
		}
	}

	public void onPause()
	{
		for (AdView adView : mAdViewList) {
			adView.pause();
		}
	}

	public void onDestroy()
	{
		for (AdView adView : mAdViewList) {
			adView.destroy();
		}
		mAdViewList.clear();
	}
}
