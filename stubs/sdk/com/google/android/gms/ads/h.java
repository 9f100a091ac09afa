// Stand-in for the mobile ads SDK's interstitial, under the name its callers use: never loaded,
// so a() is false and b() shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class h {
	public h(Context context) {
	}

	public void a(String adUnitId) {
	}

	public void a(AdRequest request) {
	}

	public boolean a() {
		return false;
	}

	public void b() {
	}
}
