/*
 * Gives each Robolectric test a fresh StubServer and fresh app statics, plus helpers that drive
 * the app against that server. before() notes the live threads, starts the server from
 * stubs/server/seed.json, sets the JVM proxy to its port, then resets the statics through clear().
 * after() waits for the threads the test started, stops the server and resets the statics again.
 * The static helpers log in, start IM, send messages and wait for screens or toasts. Every waiting
 * helper goes through await, which keeps idling the main looper so that results posted from
 * background threads are delivered.
 */
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.android.IMService;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrText;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.cache.KmClientCache;

import eb.android.AppParam;
import eb.cache.android.SysparamCache;
import eb.client.ClientLoginUser;
import eb.client.ParamProviderFactory;
import eb.android.user.Login;
import eb.http.HttpClient;
import eb.http.HttpClientManager;
import eb.pub.Callback;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the stub server on a free port, points the app's addresses at it through the JVM's
 * proxy setting, and clears the app's static state around each test.
 */
public class ServerRule extends ExternalResource {

	/**
	 * Made fresh by each before() and stopped by after(); tests change server.data.seed to set
	 * what the app will read.
	 */
	public StubServer server;
	/**
	 * Threads alive before the test began; after() waits only for threads absent from this set.
	 */
	private Set<Thread> threads;

	@Override
	protected void before() throws Exception {
		// Taken before the server starts, so neither the server's threads nor the test's are in
		// the set. after() tells them apart only by the "Thread-N" name that an unnamed new
		// Thread() gets by default.
		threads = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		server = new StubServer(0, new File("stubs/server/seed.json"));
		// Java's URL connections read http.proxyHost and http.proxyPort, so a plain-http request
		// to any host, such as server1.example:81 in the helpers, goes to the local server. The
		// properties stay set after the test until the next before() overwrites them.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// Cleared before the test too, so statics left by a test that ran without this rule do not
		// leak in.
		clear();
	}

