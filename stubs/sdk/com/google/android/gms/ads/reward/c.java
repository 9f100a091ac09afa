// Stand-in for the mobile ads SDK's rewarded video listener, under the names its callers use;
// a(a_2) is the reward.
package com.google.android.gms.ads.reward;

public interface c {
	void a();

	void b();

	void a(int errorCode);

	void a(a_2 rewardItem);

	void c();

	void d();

	void e();

	void f();
}
