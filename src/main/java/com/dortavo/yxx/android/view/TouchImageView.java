/*
 * An ImageView that starts fit-centered and switches to matrix drawing on the first pinch. It
 * keeps the total zoom in scale, between 1 and 3, and pans only while zoomed. It goes back to
 * fit-center once zoom falls to 1, and it consumes every touch.
 */
package com.dortavo.yxx.android.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放(1到3倍)、放大后可拖动的图片
 */
public class TouchImageView extends ImageView {

	private final Matrix matrix = new Matrix();
	private final PointF last = new PointF();
	private final ScaleGestureDetector scaleDetector;
	private float scale = 1f;

	public TouchImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				// f is the step that keeps the total zoom within 1 to 3. For example, at scale 2.5
				// a factor of 1.5 gives 3.75, which clamps to 3, so f is 1.2.
				float f = Math.max(1f, Math.min(3f, scale * d.getScaleFactor())) / scale;
				if (getScaleType() != ScaleType.MATRIX) {
					// Copying the fit-center matrix first keeps the picture from jumping when the
					// scale type changes.
					matrix.set(getImageMatrix());
					setScaleType(ScaleType.MATRIX);
				}
				scale *= f;
				matrix.postScale(f, f, d.getFocusX(), d.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_MOVE && scale > 1f && !scaleDetector.isInProgress()) {
			matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
			setImageMatrix(matrix);
		}
		if (scale <= 1f && getScaleType() == ScaleType.MATRIX) {
			setScaleType(ScaleType.FIT_CENTER);
		}
		last.set(event.getX(), event.getY());
		return true;
	}

	/** 放大时图片自己横向拖动，翻页器不翻页 */
	public boolean canScrollHorizontallyFroyo(int direction) {
		// The direction is ignored: any zoom above 1 claims horizontal drags both ways.
		return scale > 1f;
	}
}
