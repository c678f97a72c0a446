/*
 * Binds a fixed base URL, so the proxies it creates post to that URL plus "/rpc" instead of the
 * configured app URL; each getSsoFactory call returns a new instance.
 */
package eb.client;

/**
 * 指定URL的服务端接口代理
 */
public class SsoRpcFactory {

	private final String url;

	private SsoRpcFactory(String url) {
		this.url = url;
	}

	public static SsoRpcFactory getSsoFactory(String url) {
		return new SsoRpcFactory(url);
	}

	public <T> T createService(Class<T> clazz) {
		return ClientFactory.createService(clazz, url);
	}
}
