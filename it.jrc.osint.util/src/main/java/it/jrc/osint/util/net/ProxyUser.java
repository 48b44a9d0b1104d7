package it.jrc.osint.util.net;

public interface ProxyUser {

	/**
	 * Enable or disable proxy usage on demand
	 * @param enableProxy
	 */
	public void setProxyEnablement(boolean enableProxy) ;

	/**
	 * Toggle the current proxy usage (enabled -> disabled and 
	 * disabled -> enabled)
	 */
	public void toggleProxyEnablement();

	/**
	 * _ProxySupport passes only HTTP proxy data with a non-null host.
	 */
	public void setProxyData(ProxyData eclipseProxyData);
}
