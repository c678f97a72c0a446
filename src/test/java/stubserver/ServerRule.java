package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.cache.KmClientCache;

import eb.cache.android.SysparamCache;
import eb.client.ClientLoginUser;
import eb.android.user.Login;
import eb.http.HttpClient;
import eb.http.HttpClientManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;

/**
 * Starts the stub server on a free port, points the app's addresses at it through the JVM's
 * proxy setting, and clears the app's static state around each test.
 */
public class ServerRule extends ExternalResource {

	public StubServer server;

	@Override
	protected void before() throws Exception {
		server = new StubServer(0, new File("stubs/server/seed.json"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		clear();
	}

	@Override
	protected void after() {
		server.stop();
		clear();
	}

	private void clear() {
		ClientLoginUser.user = null;
		IMFriendCache.cache.destroy();
		IMQunAndDiscusCache.cache.destroy();
		KmClientCache.cache.destroy();
		HttpClientManager.getInstance().resetHttpClient();
		SysparamCache.cache = new SysparamCache();
		try {
			Field f = eb.android.AppParam.class.getDeclaredField("instance");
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
		return HttpClientManager.getInstance().getHttpClient();
	}

	/** Runs the action and tells whether it asked the process to end (System.exit), which is stopped. */
	@SuppressWarnings("removal")
	public static boolean exits(Runnable action) {
		final boolean[] exit = new boolean[1];
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(java.security.Permission perm) {
			}

			public void checkExit(int status) {
				exit[0] = true;
				throw new SecurityException("exit");
			}
		});
		try {
			action.run();
		} catch (SecurityException e) {
			// the stopped exit (seen through exit[0] also where the action catches it)
		} finally {
			System.setSecurityManager(old);
		}
		return exit[0];
	}

	/** Runs the main looper until the condition holds (background work posts back to it). */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
