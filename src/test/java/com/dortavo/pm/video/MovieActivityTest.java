/*
 * Runs MovieActivity's whole video cycle for stu1 against the stub server: record, save, reopen,
 * fetch from the server and delete. open waits until the screen has its server answer. record taps
 * shoot, writes four bytes into the file the recorder view names and advances the main looper
 * clock until the timer reaches the wanted seconds. After each step the test checks toasts, the
 * shoot button's text, the local file and the server's "videos" list. The steps build on each
 * other, since later opens see the video saved earlier.
 */
package com.dortavo.pm.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dortavo.pm.R;
import com.dortavo.pm.main.PmApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class MovieActivityTest {

	@Rule
	public ServerRule rule = new ServerRule();

	@Before
	public void setUp() throws Exception {
		ServerRule.loginApp("stu1", "111111");
		// the app keeps videos under a fixed storage path, which outlives a test
		PmApplication.deleteDir(new File(PmApplication.getVideoPath("stu1")));
	}

	/** Opens the screen as JavaInterface.MovieRecorderActivity does, once the server said whether a video is kept. */
	private static MovieActivity open(final String shown) throws Exception {
		// Built with no intent extras; what the screen shows comes only from the server's answer
		// that open waits for.
		final MovieActivity a = Robolectric.buildActivity(MovieActivity.class).setup().get();
		ServerRule.await(new Callable<Boolean>() {
			public Boolean call() {
				// the layout's own text is 开始录制: the server's answer is in once its progress dialog is gone
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return shown.equals(text(a, R.id.shoot_button)) && (d == null || !d.isShowing() || d.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE);
			}
		});
		return a;
	}

	private static String text(MovieActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Records for the given seconds, the recorder writing bytes, and ends it with a tap; returns the file. */
	private static File record(MovieActivity a, int seconds) throws Exception {
		a.findViewById(R.id.shoot_button).performClick();
		MovieRecorderView view = (MovieRecorderView) a.findViewById(R.id.movieRecorderView);
		// The test writes the recorder's file itself, so the saved and fetched video has a known
		// length of 4 bytes.
		File f = view.getmRecordFile();
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[] { 1, 2, 3, 4 });
		out.close();
		// Advances one second at a time until the view's timer reaches the seconds, with at most
		// twice as many steps. Example: with 3 seconds there are up to 6 idles, stopping as soon
		// as getTimeCount returns 3.
		for (int i = 0; view.getTimeCount() < seconds && i < 2 * seconds; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		// A tap on the recorder view ends the recording, and the idle runs whatever that tap
		// posted before the caller checks the result.
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return f;
	}

	@Test
	public void recordSaveReopenFetchDelete() throws Exception {
		// No video is kept for stu1 yet, so the button keeps its layout text.
		MovieActivity a = open("开始录制");
		File f = record(a, 1);
		// One second is too short: the toast shows, the file is removed, and saving then fails
		// because there is nothing to save.
		assertEquals("视频录制时间太短", ShadowToast.getTextOfLatestToast());
		assertFalse(f.exists());
		a.findViewById(R.id.btn_top_ok).performClick();
		assertEquals("保存视频失败", ShadowToast.getTextOfLatestToast());

		// Three seconds is kept: the button offers 重新录制, and saving uploads the video, with the
		// server keeping the file name under "mc".
		f = record(a, 3);
		assertEquals("重新录制", text(a, R.id.shoot_button));
		a.findViewById(R.id.btn_top_ok).performClick();
		ServerRule.await(ServerRule.toast("保存视频成功"));
		assertEquals(f.getName(), rule.server.data.seed.getJSONArray("videos").getJSONObject(0).getString("mc"));
		// Back finishes the screen, so the next open starts a fresh one.
		a.onBackPressed();
		assertTrue(a.isFinishing());

		// Reopened with the video still on the phone, the screen offers 重新录制 at once.
		a = open("重新录制");
		// With the local file gone, the next open shows 开始录制 together with a dialog whose positive
		// button fetches the video back.
		assertTrue(f.delete());
		a = open("开始录制");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final MovieActivity b = a;
		ServerRule.await(new Callable<Boolean>() {
			public Boolean call() {
				return "重新录制".equals(text(b, R.id.shoot_button));
			}
		});
		// Four bytes, the same ones record wrote, show that the fetched file is the uploaded
		// video.
		assertEquals(4, f.length());

		// Deleting hides the delete button, removes the local file and empties the server's list.
		a.findViewById(R.id.btn_delete).performClick();
		ServerRule.await(ServerRule.toast("删除视频成功"));
		assertEquals(View.GONE, a.findViewById(R.id.btn_delete).getVisibility());
		assertFalse(f.exists());
		assertEquals(0, rule.server.data.seed.getJSONArray("videos").length());
	}
}
