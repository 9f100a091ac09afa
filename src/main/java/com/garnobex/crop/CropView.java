/*
 * Crop widget that stacks a zoomable scroll view holding the image under a crop overlay. It fits a
 * centred crop rectangle of the given aspect ratio into the view, limits zoom so the image always
 * covers that rectangle, and maps the overlay rectangle back to content coordinates in
 * getCropRect. updateCrop needs a nonzero ratio, an image and a laid-out size. It runs on
 * setRatio, setImage and setCropRect, and is posted after size changes.
 */
package com.garnobex.crop;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garnobex.helper.EdgeInsets;
import com.garnobex.helper.ZoomScrollView;

public class CropView extends FrameLayout {
	/**
	 * A rectangle in the coordinates getCropRect returns, used to restore a previous crop; null
	 * means centre the image at minimum scale.
	 */
	private RectF cropRect;
	private float ratio;
	private ZoomScrollView zoomView;
	private CropOverlayView cropOverlay;
	private ImageView imageView;

	private EdgeInsets edgeInsets = new EdgeInsets(0, 0, 0, 0);

	public CropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
		initViews();
	}

	/**
	 * Null until updateCrop has set the overlay rectangle.
	 */
	public RectF getCropRect() {
		if (cropOverlay.getCropRect() == null) {
			return null;
		}

		return zoomView.toContentRect(new RectF(cropOverlay.getCropRect()));
	}

	public void setCropRect(RectF rect) {
		cropRect = rect;
		updateCrop();
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray typedArray = null;

		if (typedArray != null) {
			int inset = typedArray.getDimensionPixelOffset(0, 0);
			typedArray.recycle();

			edgeInsets = new EdgeInsets(inset, 0, 0, 0);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Posted so updateCrop runs after this layout pass, when the zoom view has its new width
		// and height.
		this.post(new UpdateCropRunnable());
	}

	private void initViews() {
		zoomView = new ZoomScrollView(getContext());
		addView(zoomView);

		// Added after the zoom view so the FrameLayout draws it on top.
		cropOverlay = new CropOverlayView(getContext());
		addView(cropOverlay);

		imageView = new ImageView(getContext());
		zoomView.addView(imageView, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Clears any stored crop so the new image starts centred at minimum scale.
	 */
	public void setImage(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
		cropRect = null;
		updateCrop();
	}

	/**
	 * Example: a 720x1280 view with ratio 1 gives 0.5625 < 1, so the crop is 720x720 with left 0
	 * and top (1280-720)/2 = 280, i.e. (0,280,720,1000). The halving is integer division, so an
	 * odd remainder goes to the right or bottom.
	 */
	private Rect computeCropRect(float ratio) {
		int viewWidth = getWidth() - edgeInsets.left - edgeInsets.right;
		int viewHeight = getHeight() - edgeInsets.top - edgeInsets.bottom;

		int cropWidth;
		int cropHeight;

		if (viewWidth / (float) viewHeight < ratio) {
			cropHeight = Math.round(viewWidth / ratio);
			cropWidth = viewWidth;
		} else {
			cropHeight = viewHeight;
			cropWidth = Math.round(cropHeight * ratio);
		}

		int left = Math.round((viewWidth - cropWidth) / 2) + edgeInsets.left;
		int right = cropWidth + left;
		int top = Math.round((viewHeight - cropHeight) / 2) + edgeInsets.top;
		int bottom = cropHeight + top;

		return new Rect(left, top, right, bottom);
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
		updateCrop();
	}

	public void updateCrop() {
		// Skips until a ratio, an image and a nonzero size exist; a zero ratio would otherwise be
		// divided by in computeCropRect.
		if (ratio == 0 || imageView.getDrawable() == null || this.getWidth() == 0
				|| this.getHeight() == 0) {
			return;
		}

		Rect cropRect = computeCropRect(this.ratio);
		Drawable drawable = imageView.getDrawable();

		cropOverlay.setCropRect(cropRect);

		// Taking the larger ratio makes the image cover the crop in both directions. Example: a
		// 720x720 crop over a 1000x2000 image gives max(0.72, 0.36) = 0.72, an image of 720x1440.
		float min = Math.max(cropRect.width() / (float) drawable.getIntrinsicWidth(), cropRect.height()
				/ (float) drawable.getIntrinsicHeight());
		// Each inset is the gap between a zoom-view edge and the crop rectangle, so scrolling is
		// bounded by the crop area.
		zoomView.setEdgeInsets(new EdgeInsets(cropRect.top,
				zoomView.getHeight() - cropRect.bottom,
				cropRect.left,
				zoomView.getWidth() - cropRect.right));

		zoomView.setMinScale(min);
		// Zoom is limited to three times the cover scale.
		zoomView.setMaxScale(min * 3);

		if (this.cropRect == null) {
			zoomView.setScale(min);
			// Centres the scaled image. Continuing the example: 720 wide in a 720-wide view gives
			// left 0, and 1440 high in a 1280-high view gives top -80.
			float left = -((drawable.getIntrinsicWidth() * min) - zoomView.getWidth()) / 2;
			float top = -((drawable.getIntrinsicHeight() * min) - zoomView.getHeight()) / 2;
			zoomView.setOffset(new PointF(left, top));
		} else {
			// Scale is the on-screen crop width over the stored width. The offset then places the
			// stored left and top at the inset edge.
			float scale = cropOverlay.getCropRect().width() / this.cropRect.width();
			PointF offset = new PointF(-(this.cropRect.left * scale) + zoomView.getEdgeInsets().left,
					-(this.cropRect.top * scale) + zoomView.getEdgeInsets().top);
			zoomView.setScale(scale);
			zoomView.setOffset(offset);
		}
	}

	class UpdateCropRunnable implements Runnable {
		@Override
		public void run() {
			updateCrop();
		}
	}
}
