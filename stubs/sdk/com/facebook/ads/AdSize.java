// Stand-in for the Facebook audience network SDK: banner sizes.
package com.facebook.ads;

public class AdSize {
	public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}
