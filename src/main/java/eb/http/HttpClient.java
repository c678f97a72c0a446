/*
 * Sends requests over HttpURLConnection, keeps cookies from Set-Cookie replies and sends them back
 * with later requests, together with any fixed headers. post is synchronized, so requests through
 * one instance run one at a time and the cookie map is never updated concurrently. A status of 400
 * or more becomes an IOException carrying the response body.
 */
package eb.http;

import eb.io.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP客户端：保持服务端设置的会话cookie
 */
public class HttpClient {

	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private final Map<String, String> cookies = new LinkedHashMap<String, String>();

	public void addRequestHeader(String name, String value) {
		headers.put(name, value);
	}

	/**
	 * 发送请求，返回应答内容；data为null时为GET
	 */
	public synchronized byte[] post(String url, byte[] data) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		StringBuilder cookie = new StringBuilder();
		for (Map.Entry<String, String> e : cookies.entrySet()) {
			// Stored cookies are joined as "name=value; name=value" in insertion order.
			cookie.append(cookie.length() == 0 ? "" : "; ").append(e.getKey()).append('=').append(e.getValue());
		}
		for (Map.Entry<String, String> e : headers.entrySet()) {
			// A Cookie header set through addRequestHeader is merged into the same line instead of
			// replacing the stored cookies.
			if ("Cookie".equalsIgnoreCase(e.getKey())) {
				cookie.append(cookie.length() == 0 ? "" : "; ").append(e.getValue());
			} else {
				conn.setRequestProperty(e.getKey(), e.getValue());
			}
		}
		if (cookie.length() > 0) {
			conn.setRequestProperty("Cookie", cookie.toString());
		}
		// Without data no output is opened, and the connection keeps its default GET method.
		if (data != null) {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
		}
		int code = conn.getResponseCode();
		for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
			if (!"Set-Cookie".equalsIgnoreCase(h.getKey())) {
				continue;
			}
			for (String sc : h.getValue()) {
				// Only the name=value part before the first semicolon is kept, and a same-named
				// cookie overwrites the old value, e.g. "JSESSIONID=abc; Path=/" stores JSESSIONID
				// as abc.
				String pair = sc.split(";", 2)[0];
				int idx = pair.indexOf('=');
				// idx > 0 skips entries with no equals sign or an empty name.
				if (idx > 0) {
					cookies.put(pair.substring(0, idx).trim(), pair.substring(idx + 1).trim());
				}
			}
		}
		// Error responses are read from the error stream, which can be null, hence the check
		// below.
		InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		if (in != null) {
			IOUtils.copy(in, bos);
			in.close();
		}
		if (code >= 400) {
			throw new IOException("HTTP " + code + ": " + new String(bos.toByteArray(), "UTF-8"));
		}
		return bos.toByteArray();
	}
}
