// Stand-in for Google's mobile ads SDK, which is not served here. Only the members that the app calls.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
