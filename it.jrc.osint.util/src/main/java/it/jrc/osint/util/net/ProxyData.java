package it.jrc.osint.util.net;

import org.eclipse.core.net.proxy.IProxyData;

/**
 * This class provides information about the current proxy configuration from
 * Eclipse. 
 *
 */
public class ProxyData {

	public static final String HTTP_PROXY_TYPE = "HTTP"; //$NON-NLS-1$
	public static final String HTTPS_PROXY_TYPE = "HTTPS"; //$NON-NLS-1$
	public static final String SOCKS_PROXY_TYPE = "SOCKS"; //$NON-NLS-1$

	private IProxyData proxyData;
	/**
	 * Set separately from the wrapped data, and null until setNonProxiedHosts is called.
	 */
	private String[] nonProxiedHosts;
	
	/**
	 * Every getter dereferences the wrapped data, so it must not be null.
	 */
	public ProxyData(IProxyData proxyData) {
		super();
		this.proxyData = proxyData;
	}

	public String getType() {
		return this.proxyData.getType();
	}

	public int getProxyPort(){
		return this.proxyData.getPort();
	}

	public String getProxyHost() {
		return this.proxyData.getHost();
	}

	public String getUserId() {
		return this.proxyData.getUserId();
	}

	public String getUserPassword() {
		return this.proxyData.getPassword();
	}
	
    /**
     * Returns a comma separated list of hosts that should
     * not be routed through the proxy
     * @return comma separated list of hosts or empty string
     */
	public String getNonProxiedHostsList() {
		// Example: {"a", "b"} gives "a,b". Null or an empty array gives an empty string.
		if( this.nonProxiedHosts == null || this.nonProxiedHosts.length == 0 ) {
			return "";
		}
		StringBuilder result = new StringBuilder();
		for( String nonProxyHost : this.nonProxiedHosts ) {
			result.append(nonProxyHost);
			result.append(",");
		}
		// Delete last comma:
		return result.substring(0, result.length() - 1);
	}

	/**
	 * Returns the stored array itself, so changes to it are seen by this object.
	 */
	public String[] getNonProxiedHosts() {
		return this.nonProxiedHosts;
	}

	public void setNonProxiedHosts(String[] nonProxiedHosts) {
		this.nonProxiedHosts = nonProxiedHosts;
	}
	


}
