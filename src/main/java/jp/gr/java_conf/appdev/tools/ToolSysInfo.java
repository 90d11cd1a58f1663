package jp.gr.java_conf.appdev.tools;

import android.app.Activity;

/**
 * Facts about the display that an activity is shown on.
 */
public class ToolSysInfo {

	private Activity mActivity = null;

	public ToolSysInfo(Activity activity)
	{
		mActivity = activity;
	}

	/**
	 * Pixels per scaled unit (sp); 1.0 without an activity.
	 */
	public float getScaledDensity()
	{
		if (mActivity == null) {
			return 1.0f;
		}
		return mActivity.getResources().getDisplayMetrics().scaledDensity;
	}
}
