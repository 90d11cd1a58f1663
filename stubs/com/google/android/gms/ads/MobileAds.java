// Stand-in for Google's mobile ads SDK, which is not served here. Only the members that the app calls.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
	private static boolean sInitialized = false;

	public static void initialize(Context context) {
		sInitialized = true;
	}

	static boolean isInitialized() {
		return sInitialized;
	}
}
