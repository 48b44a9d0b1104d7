/*
 * Gives a plugin on-demand access to the Eclipse IProxyService through the OSGi bundle context.
 * The constructor looks up the service reference once; the service is fetched lazily and cached,
 * and stop releases it. Queries return false or null when the service is unavailable.
 */
package it.jrc.osint.util.net;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * This class can be used for Eclipse plugins to require and access the
 * Eclipse proxy service in order to retrieve proxy data
 * 
 */
public class ProxyServiceClient {
	
	private static final Logger log = LogManager.getLogger(ProxyServiceClient.class.getName());
	
	private ServiceReference<IProxyService> proxyServiceReference;
	private BundleContext bundleContext;
	private IProxyService proxyService;

	@SuppressWarnings("unchecked")
	public ProxyServiceClient(BundleContext bundleContext) {
		super();
		this.bundleContext = bundleContext;
		// A null reference means no proxy service is registered, and every later query then
		// reports no proxy.
		this.proxyServiceReference = (ServiceReference<IProxyService>) this.bundleContext.getServiceReference(IProxyService.class.getName());
		IProxyService proxyService = this.getProxyService();
		if( proxyService == null ) {
			ProxyServiceClient.log.warn("Could not acquire IProxyService");
		}
	}
	
	public void stop() {
		try {
			if( this.proxyServiceReference != null ) {
				// Only the cached service is dropped; the reference is kept, so a later query
				// fetches the service again.
				this.bundleContext.ungetService(this.proxyServiceReference);
				this.proxyService = null;
			}
		} catch (Throwable t) {
			ProxyServiceClient.log.error("Failed to stop proxy client", t);
		}
	}

	public boolean isProxyEnabled(String proxyType) {
		IProxyService ps = getProxyService();
		if( ps == null ) {
			return false;
		}
		boolean proxiesEnabled = ps.isProxiesEnabled();
		// The result is true only when proxies are enabled and the given type has data with a host
		// set.
		if( proxiesEnabled ) {
			IProxyData proxyData = ps.getProxyData(proxyType);
			if( proxyData == null ) {
				return false;
			}
			if( proxyData.getHost() == null ) {
				return false;
			}
			return true;
		}
		else {
			return false;
		}
	}
	
	public ProxyData getProxyData(String proxyType) {
		try {
			// When the service is unavailable, the resulting NullPointerException is caught and
			// null is returned.
			IProxyData pd = this.getProxyService().getProxyData(proxyType);
			ProxyData proxyData = new ProxyData(pd);
			// getNonProxiedHosts takes no type, so every ProxyData built here gets the same host
			// list.
			proxyData.setNonProxiedHosts(
				this.getProxyService().getNonProxiedHosts());
			return proxyData;
		} catch (Throwable t ) {
			ProxyServiceClient.log.error("Failed to retriev proxy data from IProxyService", t);
			return null;
		}
	}
	
	/**
	 * Fetches the service through the reference once and keeps it until stop, and logs when it cannot be obtained.
	 */
	private IProxyService getProxyService(){
		// Without a reference there is nothing to fetch, and no warning is logged at this point.
		if( this.proxyServiceReference == null ) {
			return null;
		}
		if( this.proxyService != null ) {
			return this.proxyService;
		}
		IProxyService proxyService =
			this.bundleContext.getService(this.proxyServiceReference);
		if( proxyService == null ) {
			ProxyServiceClient.log.warn("Could not acquire IProxyService");
			return null;
		}
		this.proxyService = proxyService;
		return proxyService;
	}


}
