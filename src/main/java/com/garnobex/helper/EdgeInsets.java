/*
 * Mutable holder for four insets that ZoomScrollView subtracts from its own size when clamping
 * content.
 */
package com.garnobex.helper;

public class EdgeInsets {

    public int top, bottom;
    public int left, right;

    public EdgeInsets(int top, int bottom, int left, int right) {
        this.top = top;
        this.bottom = bottom;
        this.left = left;
        this.right = right;
    }
}
