// Stand-in for the mobile ads SDK's rewarded video ad, under the name its callers use. It never
// loads or rewards by itself: a test's own call sets loaded or reports to the kept listener.
// loads counts the load requests it was handed.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class b_2 {
	public c listener;
	public boolean loaded;
	public int loads;

	public void a(c listener) {
		this.listener = listener;
	}

	public void a(String adUnitId, AdRequest request) {
		loads++;
	}

	public boolean a() {
		return loaded;
	}

	public void b() {
	}
}
