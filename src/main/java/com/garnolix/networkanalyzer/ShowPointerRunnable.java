package com.garnolix.networkanalyzer;

import android.graphics.Matrix;
import android.view.View;

/**
 * Places the pointer at the agent's position over the photo.
 */
class ShowPointerRunnable implements Runnable {
	final ViewPhotoActivity activity;
	final float x;
	final float y;

	ShowPointerRunnable(ViewPhotoActivity activity, float x, float y) {
		this.activity = activity;
		this.x = x;
		this.y = y;
	}

	/**
	 * x and y are pixels of the photo; the image view's matrix tells where and how large it draws
	 * the photo. The pointer's own size is its drawable's, as it may not be laid out yet.
	 */
	@Override
	public void run() {
		float[] values = new float[9];
		activity.photoView.getImageMatrix().getValues(values);
		activity.scaleX = values[Matrix.MSCALE_X];
		activity.scaleY = values[Matrix.MSCALE_Y];
		activity.offsetX = activity.photoView.getLeft() + values[Matrix.MTRANS_X];
		activity.offsetY = activity.photoView.getTop() + values[Matrix.MTRANS_Y];
		// Centers the pointer on the photo pixel: scale 0.5, offset 20, x 400 and a 48-pixel-wide
		// drawable give 20 + 200 − 24 = 196. The scale and offset stay on the activity.
		activity.pointerView.setX(activity.offsetX + x * activity.scaleX - activity.pointerView.getDrawable().getIntrinsicWidth() / 2f);
		activity.pointerView.setY(activity.offsetY + y * activity.scaleY - activity.pointerView.getDrawable().getIntrinsicHeight() / 2f);
		activity.pointerView.setVisibility(View.VISIBLE);
	}
}
