/*
 * Loads the friend groups from IMCYxxService and flattens their friends into a map by friend id,
 * kept in the order they were added, with the group list kept beside it.
 */
package com.dortavo.yxx.android.cache;

import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Group;
import com.dortavo.yxx.im.service.IMCYxxService;

import eb.client.ClientFactory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 好友缓存：按好友id，另存分组
 */
public class IMFriendCache extends ClientCache<IM_Friend> {

	public static final IMFriendCache cache = new IMFriendCache();

	private List<IM_Group> groups;

	@Override
	protected Map<String, IM_Friend> load() throws Exception {
		List<IM_Group> v = ClientFactory.createService(IMCYxxService.class).listFriend(null);
		Map<String, IM_Friend> m = new LinkedHashMap<String, IM_Friend>();
		for (IM_Group g : v) {
			for (IM_Friend f : g.listFriend()) {
				// A friend id listed in two groups keeps its first position but holds the later
				// object.
				m.put(f.getFriendid(), f);
			}
		}
		// groups is set only after the loop finishes, so a failed load leaves the previous list in
		// place.
		groups = v;
		return m;
	}

	public List<IM_Group> values() {
		// This is called only for its side effect: when the cache is stale it reloads, which also
		// refreshes groups.
		map();
		return groups;
	}

	public IM_Friend getFriend(String friendid) {
		return get(friendid);
	}

	/** 与该好友的未读消息数清零 */
	public void clearNewMsg(String friendid) {
		IM_Friend f = get(friendid);
		if (f != null) {
			// The cached object is changed in place, and an unknown id does nothing.
			f.setNewMsgNum(0);
		}
	}
}