	@Override
	protected void after() {
		// The test's background tasks (new Thread()) end before the next test, so that none posts
		// its result into the next test's main looper.
		long end = System.currentTimeMillis() + 5000;
		// end is one deadline for all threads together: the joins share five seconds in total, not
		// five seconds each.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!threads.contains(t) && t.getName().startsWith("Thread-")) {
				try {
					// Once the deadline has passed, end minus now is zero or negative, and join(0)
					// would wait forever, so at least 1 ms is asked for. For example, at 5003 ms
					// past the start this gives max(1, -3) = 1.
					t.join(Math.max(1, end - System.currentTimeMillis()));
				} catch (InterruptedException e) {
					// The interrupt flag is set again, and the loop goes on to the other threads.
					Thread.currentThread().interrupt();
				}
			}
		}
		// Threads are joined first, so their requests are still answered while they finish.
		server.stop();
		clear();
	}

	/**
	 * Resets the statics the app keeps between tests. Both before() and after() call it, so a test
	 * starts and leaves with the same empty state.
	 */
	private void clear() {
		ClientLoginUser.user = null;
		IMFriendCache.cache.destroy();
		IMQunAndDiscusCache.cache.destroy();
		KmClientCache.cache.destroy();
		HttpClientManager.getInstance().resetHttpClient();
		// A new object replaces the static, so values held by the old instance are no longer
		// reached through SysparamCache.cache.
		SysparamCache.cache = new SysparamCache();
		try {
			// AppParam's static field instance is cleared by reflection, with setAccessible for
			// access. If that field is renamed, getDeclaredField throws, and every test using the
			// rule fails here with IllegalStateException.
			Field f = AppParam.class.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Logs in through the framework's Login, as a fresh client; returns that client. */
	public static HttpClient login(String userid, String pwd) throws Exception {
		HttpClientManager.getInstance().resetHttpClient();
		Login.login(userid, pwd, null, null, null, null, false, true);
		// Answers the client that is current after Login, so a test can later hand it to send() as
		// the sender.
		return HttpClientManager.getInstance().getHttpClient();
	}

	/** Points the app and its IM at the stub server's school. */
	public static void imSetUp() {
		AppParam.getInstance().setSpecAppUrl("http://server1.example:81/planMe_m");
		ParamProviderFactory.getParamProvider().setImDomain("im.school1.example");
		ParamProviderFactory.getParamProvider().setImAppID("planme");
		IMManager.setNotificationParam(android.R.drawable.ic_dialog_info, "jsxx_com.dortavo.pm", "planMe通知", "1", "0");
	}

	/** Starts the IM service of the logged-in user; the test destroys it. */
	public static ServiceController<IMService> startIm() {
		// Under Robolectric, starting a service only records its intent. The next line takes that
		// intent and runs the service's onCreate and onStartCommand itself, with flags 0 and
		// startId 1.
		IMManager.startService();
		return Robolectric.buildService(IMService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
	}

	/** Logs in as the app's login screen leaves it: app URL set, account remembered. */
	public static void loginApp(String userid, String pwd) throws Exception {
		AppParam.getInstance().setSpecAppUrl("http://server1.example:81/planMe_m");
		login(userid, pwd);
		// Set only after login returns, so a failed login throws and leaves no account remembered.
		AppParam.getInstance().setRememberAccount(userid);
	}

	/** Runs the action and tells whether it asked the process to end (System.exit), which is stopped. */
	@SuppressWarnings("removal")
	public static boolean exits(Runnable action) {
		// An array, since the anonymous SecurityManager can capture only effectively final locals
		// yet must set the flag.
		final boolean[] exit = new boolean[1];
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Allows every other permission; a SecurityManager left with its default checks would
			// refuse much of what the action does.
			public void checkPermission(java.security.Permission perm) {
			}

			// System.exit calls checkExit before ending the JVM, so throwing here turns the exit
			// into an exception out of the action.
			public void checkExit(int status) {
				exit[0] = true;
				throw new SecurityException("exit");
			}
		});
		try {
			// Other exceptions from the action pass through to the caller; finally still puts the
			// old manager back.
			action.run();
		} catch (SecurityException e) {
			// the stopped exit (seen through exit[0] also where the action catches it)
		} finally {
			System.setSecurityManager(old);
		}
		return exit[0];
	}

	/** Sends a text as the client as (the app's client goes on afterwards) and waits for the server's answer. */
	public static MsgParse send(HttpClient as, String to, String text) throws Exception {
		// The current client is kept and put back afterwards, so only this one send goes out as
		// the client as.
		HttpClient me = HttpClientManager.getInstance().getHttpClient();
		HttpClientManager.getInstance().setHttpClient(as);
		MsgParse msg = new MsgParse();
		msg.add(new NrText(text));
		List<MsgParse> sent = new ArrayList<MsgParse>();
		// Only a success adds to sent; await below idles the main looper until the answer is in,
		// and fails after 30 seconds.
		IMManager.sendMessage(null, to, msg, callback(sent), 0);
		await(() -> !sent.isEmpty());
		HttpClientManager.getInstance().setHttpClient(me);
		return sent.get(0);
	}

	/** A callback that collects the results and fails the test on a failure. */
	public static <T> Callback<T> callback(final List<T> results) {
		return new Callback<T>() {
			public void onSuccess(T result) {
				results.add(result);
			}

			public void onFailure(Throwable caught) {
				throw new AssertionError(caught);
			}
		};
	}

	/** Waits until the context (a screen, or the app) has started c, and answers that intent. */
	public static Intent started(ContextWrapper ctx, Class<?> c) throws Exception {
		Intent[] found = new Intent[1];
		await(() -> {
			// getNextStartedActivity removes the intent it returns, so intents for other screens
			// are consumed and dropped while waiting.
			Intent i = shadowOf(ctx).getNextStartedActivity();
			// A match, once found, is kept even when later calls return null or other intents.
			// Example: if the screen starts A and then c, the first pass takes A and finds
			// nothing, and a later pass takes c.
			found[0] = i != null && new ComponentName(ctx, c).equals(i.getComponent()) ? i : found[0];
			return found[0] != null;
		});
		return found[0];
	}

	/** Whether the screen's custom title area is as high as the title bar (around ib_top_back) it holds needs. */
	public static boolean titleFits(Activity a) {
		// The parent of ib_top_back is taken as the bar, and the bar's parent as the area that
		// must hold it.
		View bar = (View) a.findViewById(com.dortavo.pm.R.id.ib_top_back).getParent();
		// The laid-out height is 0 before the screen has been laid out; the area > 0 test below
		// turns that case into false.
		int area = ((View) bar.getParent()).getHeight();
		// UNSPECIFIED used as a whole spec means size 0 with no limit, so the bar measures to the
		// height its content wants. Example: an area of 48 px and a bar wanting 56 px gives false.
		bar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		return area > 0 && bar.getMeasuredHeight() <= area;
	}

	/** Pulls a pull-to-refresh list down, as a finger does. */
	public static void pull(View list) {
		// Runs work already posted to the main looper before the touches arrive.
		shadowOf(Looper.getMainLooper()).idle();
		// obtain(downTime, eventTime, action, x, y, metaState): a down at y 0, then an up at y
		// 2000 with no ACTION_MOVE between, both at time 0.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 2000, 0));
	}

	/** Writes a small file (three bytes) at f, making its folder; returns f. */
	public static File file(File f) throws Exception {
		// f needs a parent folder: for a bare file name getParentFile() is null and this throws
		// NullPointerException.
		f.getParentFile().mkdirs();
		// Files.write with no options creates the file or truncates an existing one, so an old
		// file at f is replaced.
		return Files.write(f.toPath(), new byte[] { 1, 2, 3 }).toFile();
	}

	/** Writes a blank w x h PNG picture at f, making its folder; returns f. */
	public static File png(File f, int w, int h) throws Exception {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// A new ARGB_8888 bitmap starts fully transparent. PNG is lossless, so the quality 100
			// is ignored. w and h must be above 0, or createBitmap throws
			// IllegalArgumentException.
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** Whether the latest toast shows this text (for await). */
	public static Callable<Boolean> toast(String text) {
		// With no toast yet the latest text is null and equals gives false, so await just goes on
		// waiting; text itself must not be null.
		return () -> text.equals(ShadowToast.getTextOfLatestToast());
	}

	/** Runs the main looper until the condition holds (background work posts back to it). */
	public static void await(Callable<Boolean> condition) throws Exception {
		// One 30-second deadline covers the whole wait.
		long end = System.currentTimeMillis() + 30000;
		// The condition is tried first, so a condition already true returns without idling the
		// looper.
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Runs the tasks that background threads posted to the main looper; the 10 ms sleep
			// then gives those threads time to go on.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
