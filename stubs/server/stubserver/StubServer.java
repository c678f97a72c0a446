package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the app server and the IM server: a plain HTTP server on loopback. It answers
 * proxied requests for any host by path: "<app url>/rpc" takes one Java-serialized call
 * {interface, method, parameter type names, arguments} and answers {true, result} or
 * {false, message}. Sessions are kept by the JSESSIONID cookie. Each service interface is
 * served by an object of this package with methods of the same names and parameter types,
 * working over the seed data (seed.json beside this folder) and what earlier calls saved.
 *
 * Alone: mvn -q test-compile exec:java -Dexec.mainClass=stubserver.StubServer
 *        -Dexec.classpathScope=test -Dexec.args=8480
 */
public class StubServer {

	/** One client session. */
	public static class Session {
		public final String id = UUID.randomUUID().toString().replace("-", "");
		public String userid;
		public String sid;
		public final Map<String, Object> values = new ConcurrentHashMap<String, Object>();

		public String cookie() {
			return "JSESSIONID=" + id;
		}
	}

	private static final ThreadLocal<Session> current = new ThreadLocal<Session>();
	private static final ThreadLocal<String> setCookie = new ThreadLocal<String>();

	public final Data data;
	public final Relay relay;
	public final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	private final Map<String, List<Object>> services = new HashMap<String, List<Object>>();
	private final HttpServer http;

