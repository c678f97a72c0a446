/*
 * Opens two picture screens, one fed raw PNG bytes and one fed a file URL, and checks each title
 * and a decoded width of 30. It then pinches each image and expects the scale in its matrix to
 * grow. The helpers build a 30x20 PNG, launch an activity, read a drawable's bitmap width, and put
 * together a two-finger pinch from MotionEvents.
 */
package com.dortavo.yxx.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.hd.tz.ShowImageActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ServerRule;

/** A picture (ShowImageActivity with bytePic, PhotoShowActivity with url) shows and zooms. */
@RunWith(RobolectricTestRunner.class)
public class PictureTest {

	private static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static Activity open(Class<? extends Activity> c, Intent it) {
		return Robolectric.buildActivity(c, it).setup().get();
	}

	/**
	 * Returns 0 when no bitmap is set yet, so a poll on the width keeps waiting instead of
	 * throwing.
	 */
	private static int width(ImageView view) {
		Drawable d = view.getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
	}

	@Test
	public void pictureShowsAndZooms() throws Exception {
		Activity a = open(ShowImageActivity.class, new Intent().putExtra("title", "第3题").putExtra("bytePic", png()));
		assertEquals("第3题", ((TextView) a.findViewById(R.id.tv_top_title)).getText().toString());
		ImageView view = (ImageView) a.findViewById(R.id.fx_xt_img);
		assertEquals(30, width(view));
		zoom(view);

		File f = ServerRule.png(new File(RuntimeEnvironment.getApplication().getFilesDir(), "p.png"), 30, 20);
		a = open(PhotoShowActivity.class, new Intent().putExtra("url", "file://" + f.getPath()).putExtra("xth", "第4题"));
		assertEquals("第4题", ((TextView) a.findViewById(R.id.tv_top_title)).getText().toString());
		ImageView photo = (ImageView) a.findViewById(R.id.iv_photo_show_main);
		// The width is polled rather than asserted, since loading a URL need not finish within
		// setup.
		ServerRule.await(() -> width(photo) == 30);
		zoom(photo);
	}

	/** Pinches two fingers apart from 50 to 150 px about (200, 200): the picture is scaled up. */
	private static void zoom(ImageView view) {
		// Gives the view a 400x400 frame, so the pinch centre at (200, 200) falls inside it.
		view.layout(0, 0, 400, 400);
		float[] before = new float[9];
		view.getImageMatrix().getValues(before);
		long t = SystemClock.uptimeMillis();
		// The first finger goes down at (150, 200), the spot that pinch later gives pointer 0 for
		// a spread of 50.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 200, 0));
		// Pointer index 1 is shifted into the action bits, making this ACTION_POINTER_DOWN for the
		// second finger, which lands at x = 250.
		pinch(view, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50);
		// Ten moves widen the spread from 60 to 150, so the distance between the fingers grows
		// from 100 to 300 px. The assert asks only for more than 1.5 times the starting scale.
		for (int d = 60; d <= 150; d += 10) {
			pinch(view, t, MotionEvent.ACTION_MOVE, d);
		}
		float[] v = new float[9];
		view.getImageMatrix().getValues(v);
		assertTrue(v[Matrix.MSCALE_X] > 1.5 * before[Matrix.MSCALE_X]);
	}

	private static void pinch(ImageView view, long t, int action, float d) {
		MotionEvent.PointerProperties[] pp = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		pp[1].id = 1;
		MotionEvent.PointerCoords[] pc = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		pc[0].x = 200 - d;
		pc[1].x = 200 + d;
		pc[0].y = pc[1].y = 200;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
	}
}
