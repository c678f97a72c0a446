/*
 * Caches groups and discussion groups keyed by group id, loaded from IMCYxxQunService; the shared
 * instance cache serves lookups of a group and of one member inside it.
 */
package com.dortavo.yxx.android.cache;

import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.bean.IM_Qun_Member;
import com.dortavo.yxx.im.service.IMCYxxQunService;

import eb.client.ClientFactory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 群与讨论组缓存：按群id，含成员
 */
public class IMQunAndDiscusCache extends ClientCache<IM_Qun> {

	public static final IMQunAndDiscusCache cache = new IMQunAndDiscusCache();

	@Override
	protected Map<String, IM_Qun> load() throws Exception {
		// LinkedHashMap keeps the service's order; a repeated qid replaces the value but keeps its
		// first position.
		Map<String, IM_Qun> m = new LinkedHashMap<String, IM_Qun>();
		for (IM_Qun q : ClientFactory.createService(IMCYxxQunService.class).listQunAndDiscus(null, false)) {
			m.put(q.getQid(), q);
		}
		return m;
	}

	public List<IM_Qun> values() {
		return sequenceValues();
	}

	public IM_Qun getQun(String qid) {
		return get(qid);
	}

	/** 群成员，不在群中时为null */
	public IM_Qun_Member getMember(String qid, String userid) {
		// Linear scan of the cached member list; returns null when the group is not cached or no
		// member's userid matches.
		IM_Qun q = get(qid);
		for (int i = 0; q != null && i < q.getMember().size(); i++) {
			if (q.getMember().get(i).getUserid().equals(userid)) {
				return q.getMember().get(i);
			}
		}
		return null;
	}
}
