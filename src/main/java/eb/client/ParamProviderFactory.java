/*
 * Holds one ParamProvider created at class load, so every caller shares the same IM settings.
 */
package eb.client;

public class ParamProviderFactory {

	private static final ParamProvider provider = new ParamProvider();

	public static ParamProvider getParamProvider() {
		return provider;
	}
}
