// Stand-in for the spinner-drawable library (not served), under the name its callers use: a
// plain drawable in the colour that a(color) gives.
package com.b.a.a.a.c;

import android.graphics.drawable.ColorDrawable;

public class a_2 extends ColorDrawable {
	public void a(int color) {
		setColor(color);
	}
}
