package com.dortavo.yxx.android.hd.tz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.pm.hd.PmXiaoxiToZhiXun;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.view.photo.PhotoViewAttacher;
import com.dortavo.yxx.im.entity.YXXPushMessage;
import com.dortavo.znfx.xscx.client.service.XscxService;

import eb.android.AppParam;
import eb.android.user.Login;
import eb.client.ClientFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class PushScreensTest {

	@Rule
	public ServerRule rule = new ServerRule();

	/** Starts a push screen as the providers do: its data in "launchBundle". */
	private static <T extends Activity> T open(Class<T> c, Bundle data) {
		ActivityController<T> ac = Robolectric.buildActivity(c, new Intent().putExtra("launchBundle", data));
		ac.get().setTheme(android.R.style.Theme_Light);
		return ac.setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void screensShowTheDataTheyAreGiven() {
		YXXPushMessage pm = new YXXPushMessage();
		pm.setBody("{\"ty\":3,\"title\":\"停课通知\",\"nr\":\"明天因雪停课。\"}");
		Bundle b = new Bundle();
		b.putSerializable("pm", pm);
		Activity a = open(JjTongzhiActivity.class, b);
		assertEquals("紧急通知", text(a, R.id.tv_top_title));
		assertEquals("停课通知\n\n明天因雪停课。", text(a, R.id.tv_push_screen));

		b = new Bundle();
		b.putInt("zxlx", 1);
		b.putString("zxnr", "校运会下周举行。");
		a = open(PmXiaoxiToZhiXun.class, b);
		assertEquals("新闻", text(a, R.id.tv_top_title));
		assertEquals("内容：校运会下周举行。\n", text(a, R.id.tv_push_screen));

		b = new Bundle();
		b.putString(PushWebActivity.INTENT_URL, "http://web.example/p1");
		b.putInt("type", 2);
		a = open(PushWebActivity.class, b);
		assertEquals("http://web.example/p1", shadowOf((WebView) a.findViewById(R.id.wv_push_screen)).getLastLoadedUrl());
		a.findViewById(R.id.ib_top_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void scoreOfATestIsQueried() throws Exception {
		AppParam.getInstance().setSpecAppUrl("http://server1.example:81/planMe_m");
		Login.login("stu1", "111111", null, null, null, null, false, true);
		XscxService service = ClientFactory.createService(XscxService.class);
		assertEquals(92.5, service.queryKmcj(1, "stu1", "02").getZf(), 0);
		assertNull(service.queryKmcj(1, "stu1", "01"));
	}

	@Test
	public void pictureZoomsAndDrags() {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		view.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.RGB_565));
		view.layout(0, 0, 200, 200);
		new PhotoViewAttacher(view);
		long t = SystemClock.uptimeMillis();
		touch(view, t, MotionEvent.ACTION_DOWN, 50, 50);
		touch(view, t, MotionEvent.ACTION_MOVE, 80, 90);
		touch(view, t, MotionEvent.ACTION_UP, 80, 90);
		float[] v = new float[9];
		view.getImageMatrix().getValues(v);
		assertEquals(30, v[Matrix.MTRANS_X] - fitted(view)[Matrix.MTRANS_X], 0.01);
		assertFalse(view.getImageMatrix().isIdentity());
	}

	@Test
	public void pictureZoomsWithTwoFingers() {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		view.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.RGB_565));
		view.layout(0, 0, 400, 400);
		new PhotoViewAttacher(view);
		long t = SystemClock.uptimeMillis();
		touch(view, t, MotionEvent.ACTION_DOWN, 150, 200);
		pinch(view, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50);
		for (int d = 60; d <= 150; d += 10) {
			pinch(view, t, MotionEvent.ACTION_MOVE, d);
		}
		float[] v = new float[9];
		view.getImageMatrix().getValues(v);
		assertTrue(v[Matrix.MSCALE_X] > 4 * 1.5);
	}

	/** Two fingers d px left and right of (200, 200). */
	private static void pinch(ImageView view, long t, int action, float d) {
		MotionEvent.PointerProperties[] pp = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		pp[1].id = 1;
		MotionEvent.PointerCoords[] pc = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		pc[0].x = 200 - d;
		pc[1].x = 200 + d;
		pc[0].y = pc[1].y = 200;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private static float[] fitted(ImageView view) {
		ImageView plain = new ImageView(view.getContext());
		plain.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.RGB_565));
		plain.layout(0, 0, 200, 200);
		float[] v = new float[9];
		plain.getImageMatrix().getValues(v);
		return v;
	}

	private static void touch(ImageView view, long t, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}
}
