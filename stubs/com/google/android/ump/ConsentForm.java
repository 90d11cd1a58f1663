// Stand-in for Google's User Messaging Platform (consent SDK), which is not served here.
// Only the members that the app calls.
package com.google.android.ump;

public interface ConsentForm {

	interface OnConsentFormDismissedListener {
		void onConsentFormDismissed(FormError formError);
	}
}
