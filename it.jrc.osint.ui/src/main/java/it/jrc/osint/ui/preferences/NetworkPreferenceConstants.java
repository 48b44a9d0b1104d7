/*
 * Preference-store keys for the HTTP proxy settings, shared by the defaults initializer and the
 * network page that edits them.
 */
package it.jrc.osint.ui.preferences;

public class NetworkPreferenceConstants {

	// Proxy
	public static final String PROXY_HOST = "proxyHost";
	public static final String PROXY_PORT = "httpProxyPort";
	public static final String PROXY_NO_PROXY = "httpProxyNoProxy";
	public static final String PROXY_USER_ID = "httpProxyUserId";
	public static final String PROXY_USER_PASSWORD = "httpProxyUserPassword";
	
}
