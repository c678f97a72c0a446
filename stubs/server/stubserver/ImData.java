package stubserver;

import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Group;
import com.dortavo.jsxx.imc.bean.IM_Icon;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.bean.IM_Qun_Member;
import com.dortavo.jsxx.imp.bean.IMMsg;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;

import eb.dao.ResultSetData;
import eb.dao.paging.PagingResultSetData;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The IM directory of the stub server over the seed: friends in groups, quns and discussions with
 * their members, the session list (from the relay's messages), pushes by type, friend and qun
 * requests, icons, CmsService.recvConfirm and KmService.getKms. A push is {id, userid, body (the
 * YXXPushMessage body as a JSON object), status (7 read), oper_status, push_time, read_time,
 * receive_time}; a request is {sqid, type, from, to (who answers it), qid}.
 */
public class ImData {

	private final Data data;

	ImData(Data data) {
		this.data = data;
	}

	private static String me() {
		return StubServer.requireSession().userid;
	}

	private String name(String userid) {
		return data.user(userid).optString("name");
	}

	public List<IM_Group> listFriend(String treetype) throws JSONException {
		List<IM_Group> v = new ArrayList<IM_Group>();
		JSONObject mine = data.find("friends", "userid", me());
		JSONArray groups = mine == null ? new JSONArray() : mine.getJSONArray("groups");
		for (int i = 0; i < groups.length(); i++) {
			JSONArray ids = groups.getJSONObject(i).getJSONArray("friends");
			List<IM_Friend> friends = new ArrayList<IM_Friend>();
			for (int j = 0; j < ids.length(); j++) {
				IM_Friend f = new IM_Friend();
				f.setFriendid(ids.getString(j));
				f.setXm(name(ids.getString(j)));
				f.setMobile(data.user(ids.getString(j)).optString("mobile", null));
				friends.add(f);
			}
			IM_Group g = new IM_Group();
			g.setMc(groups.getJSONObject(i).getString("name"));
			g.setFriends(friends);
			v.add(g);
		}
		return v;
	}

	public List<IM_Qun> listQun(String treetype, boolean ignoreEmptyBjjbxx) throws JSONException {
		return quns(false);
	}

	public List<IM_Qun> listQunAndDiscus(String treetype, boolean ignoreEmptyBjjbxx) throws JSONException {
		return quns(true);
	}

	private List<IM_Qun> quns(boolean discuss) throws JSONException {
		List<IM_Qun> v = new ArrayList<IM_Qun>();
		JSONArray quns = data.array("quns");
		for (int i = 0; i < quns.length(); i++) {
			JSONObject q = quns.getJSONObject(i);
			if ((discuss || !q.optBoolean("discuss")) && member(q, me()) != null) {
				IM_Qun qun = new IM_Qun();
				qun.setQid(q.getString("qid"));
				qun.setMc(q.getString("mc"));
				qun.setMember(listQunMember(qun.getQid()));
				v.add(qun);
			}
		}
		return v;
	}

	public List<IM_Qun_Member> listQunMember(String qunid) throws JSONException {
		JSONArray members = data.qun(qunid).getJSONArray("members");
		List<IM_Qun_Member> v = new ArrayList<IM_Qun_Member>();
		for (int i = 0; i < members.length(); i++) {
			IM_Qun_Member m = new IM_Qun_Member();
			m.setUserid(members.getJSONObject(i).getString("userid"));
			m.setXm(name(m.getUserid()));
			m.setJb(members.getJSONObject(i).optInt("jb"));
			v.add(m);
		}
		return v;
	}

	private static JSONObject member(JSONObject qun, String userid) throws JSONException {
		return Data.find(qun.getJSONArray("members"), "userid", userid);
	}

	/**
	 * The last message of each of my conversations, newest first; chatwith, when given, keeps only
	 * the conversation with that friend or qun.
	 */
	public List<IMMsg> listSession(String chatwith, int pagesize) throws JSONException {
		String me = me();
		Map<String, IMMsg> last = new LinkedHashMap<String, IMMsg>();
		for (JSONObject m : data.messages) {
			String to = m.getString("receiver_id");
			String from = m.getString("sender_id");
			JSONObject qun = m.optBoolean("qun") ? data.qun(to) : null;
			String peer = qun != null ? to : me.equals(from) ? to : me.equals(to) ? from : null;
			if (peer == null || qun != null && member(qun, me) == null
					|| chatwith != null && chatwith.length() > 0 && !chatwith.equals(peer)) {
				continue;
			}
			IMMsg s = new IMMsg();
			s.setTy(qun == null ? 0 : qun.optBoolean("discuss") ? 1 : 2);
			s.setFriendid(peer);
			s.setSenderid(from);
			s.setContent(m.getString("content"));
			s.setSj(new Timestamp(m.getLong("send_time")));
			last.remove(peer);
			last.put(peer, s);
		}
		List<IMMsg> v = new ArrayList<IMMsg>(last.values());
		Collections.reverse(v);
		return new ArrayList<IMMsg>(v.subList(0, Math.min(pagesize, v.size())));
	}

	/** My pushes of type ty pushed after pushTime (isUp) or before it, newest first, at most max. */
	public PagingResultSetData queryPushHistoryByTy(String imUrl, boolean isUp, long pushTime, int max, int ty)
			throws JSONException {
		List<JSONObject> v = new ArrayList<JSONObject>();
		JSONArray pushes = data.array("pushes");
		for (int i = 0; i < pushes.length(); i++) {
			JSONObject p = pushes.getJSONObject(i);
			long t = p.getLong("push_time");
			if (p.getString("userid").equals(me()) && p.getJSONObject("body").optInt("ty", -1) == ty
					&& (isUp ? t > pushTime : t < pushTime)) {
				v.add(p);
			}
		}
		Collections.sort(v, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("push_time"), a.optLong("push_time"));
			}
		});
		ResultSetData rs = new ResultSetData("id", "content", "status", "oper_status", "push_time", "read_time",
				"receive_time");
		for (JSONObject p : v.subList(0, Math.min(max, v.size()))) {
			rs.addRow(p.getString("id"), p.getJSONObject("body").toString(), p.optInt("status"),
					p.optInt("oper_status"), p.getLong("push_time"), p.optLong("read_time"), p.optLong("receive_time"));
		}
		return new PagingResultSetData(rs);
	}

	private JSONObject push(String id) {
		JSONObject p = data.find("pushes", "id", id);
		if (p == null || !p.optString("userid").equals(me())) {
			throw new IllegalArgumentException("消息不存在：" + id);
		}
		return p;
	}

	public void readPushMsg(String msgId) throws JSONException {
		push(msgId).put("status", 7).put("read_time", System.currentTimeMillis());
	}

	/** Confirms the notice infoId for userId: its pushes get oper_status 1; 1 if there was one. */
	public int recvConfirm(String infoId, String userId) throws JSONException {
		int n = 0;
		JSONArray pushes = data.array("pushes");
		for (int i = 0; i < pushes.length(); i++) {
			JSONObject p = pushes.getJSONObject(i);
			JSONObject param = p.getJSONObject("body").optJSONObject("param");
			if (p.getString("userid").equals(userId) && param != null && infoId.equals(param.optString("infoId"))) {
				p.put("oper_status", 1);
				n = 1;
			}
		}
		return n;
	}

	/** Takes my pending request sqid of one of the types and marks its push agreed (1) or refused (2). */
	private JSONObject request(String sqid, String msgId, boolean agree, String... types) throws JSONException {
		JSONArray requests = data.array("requests");
		for (int i = 0; i < requests.length(); i++) {
			JSONObject r = requests.getJSONObject(i);
			if (r.getString("sqid").equals(sqid) && r.getString("to").equals(me())
					&& Arrays.asList(types).contains(r.getString("type"))) {
				if (msgId != null) {
					push(msgId).put("oper_status", agree ? 1 : 2);
				}
				requests.remove(i);
				return r;
			}
		}
		throw new IllegalArgumentException("申请不存在或已处理：" + sqid);
	}

	public void agreeMakeFriend(String sqid, boolean agree, String nr, String msgId) throws JSONException {
		JSONObject r = request(sqid, msgId, agree, "friend_find", "friend_introduce");
		if (agree) {
			befriend(r.getString("to"), r.getString("from"));
			befriend(r.getString("from"), r.getString("to"));
		}
	}

	/** Puts friend into the group 我的好友 of userid. */
	private void befriend(String userid, String friend) throws JSONException {
		JSONObject mine = data.find("friends", "userid", userid);
		if (mine == null) {
			mine = new JSONObject().put("userid", userid).put("groups", new JSONArray());
			data.array("friends").put(mine);
		}
		JSONArray groups = mine.getJSONArray("groups");
		JSONObject group = Data.find(groups, "name", "我的好友");
		if (group == null) {
			group = new JSONObject().put("name", "我的好友").put("friends", new JSONArray());
			groups.put(group);
		}
		group.getJSONArray("friends").put(friend);
	}

	public void agreeInviteJoinQun(String sqid, boolean agree, String bz, String msgId) throws JSONException {
		JSONObject r = request(sqid, msgId, agree, "qun_member_invite");
		if (agree) {
			join(r.getString("qid"), r.getString("to"));
		}
	}

	public void agreeApplyJoinQun(String sqid, boolean agree, String bz, String msgId) throws JSONException {
		JSONObject r = request(sqid, msgId, agree, "qun_member_join_find");
		if (agree) {
			join(r.getString("qid"), r.getString("from"));
		}
	}

	private void join(String qid, String userid) throws JSONException {
		JSONObject q = data.qun(qid);
		if (member(q, userid) == null) {
			q.getJSONArray("members").put(new JSONObject().put("userid", userid).put("jb", 0));
		}
	}

	public IM_Icon getMyIcon(String userid) throws JSONException {
		JSONObject seedIcon = data.find("icons", "userid", userid);
		if (seedIcon == null) {
			return null;
		}
		IM_Icon icon = new IM_Icon();
		icon.setIconid(seedIcon.getString("iconid"));
		icon.setMc(seedIcon.getString("mc"));
		icon.setImg(Base64.getDecoder().decode(seedIcon.getString("img")));
		return icon;
	}

	public List<Tkmbase> getKms(String pfxbh) throws JSONException {
		JSONArray subjects = data.array("subjects");
		List<Tkmbase> v = new ArrayList<Tkmbase>();
		for (int i = 0; i < subjects.length(); i++) {
			Tkmbase km = new Tkmbase();
			km.setKmh(subjects.getJSONObject(i).getString("kmh"));
			km.setMc(subjects.getJSONObject(i).getString("mc"));
			v.add(km);
		}
		return v;
	}
}
