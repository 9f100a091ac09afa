/*
 * Pans and zooms a single child through one Matrix instead of ScrollView scrolling. onTouchEvent
 * feeds a gesture detector and a scale detector whose listeners change the matrix, dispatchDraw
 * applies it to the canvas, and clampToBounds runs after each change and on layout to keep the
 * content within the edge insets. The atEdge flag asks the parent not to intercept a pan while the
 * content can still move horizontally.
 */
package com.garnobex.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ScrollView;

public class ZoomScrollView extends ScrollView {

    private EdgeInsets edgeInsets = new EdgeInsets(0, 0, 0, 0);

    private Matrix matrix = new Matrix();
    private GestureDetectorCompat gestureDetector;
    private ScaleGestureDetector scaleDetector;

    /**
     * Both limits start at 1, so pinches and double taps leave the scale at 1 until setMaxScale
     * raises the upper limit.
     */
    private float maxScale = 1f;
    private float minScale = 1f;
    private boolean atEdge = false;

    public ZoomScrollView(Context context) {
        super(context);

        setup();
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        // The child gets the parent's size with mode UNSPECIFIED, so it may measure larger than
        // the view; the widthUsed and heightUsed parameters are reused to hold these specs.
        int width = View.MeasureSpec.getSize(parentWidthMeasureSpec);
        int height = View.MeasureSpec.getSize(parentHeightMeasureSpec);
        widthUsed = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.UNSPECIFIED);
        heightUsed = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.UNSPECIFIED);
        child.measure(widthUsed, heightUsed);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    private void setup() {
        setWillNotDraw(false);

        GestureListener gestureListener = new GestureListener();
        gestureDetector = new GestureDetectorCompat(getContext(), gestureListener);
        gestureDetector.setOnDoubleTapListener(gestureListener);
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        clampToBounds();
        invalidate();
    }

    /**
     * Scale is always applied equally on both axes with no rotation, so MSCALE_X alone gives the
     * zoom level.
     */
    public float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Writes the scale entries directly, outside the minScale and maxScale limits that scaleAt
     * applies, and keeps the old translation until clampToBounds adjusts it.
     */
    public void setScale(float scale) {
        float[] values = new float[9];
        matrix.getValues(values);
        values[Matrix.MSCALE_X] = scale;
        values[Matrix.MSCALE_Y] = scale;
        matrix.setValues(values);

        clampToBounds();
        invalidate();
    }

    public void setOffset(PointF offset) {
        float[] values = new float[9];
        matrix.getValues(values);
        values[Matrix.MTRANS_X] = offset.x;
        values[Matrix.MTRANS_Y] = offset.y;
        matrix.setValues(values);

        clampToBounds();
        invalidate();
    }

    public void setEdgeInsets(EdgeInsets edgeInsets) {
        this.edgeInsets = edgeInsets;

        clampToBounds();
        invalidate();
    }

    public EdgeInsets getEdgeInsets() {
        return edgeInsets;
    }

    public float getMinScale() {
        return minScale;
    }

    public void setMinScale(float scale) {
        minScale = scale;
    }

    public float getMaxScale() {
        return maxScale;
    }

    public void setMaxScale(float scale) {
        maxScale = scale;
    }

    /**
     * Maps a view rectangle into the child's unscaled coordinates: at scale 2 with translation
     * (10, 0), view rect (10, 0, 110, 100) becomes (0, 0, 50, 50).
     */
    public RectF toContentRect(RectF rect) {
        RectF result = new RectF();
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        inverse.mapRect(result, rect);
        return result;
    }

    private View getContentView() {
        return getChildAt(0);
    }

    private float getOriginalContentWidth() {
        return getContentView().getMeasuredWidth();
    }

    private float getOriginalContentHeight() {
        return getContentView().getMeasuredHeight();
    }

    private float getContentWidth() {
        return getOriginalContentWidth() * getScale();
    }

    private float getContentHeight() {
        return getOriginalContentHeight() * getScale();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Both detectors see every event, and returning true claims the whole gesture, so
        // ScrollView's own touch scrolling never runs.
        gestureDetector.onTouchEvent(ev);
        scaleDetector.onTouchEvent(ev);

        if (scaleDetector.isInProgress() || atEdge) getParent().requestDisallowInterceptTouchEvent(true);
        // atEdge is cleared when the gesture ends, on ACTION_UP or ACTION_CANCEL.
        if(ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) atEdge = false;

        return true;
    }

    private void scrollContent(float distanceX, float distanceY) {
        // Detector distances are previous minus current position, so they are negated to move the
        // content with the finger.
        matrix.postTranslate(-distanceX, -distanceY);
        clampToBounds();
    }

    /**
     * Limits the resulting scale, not the factor: at scale 1.5 with maxScale 2, factor 2 asks for
     * 3, is cut to 2, and the matrix is scaled by 2/1.5, about 1.333.
     */
    private void scaleAt(float factor, float focusX, float focusY) {
        float scale = getScale();
        float desiredScale = scale * factor;
        float clampScale = Math.min(Math.max(minScale, desiredScale), maxScale);
        float scaleFactor = clampScale / scale;

        // Translating the focus to the origin, scaling and translating back keeps the point under
        // the fingers still.
        matrix.postTranslate(-focusX, -focusY);
        matrix.postScale(scaleFactor, scaleFactor);
        matrix.postTranslate(focusX, focusY);

        clampToBounds();
    }

    // Centers content smaller than the inset area, otherwise keeps it inside the insets.
    private void clampToBounds() {
        int width = getWidth() - edgeInsets.left - edgeInsets.right;
        int height = getHeight() - edgeInsets.top - edgeInsets.bottom;

        float[] values = new float[9];
        matrix.getValues(values);

        float translateX = values[Matrix.MTRANS_X];
        float translateY = values[Matrix.MTRANS_Y];

        // Example: inset width 1000, content 1500 and zero insets allow translations from -500 to
        // 0, so neither content edge comes inside the area.
        float minTranslateX = width + edgeInsets.left - getContentWidth();
        float maxTranslateX = edgeInsets.left;
        float translateX2;

        // Inset width 1000, content 600 and left inset 20 give (1000 - 600) / 2 + 20 = 220.
        if (getContentWidth() < width)
            translateX2 = (width - getContentWidth()) / 2 + edgeInsets.left;
        else
            translateX2 = clamp(translateX, minTranslateX, maxTranslateX);

        float minTranslateY = height + edgeInsets.top - getContentHeight();
        float maxTranslateY = edgeInsets.top;
        float translateY2;

        if (getContentHeight() < height)
            translateY2 = (height - getContentHeight()) / 2 + edgeInsets.top;
        else
            translateY2 = clamp(translateY, minTranslateY, maxTranslateY);

        values[Matrix.MTRANS_X] = translateX2;
        values[Matrix.MTRANS_Y] = translateY2;
        matrix.setValues(values);
    }

    public float clamp(float value, float minValue, float maxValue) {
        return value < minValue ? minValue : (value > maxValue ? maxValue : value);
    }

    // Sub classes

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scaleAt(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            clampToBounds();
            invalidate();
            return true;
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            scrollContent(distanceX, distanceY);
            invalidate();

            float[] values = new float[9];
            matrix.getValues(values);
            float translateX = values[Matrix.MTRANS_X];

            // Set only while the content can still pan both ways. At the left edge, where
            // clampToBounds holds it at edgeInsets.left, the parent may take the swipe.
            float width = getContentWidth();
            if (width > getWidth()) {
                // With view width 1000 and content 1500, minTranslateX is -500, so atEdge is set
                // for any translation strictly between -500 and edgeInsets.left.
                float minTranslateX = getWidth() - width;
                if (translateX < edgeInsets.left && translateX > minTranslateX) atEdge = true;
            }

            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // The exact comparison with minScale decides the toggle: at minScale it zooms twice
            // about the tap, still capped by maxScale; otherwise it returns to minScale.
            if (getScale() == minScale) scaleAt(2, e.getX(), e.getY());
            else setScale(minScale);
            clampToBounds();
            invalidate();
            return true;
        }
    }
}
