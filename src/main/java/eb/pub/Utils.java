/*
 * Static helpers that check strings and collections for null or empty, and append a token
 * parameter to a URL.
 */
package eb.pub;

import java.util.Collection;

/**
 * 公共工具
 */
public class Utils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	/**
	 * 在url后加上登录令牌参数token
	 */
	public static String genSsoUrl(String url, String token) {
		// Uses '&' when the URL already has a query, so "a?x=1" becomes "a?x=1&token=t" and "a"
		// becomes "a?token=t".
		return url + (url.indexOf('?') < 0 ? "?" : "&") + "token=" + token;
	}
}
