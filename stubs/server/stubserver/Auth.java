package stubserver;

import com.dortavo.znpc.userParam.shared.model.Parent;
import com.dortavo.znpc.userParam.shared.model.Student;

import eb.user.LoginUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * eb.user.AndroidLoginService and eb.user.UserService of the stub server.
 */
public class Auth {

	private final StubServer server;
	public final SessionService userService = new SessionService();

	Auth(StubServer server) {
		this.server = server;
	}

	public LoginUser login(String userid, String pwd, String deviceId, String model, String sim, String phone,
			boolean checkDevice) {
		JSONObject user = server.data.user(userid);
		if (user == null) {
			throw new IllegalArgumentException("用户不存在：" + userid);
		}
		if (!user.optString("password").equals(pwd)) {
			throw new IllegalArgumentException("密码错误");
		}
		LoginUser lu = new LoginUser();
		lu.setUserid(userid);
		lu.setUserName(user.optString("name"));
		lu.setServerTime(System.currentTimeMillis());
		StubServer.Session current = StubServer.session();
		for (StubServer.Session s : server.sessions.values()) {
			if (userid.equals(s.userid) && s != current) {
				lu.setStatus((short) 2);
				lu.setSid(s.sid);
				lu.setSessionId(s.cookie());
				return lu;
			}
		}
		if (current != null) {
			server.sessions.remove(current.id);
		}
		StubServer.Session s = server.newSession(userid);
		lu.setSid(s.sid);
		lu.setSessionId(s.cookie());
		lu.setUty((short) user.optInt("uty"));
		lu.setUserObject(userObject(user));
		lu.setToken(UUID.randomUUID().toString());
		lu.setServerIp("127.0.0.1");
		lu.setServerPort(server.getPort());
		return lu;
	}

	/** The login's user object: a student's Student, a parent's Parent with the students, null for others. */
	private static Object userObject(JSONObject user) {
		if ("student".equals(user.optString("role"))) {
			return student(user.optString("id"));
		}
		JSONArray ids = user.optJSONArray("students");
		if (!"parent".equals(user.optString("role")) || ids == null) {
			return null;
		}
		List<Student> students = new ArrayList<Student>();
		for (int i = 0; i < ids.length(); i++) {
			students.add(student(ids.optString(i)));
		}
		Parent p = new Parent();
		p.setStudents(students);
		return p;
	}

	private static Student student(String id) {
		Student s = new Student();
		s.setId(id);
		return s;
	}

	public LoginUser accountLogin(String userid, String pwd, String deviceId, String model, String sim,
			String phone, boolean checkDevice) {
		return login(userid, pwd, deviceId, model, sim, phone, checkDevice);
	}

	public class SessionService {

		public void fourceLogout(String userid) {
			StubServer.Session s = StubServer.requireSession();
			if (userid.equals(s.userid)) {
				server.sessions.remove(s.id);
			}
		}

		public void setLoginUserFoceLogout(String sid, String userid) {
			end(sid, userid);
		}

		public Object getValueFromSession(String key) {
			return StubServer.requireSession().values.get(key);
		}

		public void logout(String sid) {
			end(sid, StubServer.requireSession().userid);
		}

		private void end(String sid, String userid) {
			for (Iterator<StubServer.Session> it = server.sessions.values().iterator(); it.hasNext();) {
				StubServer.Session s = it.next();
				if (s.sid.equals(sid) && s.userid.equals(userid)) {
					it.remove();
				}
			}
		}
	}
}
