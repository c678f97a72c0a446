/*
 * Holds the process-wide HttpClient shared by RPC calls and downloads; resetHttpClient swaps in a
 * fresh instance, dropping all stored cookies, and the synchronized accessors make the swap
 * visible to other threads.
 */
package eb.http;

/**
 * 当前使用的HttpClient
 */
public class HttpClientManager {

	private static final HttpClientManager instance = new HttpClientManager();

	private HttpClient httpClient = new HttpClient();

	public static HttpClientManager getInstance() {
		return instance;
	}

	public synchronized HttpClient getHttpClient() {
		return httpClient;
	}

	public synchronized void resetHttpClient() {
		httpClient = new HttpClient();
	}

	public synchronized void setHttpClient(HttpClient httpClient) {
		this.httpClient = httpClient;
	}
}
