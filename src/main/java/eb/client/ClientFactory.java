/*
 * Builds dynamic proxies for service interfaces. Each method call is serialized as an array of
 * interface name, method name, parameter type names and arguments, posted to the base URL plus
 * "/rpc" through the shared HttpClient, and the reply is deserialized as a two-element array whose
 * first element marks success. A given URL is fixed per proxy; otherwise ParamProvider is read on
 * every call.
 */
package eb.client;

import eb.http.HttpClientManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 服务端接口代理：每次调用以Java序列化形式发送(接口,方法,参数类型,参数)到应用服务URL/rpc，
 * 返回结果或以服务端的异常信息抛出
 */
public class ClientFactory {

	public static <T> T createService(Class<T> clazz) {
		return createService(clazz, null);
	}

	/**
	 * @param url 服务URL，为null时取ParamProvider.getAppURL()
	 */
	@SuppressWarnings("unchecked")
	static <T> T createService(final Class<T> clazz, final String url) {
		return (T) Proxy.newProxyInstance(clazz.getClassLoader(), new Class<?>[] { clazz }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				// Parameter type names travel with the call, so overloads that share a method name
				// stay distinguishable.
				Class<?>[] types = method.getParameterTypes();
				String[] typeNames = new String[types.length];
				for (int i = 0; i < types.length; i++) {
					typeNames[i] = types[i].getName();
				}
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(bos);
				// args is null for methods without parameters and is serialized as null.
				out.writeObject(new Object[] { clazz.getName(), method.getName(), typeNames, args });
				out.close();
				// Resolved per call, so a changed app URL takes effect for proxies that already
				// exist.
				String base = url != null ? url : ParamProviderFactory.getParamProvider().getAppURL();
				byte[] answer = HttpClientManager.getInstance().getHttpClient().post(base + "/rpc", bos.toByteArray());
				Object[] result = (Object[]) new ObjectInputStream(new ByteArrayInputStream(answer)).readObject();
				// Boolean.TRUE.equals treats a null or non-Boolean flag as failure.
				if (Boolean.TRUE.equals(result[0])) {
					return result[1];
				}
				// On failure, the second element is taken as the message text.
				throw new RuntimeException((String) result[1]);
			}
		});
	}
}
