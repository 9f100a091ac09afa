// Stand-in for the mobile ads SDK's banner sizes, under the name its callers use.
package com.google.android.gms.ads;

public class d_2 {
	public static final d_2 g = new d_2();
}
