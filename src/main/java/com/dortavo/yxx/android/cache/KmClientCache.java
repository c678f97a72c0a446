/*
 * Caches subjects (Tkmbase) keyed by getKmh, filled from KmService.getKms(null) through the shared
 * instance cache.
 */
package com.dortavo.yxx.android.cache;

import com.dortavo.yxx.dy.service.KmService;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;

import eb.client.ClientFactory;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 科目缓存：按科目号
 */
public class KmClientCache extends ClientCache<Tkmbase> {

	public static final KmClientCache cache = new KmClientCache();

	@Override
	protected Map<String, Tkmbase> load() throws Exception {
		// Insertion order follows the service list; a duplicate kmh keeps its first slot but holds
		// the later value.
		Map<String, Tkmbase> m = new LinkedHashMap<String, Tkmbase>();
		for (Tkmbase km : ClientFactory.createService(KmService.class).getKms(null)) {
			m.put(km.getKmh(), km);
		}
		return m;
	}
}
