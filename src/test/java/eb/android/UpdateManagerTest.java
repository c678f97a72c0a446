/*
 * Runs UpdateManager.check on a bare activity against the stub server's version seed. With the
 * seeded newer version, a dialog offers it, and cancelling runs the action. With versionCode
 * lowered to 1, the action runs and no dialog appears.
 */
package eb.android;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

	@Rule
	public ServerRule rule = new ServerRule();

	/**
	 * A one-element array lets the anonymous DialogAction set a flag that the test reads
	 * afterwards.
	 */
	private final boolean[] ran = new boolean[1];

	/** Runs the check until the action ran or a dialog shows. */
	private void check() throws Exception {
		AppParam.getInstance().setSpecAppUrl("http://server1.example:81/planMe_m");
		UpdateManager.check(Robolectric.buildActivity(Activity.class).setup().get(), new DialogAction() {
			public boolean action() {
				// Sets the flag and returns true in one assignment expression.
				return ran[0] = true;
			}
		}, 0);
		ServerRule.await(new Callable<Boolean>() {
			public Boolean call() {
				return ran[0] || ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
	}

	@Test
	public void newerVersionIsOfferedAndCancelRunsAction() throws Exception {
		check();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(offer).getMessage().toString().contains("1.1"));
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The click's effect reaches the action only after the main looper is drained.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ran[0]);
	}

	@Test
	public void withoutNewerVersionActionRuns() throws Exception {
		// The seed is changed before check(), so the server reports versionCode 1.
		rule.server.data.seed.getJSONObject("version").put("versionCode", 1);
		check();
		assertTrue(ran[0]);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
