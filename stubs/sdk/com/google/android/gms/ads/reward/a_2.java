// Stand-in for the mobile ads SDK's reward item, under the name its callers use.
package com.google.android.gms.ads.reward;

public class a_2 {
}