	public StubServer(int port, File seed) throws Exception {
		data = new Data(new JSONObject(new String(Files.readAllBytes(seed.toPath()), "UTF-8")));
		Auth auth = new Auth(this);
		serve(auth, "eb.user.AndroidLoginService");
		serve(auth.userService, "eb.user.UserService");
		serve(new Pub(data), "com.dortavo.pm.pub.service.PubService", "eb.cache.android.SysparamCache$SysparamService",
				"eb.android.UpdateManager$VersionService");
		serve(new PmUser(data), "com.dortavo.pm.user.service.UserService");
		serve(new PmUpload(data), "com.dortavo.pm.user.service.UserAdUploadFile");
		serve(new Xscx(data), "com.dortavo.znfx.xscx.client.service.XscxService");
		serve(relay = new Relay(this), "com.dortavo.jsxx.imc.service.IMCMsgService", "com.dortavo.jsxx.imc.service.IMCService",
				"com.dortavo.pm.hd.service.IMCPlanmeService", "com.dortavo.yxx.im.service.IMCYxxService",
				"com.dortavo.jsxx.imc.service.IMCQunService", "com.dortavo.pm.hd.service.IMCPlanmeQunService",
				"com.dortavo.yxx.im.service.IMCYxxQunService");
		serve(new ImData(data), "com.dortavo.jsxx.imc.service.IMCService", "com.dortavo.pm.hd.service.IMCPlanmeService",
				"com.dortavo.yxx.im.service.IMCYxxService", "com.dortavo.jsxx.imc.service.IMCQunService",
				"com.dortavo.pm.hd.service.IMCPlanmeQunService", "com.dortavo.yxx.im.service.IMCYxxQunService",
				"com.dortavo.jsxx.imc.service.IMCIconService", "com.dortavo.znpc.im.service.CmsService",
				"com.dortavo.yxx.dy.service.KmService");
		serve(new Xxb(data), "com.dortavo.znpc2.student.ts.service.XsXxbService",
				"com.dortavo.znpc2.student.zb.service.XsZbService");
		serve(new Lx(data), "com.dortavo.znpc2.student.ts.service.XxbLxService", "com.dortavo.zypt2.zzxx.service.ZzxxService",
				"com.dortavo.zypt2.lx.service.LxServiceDispatcher", "com.dortavo.znfx.xscx.client.service.XsCtjService",
				"com.dortavo.znts.zxlx.client.service.Ts_ZxlxService");
		serve(new Dd(data), "com.dortavo.yxx.dy.service.DdService");
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) {
				serve(ex);
			}
		});
		http.start();
	}

	/**
	 * Serves the named interfaces with the public methods of impl; several objects may serve one
	 * interface, each with its own methods.
	 */
	public void serve(Object impl, String... interfaces) {
		for (String name : interfaces) {
			if (!services.containsKey(name)) {
				services.put(name, new ArrayList<Object>());
			}
			services.get(name).add(impl);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The session of the call being served, or null. */
	public static Session session() {
		return current.get();
	}

	/** The session of the call being served; without one the call fails as a lost session. */
	public static Session requireSession() {
		Session s = current.get();
		if (s == null || s.userid == null) {
			throw new IllegalStateException("会话丢失，请重新登录");
		}
		return s;
	}

	/** Starts a new session for userid and sends its cookie with the answer. */
	public Session newSession(String userid) {
		Session s = new Session();
		s.userid = userid;
		s.sid = UUID.randomUUID().toString();
		sessions.put(s.id, s);
		current.set(s);
		setCookie.set(s.cookie() + "; Path=/");
		return s;
	}

	private void serve(HttpExchange ex) {
		try {
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			Session s = null;
			if (cookie != null) {
				for (String part : cookie.split(";")) {
					String[] kv = part.trim().split("=", 2);
					if (kv.length == 2 && "JSESSIONID".equals(kv[0]) && sessions.containsKey(kv[1])) {
						s = sessions.get(kv[1]);
					}
				}
			}
			current.set(s);
			setCookie.remove();
			byte[] body = readAll(ex.getRequestBody());
			String path = ex.getRequestURI().getPath();
			byte[] answer;
			if (path.endsWith("/rpc")) {
				answer = rpc(body);
			} else {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			if (setCookie.get() != null) {
				ex.getResponseHeaders().add("Set-Cookie", setCookie.get());
			}
			ex.sendResponseHeaders(200, answer.length);
			ex.getResponseBody().write(answer);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			current.remove();
			ex.close();
		}
	}

	private byte[] rpc(byte[] body) throws Exception {
		Object[] answer;
		try {
			Object[] call = (Object[]) new ObjectInputStream(new ByteArrayInputStream(body)).readObject();
			String iface = (String) call[0];
			String[] typeNames = (String[]) call[2];
			Class<?>[] types = new Class<?>[typeNames.length];
			for (int i = 0; i < types.length; i++) {
				types[i] = type(typeNames[i]);
			}
			Object service = null;
			Method m = null;
			for (Object impl : services.containsKey(iface) ? services.get(iface) : new ArrayList<Object>()) {
				try {
					m = impl.getClass().getMethod((String) call[1], types);
					service = impl;
					break;
				} catch (NoSuchMethodException e) {
					// the next object may serve it
				}
			}
			if (service == null) {
				throw new IllegalStateException("没有服务：" + iface + "." + call[1]);
			}
			Object result;
			synchronized (this) {
				result = m.invoke(service, (Object[]) call[3]);
			}
			answer = new Object[] { true, result };
		} catch (InvocationTargetException e) {
			answer = new Object[] { false, String.valueOf(e.getCause().getMessage()) };
		} catch (Exception e) {
			answer = new Object[] { false, String.valueOf(e.getMessage()) };
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bos);
		out.writeObject(answer);
		out.close();
		return bos.toByteArray();
	}

	private static Class<?> type(String name) throws ClassNotFoundException {
		String[] primitives = { "int", "long", "short", "boolean", "double", "float", "byte", "char" };
		Class<?>[] classes = { int.class, long.class, short.class, boolean.class, double.class, float.class,
				byte.class, char.class };
		for (int i = 0; i < primitives.length; i++) {
			if (primitives[i].equals(name)) {
				return classes[i];
			}
		}
		return Class.forName(name, false, StubServer.class.getClassLoader());
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8480;
		StubServer server = new StubServer(port, new File(args.length > 1 ? args[1] : "stubs/server/seed.json"));
		System.out.println("stub server on 127.0.0.1:" + server.getPort()
				+ "; run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.getPort());
	}
}
