/*
 * Makes any ImageView pinch-zoomable and draggable by becoming its touch listener and feeding
 * every event to a ScaleGestureDetector. Zoom and drag both apply their changes to one shared
 * matrix, and the zoom has no limit.
 */
package com.dortavo.yxx.android.view.photo;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Pinch zoom and drag on an ImageView: from the first touch on, the view draws through a matrix
 * that starts as the view's own (scale type) matrix.
 */
public class PhotoViewAttacher implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {

	private final ImageView view;
	private final ScaleGestureDetector detector;
	private final Matrix matrix = new Matrix();
	private float lastX, lastY;
	private int lastCount;

	public PhotoViewAttacher(ImageView view) {
		this.view = view;
		detector = new ScaleGestureDetector(view.getContext(), this);
		view.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		// Copying the current image matrix before switching to MATRIX keeps the picture where the
		// old scale type had drawn it.
		if (view.getScaleType() != ImageView.ScaleType.MATRIX) {
			matrix.set(view.getImageMatrix());
			view.setScaleType(ImageView.ScaleType.MATRIX);
			view.setImageMatrix(matrix);
		}
		detector.onTouchEvent(e);
		// One finger drags; the move right after a finger lifts is skipped so the image does not jump.
		if (e.getActionMasked() == MotionEvent.ACTION_MOVE && e.getPointerCount() == 1 && lastCount == 1) {
			matrix.postTranslate(e.getX() - lastX, e.getY() - lastY);
			view.setImageMatrix(matrix);
		}
		lastX = e.getX();
		lastY = e.getY();
		// When the second finger lifts, that event still counts two pointers, so the next
		// one-finger move only resets lastX and lastY.
		lastCount = e.getPointerCount();
		// Consuming every event keeps the view's own click handling from running.
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector d) {
		matrix.postScale(d.getScaleFactor(), d.getScaleFactor(), d.getFocusX(), d.getFocusY());
		view.setImageMatrix(matrix);
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector d) {
		// Returning true is needed for the detector to deliver onScale calls.
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector d) {
	}
}
