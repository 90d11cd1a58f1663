// Stand-in for Google's User Messaging Platform (consent SDK), which is not served here.
// Only the members that the app calls.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentInformation {

	interface OnConsentInfoUpdateSuccessListener {
		void onConsentInfoUpdateSuccess();
	}

	interface OnConsentInfoUpdateFailureListener {
		void onConsentInfoUpdateFailure(FormError formError);
	}

	void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
			OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure);

	boolean canRequestAds();
}
