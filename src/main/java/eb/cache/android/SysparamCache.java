/*
 * Loads all system parameters lazily in one server call and answers lookups from that map by
 * joining type, group and name with slashes, e.g. ("a","b","c") looks up "a/b/c". The shared
 * static instance and the synchronized getValue allow only one load at a time, and a loaded map is
 * never refreshed.
 */
package eb.cache.android;

import eb.client.ClientFactory;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * 系统参数缓存：首次取值时从服务端读取全部参数并保留
 */
public class SysparamCache {

	/** 服务端的系统参数 */
	public interface SysparamService {

		/** 全部参数，键为"类别/分组/名称" */
		Map<String, String> getSysparams();
	}

	public static SysparamCache cache = new SysparamCache();

	private Map<String, String> values;

	/**
	 * 参数值，服务端没有时为null
	 */
	public synchronized String getValue(String type, String group, String name) throws Exception {
		if (values == null) {
			// 可能在界面线程取值，服务端调用放到工作线程
			FutureTask<Map<String, String>> task = new FutureTask<Map<String, String>>(
					new Callable<Map<String, String>>() {
						public Map<String, String> call() {
							return ClientFactory.createService(SysparamService.class).getSysparams();
						}
					});
			new Thread(task).start();
			try {
				// Blocks the caller until the worker finishes; a failed load leaves values null,
				// so the next call retries.
				values = task.get();
			} catch (ExecutionException e) {
				// Unwraps the worker's exception so callers see the server's message.
				throw new Exception(e.getCause().getMessage(), e.getCause());
			}
		}
		return values.get(type + "/" + group + "/" + name);
	}
}
