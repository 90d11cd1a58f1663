// Stand-in for Google's User Messaging Platform (consent SDK), which is not served here.
// It answers at once: no consent form is required and ads may be requested. Only a test's own
// call sets sUpdateError, to make the next consent update fail.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {

	public static FormError sUpdateError = null;

	private static final ConsentInformation CONSENT_INFORMATION = new ConsentInformation() {
		@Override
		public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
				OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
			if (sUpdateError != null) {
				onFailure.onConsentInfoUpdateFailure(sUpdateError);
			} else {
				onSuccess.onConsentInfoUpdateSuccess();
			}
		}

		@Override
		public boolean canRequestAds() {
			return sUpdateError == null;
		}
	};

	public static ConsentInformation getConsentInformation(Context context) {
		return CONSENT_INFORMATION;
	}

	public static void loadAndShowConsentFormIfRequired(Activity activity,
			ConsentForm.OnConsentFormDismissedListener listener) {
		listener.onConsentFormDismissed(null);
	}
}
