/*
 * Shows a white drawing pad with three buttons in a dialog. PaintView keeps finished strokes in an
 * offscreen bitmap and the stroke in progress in a Path, and onDraw shows both. 确定 passes that
 * bitmap itself to the listener and then dismisses the dialog.
 */
package com.dortavo.yxx.android.ts.writeUtils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 手写板：在白色画板上书写，"确定"把所写的图交给 WriteDialogListener，"清除"擦去，"取消"关闭
 */
public class WritePadDialog extends Dialog {

	private final WriteDialogListener listener;
	private PaintView pad;

	public WritePadDialog(Context context, WriteDialogListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, as window features cannot be requested after the content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		float density = getContext().getResources().getDisplayMetrics().density;
		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		// Sizes are in dp: at density 2 the stroke is 8px and the pad is 480px high.
		pad = new PaintView(getContext(), 4 * density);
		root.addView(pad, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (240 * density)));
		LinearLayout buttons = new LinearLayout(getContext());
		root.addView(buttons);
		button(buttons, "清除").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pad.clear();
			}
		});
		button(buttons, "取消").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		button(buttons, "确定").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The bitmap holds only strokes finished with ACTION_UP; an unfinished stroke is
				// not in it.
				listener.onPaintDone(pad.bitmap);
				dismiss();
			}
		});
		setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private static Button button(LinearLayout row, String text) {
		Button b = new Button(row.getContext());
		b.setText(text);
		// Zero width with weight 1 gives the three buttons equal shares of the row.
		row.addView(b, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return b;
	}

	/** 画板：手指划过的线画进白底的图 */
	static class PaintView extends View {

		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Path path = new Path();
		/**
		 * Null until the first layout, then replaced with a blank one on every size change, which
		 * discards earlier drawing.
		 */
		Bitmap bitmap;
		private Canvas canvas;

		PaintView(Context context, float strokeWidth) {
			super(context);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeWidth);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
			canvas.drawColor(Color.WHITE);
		}

		@Override
		protected void onDraw(Canvas c) {
			c.drawBitmap(bitmap, 0, 0, null);
			c.drawPath(path, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			// Down starts a new segment; every other action, move included, extends it to the
			// touch point.
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				path.moveTo(e.getX(), e.getY());
			} else {
				path.lineTo(e.getX(), e.getY());
			}
			// On up the stroke is drawn into the bitmap and the path is reset, so onDraw does not
			// draw it twice.
			if (e.getAction() == MotionEvent.ACTION_UP) {
				canvas.drawPath(path, paint);
				path.reset();
			}
			invalidate();
			// Returning true keeps the later events of the gesture coming to this view.
			return true;
		}

		void clear() {
			bitmap.eraseColor(Color.WHITE);
			path.reset();
			invalidate();
		}
	}
}
