package stubserver;

import com.dortavo.jsxx.imc.android.IMMsg;

import eb.dao.ResultSetData;
import eb.dao.paging.PagingResultSetData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The IM relay: com.dortavo.jsxx.imc.service.IMCMsgService (a message goes to a user, or to every
 * member of a qun but the sender, and each addressee's IMService takes it once; file objects by
 * objid) and the chat history of IMCService and IMCQunService. Addresses are those IMMsg describes.
 */
public class Relay {

	private final StubServer server;
	/** Messages not yet taken, by addressee. */
	private final Map<String, List<IMMsg>> inbox = new HashMap<String, List<IMMsg>>();
	private final Map<String, byte[]> objects = new HashMap<String, byte[]>();
	private long lastTime;

	Relay(StubServer server) {
		this.server = server;
	}

	public String sendMessage(String to, String body) throws JSONException {
		String sender = StubServer.requireSession().userid;
		String rid = IMMsg.getReceiveId(to);
		boolean qun = to.contains("@qun.");
		JSONObject q = server.data.qun(rid);
		if (qun ? q == null : server.data.user(rid) == null) {
			throw new IllegalArgumentException("没有这个地址：" + to);
		}
		String id = UUID.randomUUID().toString();
		// send times are kept distinct so that history pages by time
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		server.data.messages.add(new JSONObject().put("packet_id", id).put("sender_id", sender)
				.put("receiver_id", rid).put("qun", qun).put("content", body).put("send_time", lastTime));
		if (!qun) {
			String from = sender + to.substring(to.indexOf('@'));
			put(rid, new IMMsg(id, from, to, IMMsg.TYPE_FRIEND, new Date(lastTime), body));
			return id;
		}
		JSONArray members = q.getJSONArray("members");
		for (int i = 0; i < members.length(); i++) {
			String uid = members.getJSONObject(i).getString("userid");
			if (!uid.equals(sender)) {
				put(uid, new IMMsg(id, to + "/" + sender, to, IMMsg.TYPE_QUN, new Date(lastTime), body));
			}
		}
		return id;
	}

	/** Puts msg in userid's inbox; a test puts a push (IMMsg.TYPE_PUSH) so, as the push server would. */
	public void put(String userid, IMMsg msg) {
		if (!inbox.containsKey(userid)) {
			inbox.put(userid, new ArrayList<IMMsg>());
		}
		inbox.get(userid).add(msg);
	}

	public List<IMMsg> receiveMessage(String sid) {
		for (StubServer.Session s : server.sessions.values()) {
			if (s.sid.equals(sid)) {
				List<IMMsg> list = inbox.remove(s.userid);
				return list == null ? new ArrayList<IMMsg>() : list;
			}
		}
		throw new IllegalStateException("会话丢失，请重新登录");
	}

	public void uploadObject(String objid, byte[] data) {
		objects.put(objid, data);
	}

	public byte[] downloadObject(String objid) {
		if (!objects.containsKey(objid)) {
			throw new IllegalArgumentException("文件不存在：" + objid);
		}
		return objects.get(objid);
	}

	public PagingResultSetData queryHistoryMessage(String imUser, String imFriend, boolean isUp, long serverTime,
			int pageSize) {
		return history(false, IMMsg.getAppUserid(imUser), IMMsg.getAppUserid(imFriend), isUp, serverTime, pageSize);
	}

	public PagingResultSetData queryHistoryQunMessage(String qid, boolean isUp, long serverTime, int pageSize) {
		return history(true, qid, null, isUp, serverTime, pageSize);
	}

	/**
	 * Up to pageSize messages of the chat between a and b, or of qun a, nearest the time first:
	 * after it (isUp) oldest first, before it newest first; isUp from time 0 (an empty chat) is the
	 * newest page, newest first.
	 */
	private PagingResultSetData history(boolean qun, String a, String b, boolean isUp, long time, int pageSize) {
		List<JSONObject> list = new ArrayList<JSONObject>(server.data.messages);
		if (!isUp || time == 0) {
			Collections.reverse(list);
		}
		ResultSetData rows = new ResultSetData("packet_id", "sender_id", "content", "send_time");
		for (JSONObject m : list) {
			String s = m.optString("sender_id");
			String r = m.optString("receiver_id");
			long t = m.optLong("send_time");
			boolean chat = qun ? r.equals(a) : s.equals(a) && r.equals(b) || s.equals(b) && r.equals(a);
			if (m.optBoolean("qun") == qun && chat && (isUp ? t > time : t < time) && pageSize-- > 0) {
				rows.addRow(m.optString("packet_id"), s, m.optString("content"), t);
			}
		}
		return new PagingResultSetData(rows);
	}
}
