// Stand-in for Google's User Messaging Platform (consent SDK), which is not served here.
// Only the members that the app calls.
package com.google.android.ump;

public class FormError {
	private final String mMessage;

	public FormError(int errorCode, String message) {
		mMessage = message;
	}

	public String getMessage() {
		return mMessage;
	}
}
