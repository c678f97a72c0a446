/*
 * Walks the app screen by screen. Each pass shows the current activity, acts on it according to
 * its type, then builds whichever activity it started next, and the walk ends when none starts in
 * time. Screens of any other type are only shown. The login form is filled at most once, because
 * user is cleared after the click. The shot counter numbers the screenshot files with two digits,
 * so the names sort in visit order.
 */
package com.dortavo.pm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dortavo.pm.login.AppEntry;
import com.dortavo.pm.login.InitAppActivity;
import com.dortavo.pm.login.MyLoginActivity;
import com.dortavo.pm.main.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.ServerRule;

/**
 * Starts the app as Android does (application, then the launcher AppEntry) against the in-process
 * stub server, follows each started activity, prints each screen's texts and saves a screenshot
 * under target/screens/. With -Dappstart.user and -Dappstart.pwd it logs in through the login form
 * and shows each tab of the main screen. Not run by the normal build (class name is no *Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Rule
	public ServerRule rule = new ServerRule();

	private int shot;

	@Test
	public void start() throws Exception {
		// Built like the launcher's own intent, so AppEntry sees the same action and category as
		// on a real start.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), AppEntry.class.getName());
		Activity a = Robolectric.buildActivity(AppEntry.class, launch).setup().get();
		String user = System.getProperty("appstart.user"), pwd = System.getProperty("appstart.pwd");
		while (a != null) {
			show(a);
			if (a instanceof InitAppActivity) {
				ViewPager pager = (ViewPager) a.findViewById(R.id.vp_init_app);
				// Jumps straight to the last page, without animation, and captures it before the
				// start button is clicked.
				pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
				show(a);
				a.findViewById(R.id.btn_init_app_start).performClick();
			} else if (a instanceof MyLoginActivity && user != null) {
				final Activity login = a;
				// Waits until the form exists and the school button no longer reads 选择学校, so that
				// a school is set before login.
				ServerRule.await(new Callable<Boolean>() {
					public Boolean call() {
						return login.findViewById(R.id.btLogin) != null
								&& !"选择学校".equals(((Button) login.findViewById(R.id.btn_dq)).getText().toString());
					}
				});
				((EditText) a.findViewById(R.id.edUserId)).setText(user);
				((EditText) a.findViewById(R.id.edPwd)).setText(pwd);
				show(a);
				a.findViewById(R.id.btLogin).performClick();
				// Cleared so that a later return to the login screen is only shown and not filled
				// again.
				user = null;
			} else if (a instanceof MainActivity) {
				// Clicks two of the main screen's tab indicators in turn, settling and capturing
				// after each click.
				for (int id : new int[] { R.id.ccit_indicator_three, R.id.ccit_indicator_four }) {
					a.findViewById(id).performClick();
					settle();
					show(a);
				}
			}
			a = next();
		}
	}

	/** Builds the next activity that was started, waiting a while for background work. */
	private Activity next() throws Exception {
		// A one-element array, so the anonymous Callable can hand out the intent it found.
		final Intent[] i = new Intent[1];
		try {
			ServerRule.await(new Callable<Boolean>() {
				public Boolean call() {
					// getNextStartedActivity consumes the intent it returns, so the intent is kept
					// from the same call that tested it.
					return (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
				}
			});
		} catch (AssertionError e) {
			// await signals a timeout with an AssertionError, which is taken as the end of the
			// walk.
			return null;
		}
		// Loads the started class by name and checks that it is an Activity before building it.
		Class<? extends Activity> c = Class.forName(i[0].getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(c, i[0]).setup().get();
	}

	/** Lets background work post back and the screen lay itself out (frames need the clock to move). */
	private void settle() throws Exception {
		// Thirty rounds of 50 ms, about 1.5 s in all. idleFor moves the looper clock so that
		// delayed posts run, and sleep gives background threads real time to post back.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	private void show(Activity a) throws Exception {
		settle();
		View v = a.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		texts(v, texts);
		String name = String.format("%02d-%s", ++shot, a.getClass().getSimpleName());
		System.out.println("== " + name + ":" + texts);
		// Draws the laid-out decor view into a bitmap of the same size. createBitmap rejects a
		// width or height of 0.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		// mkdirs does nothing when the folder already exists.
		new File("target/screens").mkdirs();
		try (FileOutputStream o = new FileOutputStream("target/screens/" + name + ".png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	private static void texts(View v, StringBuilder out) {
		// Hidden views and everything under them are skipped, so only what is on screen gets
		// printed.
		if (!v.isShown()) {
			return;
		}
		// Buttons and edit fields are TextViews too, so their texts are printed as well. Empty
		// texts add nothing.
		if (v instanceof TextView && ((TextView) v).length() > 0) {
			out.append(" [").append(((TextView) v).getText()).append(']');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
