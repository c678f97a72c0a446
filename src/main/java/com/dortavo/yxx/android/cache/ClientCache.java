/*
 * Loads a map lazily through the subclass's load and reuses it while the logged-in user stays the
 * same. Every read goes through map(), which reloads when there is no map, when the user id is
 * null, or when it differs from the id stored at load, so with nobody logged in every read
 * reloads.
 */
package com.dortavo.yxx.android.cache;

import com.dortavo.yxx.android.main.LoginUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 从服务端取来的缓存，按取时的顺序保存；未取过、已销毁或登录用户已换时，读取前先从服务端取
 */
public abstract class ClientCache<V> {

	private Map<String, V> map;
	private String userid;

	/** 从服务端取全部数据 */
	protected abstract Map<String, V> load() throws Exception;

	protected synchronized Map<String, V> map() {
		String u = LoginUser.getUserid();
		if (map == null || u == null || !u.equals(userid)) {
			refresh();
		}
		return map;
	}

	/** 从服务端重取，失败时抛出服务端的信息 */
	public synchronized void refresh() {
		try {
			map = load();
			// userid is set only after load succeeds, so a failed refresh keeps the old map and
			// the old user.
			userid = LoginUser.getUserid();
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	public synchronized void destroy() {
		map = null;
	}

	public Collection<String> keys() {
		return map().keySet();
	}

	public V get(String key) {
		return map().get(key);
	}

	public List<V> sequenceValues() {
		// This returns a copy in the map's iteration order, so callers may change it freely.
		return new ArrayList<V>(map().values());
	}
}
