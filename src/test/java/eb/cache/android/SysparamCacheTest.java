/*
 * Checks that SysparamCache answers with values from the server's sysparams seed, and with null
 * for a key the seed lacks.
 */
package eb.cache.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import eb.android.AppParam;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class SysparamCacheTest {

	@Rule
	public ServerRule rule = new ServerRule();

	@Test
	public void valuesComeFromServer() throws Exception {
		AppParam.getInstance().setSpecAppUrl("http://server1.example:81/planMe_m");
		// The seed key is the three getValue parts joined by "/". It is put before the first
		// getValue, while the cache is still the fresh one from ServerRule's clear().
		rule.server.data.seed.getJSONObject("sysparams").put("im/app/domain", "im.other.example");
		assertEquals("im.other.example", SysparamCache.cache.getValue("im", "app", "domain"));
		assertEquals("planme1_", SysparamCache.cache.getValue("im", "app", "prefix"));
		assertNull(SysparamCache.cache.getValue("im", "app", "none"));
	}
}
