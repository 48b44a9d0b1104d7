/*
 * Keeps a ProxyUser in step with the Eclipse proxy settings. start looks up IProxyService,
 * registers a change listener and pushes the current HTTP proxy data once. After that the listener
 * pushes changes as they arrive, and stop unregisters it and releases the service. Only HTTP data
 * is passed on, and setProxyEnablement is only ever called with false.
 */
package it.jrc.osint.util.net;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import org.eclipse.core.net.proxy.IProxyChangeEvent;
import org.eclipse.core.net.proxy.IProxyChangeListener;
import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class _ProxySupport {
	
	private static final Logger log = LogManager.getLogger(_ProxySupport.class.getName());
	
	private ServiceReference<IProxyService> proxyServiceReference;
	
	private IProxyService cachedProxyService;
	
	private class ProxyChangeListener implements IProxyChangeListener {

		public void proxyInfoChanged(IProxyChangeEvent event) {
			// change type 3: proxy service enablement changed
			if( event.getChangeType() == 3 ) {
				// An enablement change acts only when proxies were switched off; switching them on
				// is handled by a later data change or an updateProxyUser call.
				if( ! _ProxySupport.this.getProxyService().isProxiesEnabled() ) {
					_ProxySupport.this.disableProxy();
				}
			}
			// change type 2: proxy data changed
			if( event.getChangeType() == 2 ) {
				if( _ProxySupport.this.getProxyService().isProxiesEnabled() ) {
					IProxyData[] data = event.getChangedProxyData();
					// Entries of other types, such as HTTPS or SOCKS, are ignored.
					for( IProxyData proxyData : data ) {
						if( proxyData.getType().equals(IProxyData.HTTP_PROXY_TYPE)) {
							_ProxySupport.this.setHttpProxyData(proxyData);
						}
					}
				}
				else {
					_ProxySupport.this.disableProxy();
				}
			}
		}
		  
	  };
	/**
	 * A single listener instance is kept so that stop removes the same object that start added.
	 */
	private IProxyChangeListener proxyChangeListener = new _ProxySupport.ProxyChangeListener();
	private BundleContext bundleContext;
	private ProxyUser proxyUser;

	public _ProxySupport(ProxyUser proxyUser) {
		super();
		this.proxyUser = proxyUser;
	}
	
	@SuppressWarnings("unchecked")
	public void start(BundleContext context) {
		this.bundleContext = context;
		this.proxyServiceReference = (ServiceReference<IProxyService>) context.getServiceReference(IProxyService.class.getName());
		IProxyService proxyService = this.getProxyService();
		if( proxyService != null ) {
			proxyService.addProxyChangeListener(this.proxyChangeListener);
		}
		else {
			_ProxySupport.log.warn("Could not acquire IProxyService");			
		}
		// This runs even when the service was not acquired; updateProxyUser then returns without
		// notifying the user.
		this.updateProxyUser();
	}
	
	public void stop(BundleContext context) {
		if( this.proxyServiceReference != null) {
			IProxyService proxyService = this.getProxyService();
			if( proxyService != null ) {
				// The listener is removed while the service is still held, before the reference is
				// released.
				proxyService.removeProxyChangeListener(this.proxyChangeListener);
			}
			context.ungetService(this.proxyServiceReference);
			this.cachedProxyService = null;
		} 
	}
	
	private void disableProxy() {
		this.proxyUser.setProxyEnablement(false);
	}
	
	private void setHttpProxyData(IProxyData httpProxyData) {
		// Data without a host is dropped, leaving the user's previous proxy data in place.
		if( httpProxyData.getHost() == null ) {
			return;
		}
		ProxyData proxyData = new ProxyData(httpProxyData);
		this.proxyUser.setProxyData(proxyData);
	}

	public void updateProxyUser() {
		IProxyService proxyService = this.getProxyService();
		if( proxyService == null ) {
			return;
		}
		if( proxyService.isProxiesEnabled() ) {
			IProxyData httpProxyData = proxyService.getProxyData(IProxyData.HTTP_PROXY_TYPE);
			this.setHttpProxyData(httpProxyData);
		}
		else {
			this.disableProxy();
		}
	}
	public String[] dump(IProxyData[] data ) {
		if( data == null ) {
			return null;
		}
		String[] result = new String[data.length];
		for( int i = 0; i < data.length; i++ ) {
			IProxyData entry = data[i];
			// For example, an HTTP entry with host h and port 8080 gives "Type:HTTP host:h
			// port:8080".
			result[i] = new StringBuilder("Type:").append(entry.getType()).append(" host:").append(entry.getHost()).append(" port:").append(entry.getPort()).toString();
		}
		return result;
	}

	private IProxyService getProxyService(){
		if( this.proxyServiceReference == null ) {
			return null;
		}
		// The service is fetched once through the reference and reused until stop clears the
		// cache.
		if( this.cachedProxyService != null ) {
			return this.cachedProxyService;
		}
		IProxyService proxyService =
			this.bundleContext.getService(this.proxyServiceReference);
		if( proxyService == null ) {
			_ProxySupport.log.warn("Could not acquire IProxyService");
			return null;
		}
		this.cachedProxyService = proxyService;
		return proxyService;
	}


}
