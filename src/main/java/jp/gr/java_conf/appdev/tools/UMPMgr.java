/*
 * Runs the consent step for each execute(). It asks the consent SDK to update its consent
 * information, then lets the SDK load and show the form where one is required. When the form
 * closes it reports canRequestAds. A failed update or any exception thrown while starting reports
 * false instead. Each outcome goes through report(), which clears the stored listener.
 */
package jp.gr.java_conf.appdev.tools;

import android.app.Activity;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * The consent step: asks the consent SDK for the consent state, shows the consent form where one
 * is required, and reports once whether ads may be requested.
 */
public class UMPMgr {

	public interface OnResultListener {
		public void onResult(boolean success);
	}

	private OnResultListener mOnResultListener = null;

	public UMPMgr()
	{
	}

	public void execute(final Activity activity, OnResultListener onResultListener)
	{
		mOnResultListener = onResultListener;
		try {
			final ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
			consentInformation.requestConsentInfoUpdate(activity, new ConsentRequestParameters.Builder().build(),
					new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
						@Override
						public void onConsentInfoUpdateSuccess() {
							UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity,
									new ConsentForm.OnConsentFormDismissedListener() {
										@Override
										public void onConsentFormDismissed(FormError formError) {
											if (formError != null) {
												ToolDbg.logout("consent form: " + formError.getMessage());
											}
											// Read even after a form error, so the result comes
											// from the stored consent state rather than from
											// whether the form showed.
											report(consentInformation.canRequestAds());
										}
									});
						}
					},
					new ConsentInformation.OnConsentInfoUpdateFailureListener() {
						@Override
						public void onConsentInfoUpdateFailure(FormError formError) {
							ToolDbg.logout("consent update: " + formError.getMessage());
							report(false);
						}
					});
		} catch (Exception e) {
			// Any exception while starting the request ends the step with false instead of
			// propagating.
			ToolDbg.logout("UMPMgr Exception! " + e);
			report(false);
		}
	}

	/**
	 * Only the first outcome of an execute() reaches the listener.
	 */
	private void report(boolean success)
	{
		// The listener is taken and cleared before the call, so a listener that calls execute()
		// again keeps its new listener.
		OnResultListener listener = mOnResultListener;
		mOnResultListener = null;
		if (listener != null) {
			listener.onResult(success);
		}
	}
}
