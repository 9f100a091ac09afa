/*
 * Dims everything except a crop rectangle with a fog colour from resources, then outlines the
 * rectangle with a 2-pixel anti-aliased white stroke.
 */
package com.garnobex.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.garnobex.cool.R;

public class CropOverlayView extends View {
	private Rect cropRect;
	private Path cropPath;
	private Paint fogPaint = new Paint();
	private Paint strokePaint;

	public CropOverlayView(Context context) {
		super(context);

		fogPaint.setColor(context.getResources().getColor(R.color.crop_fog));

		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setColor(Color.WHITE);
		strokePaint.setStyle(Style.STROKE);
		strokePaint.setStrokeWidth(2);
	}

	/**
	 * Keeps the given Rect itself, rebuilds the outline path from it, and invalidates so onDraw
	 * runs again.
	 */
	public void setCropRect(Rect cropRect) {
		this.cropRect = cropRect;
		cropPath = new Path();
		cropPath.addRect(new RectF(cropRect), Direction.CW);
		this.invalidate();
	}

	public Rect getCropRect() {
		return cropRect;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Nothing is drawn before setCropRect has been called.
		if (cropRect == null || cropPath == null) {
			return;
		}

		// Four bands: the top and bottom span the full width, and the left and right span only the
		// crop rows. The bands never overlap, so corners are not darkened twice.
		canvas.drawRect(0, 0, getWidth(), cropRect.top, fogPaint);
		canvas.drawRect(0, cropRect.bottom, getWidth(), getHeight(), fogPaint);
		canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, fogPaint);
		canvas.drawRect(cropRect.right, cropRect.top, getWidth(), cropRect.bottom, fogPaint);
		canvas.drawPath(cropPath, strokePaint);
	}
}
