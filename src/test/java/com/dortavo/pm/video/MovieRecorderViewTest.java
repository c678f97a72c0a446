package com.dortavo.pm.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MovieRecorderViewTest {

	private final boolean[] finished = new boolean[1];
	private final MovieRecorderView.OnRecordFinishListener listener = new MovieRecorderView.OnRecordFinishListener() {
		public void onRecordFinish() {
			finished[0] = true;
		}
	};

	@Test
	public void countsSecondsUntilATapEndsTheRecording() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MovieRecorderView view = new MovieRecorderView(activity, null);
		String path = new File(activity.getCacheDir(), "1.mp4").getAbsolutePath();

		view.record(listener, path);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(finished[0]);
		assertEquals(3, view.getTimeCount());

		view.clickPay(listener, path, true);
		assertTrue(finished[0]);
		assertEquals(path, view.getmRecordFile().getAbsolutePath());
	}

	@Test
	public void recordingEndsItselfAtTheMaximumTime() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MovieRecorderView view = new MovieRecorderView(activity, null);

		view.record(listener, new File(activity.getCacheDir(), "2.mp4").getAbsolutePath());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(MovieRecorderView.MAX_TIME + 5));
		assertTrue(finished[0]);
		assertEquals(MovieRecorderView.MAX_TIME, view.getTimeCount());
	}
}
