/*
 * Activates the bundle: start stores the bundle context and this instance statically and builds
 * the license service from that context, which other code then reaches through the static
 * accessors; stop clears only the context.
 */
package it.jrc.osint.license;

import it.jrc.osint.license.internal.LicenseServiceImpl;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class LicensePlugin implements BundleActivator {	
	
	private static LicensePlugin plugin;
	
	private static BundleContext context;
	
	private LicenseServiceImpl licenseService;
	
	static BundleContext getContext() {
		return context;
	}
	
	public static LicensePlugin getPlugin() {
		return plugin;
	}
		
	public static LicenseService getLicenseService() {
		// Throws NullPointerException if called before start has set the plugin instance.
		return getPlugin().licenseService;
	}
	
	/*
	 * (non-Javadoc)
	 * @see BundleActivator#start(BundleContext)
	 */
	public void start(BundleContext bundleContext) throws Exception {
		LicensePlugin.context = bundleContext;		
		LicensePlugin.plugin = this;
		this.licenseService = new LicenseServiceImpl(bundleContext);
	}
	
	/**
	 * (non-Javadoc)
	 * @see BundleActivator#stop(BundleContext)
	 */
	public void stop(BundleContext bundleContext) throws Exception {
		LicensePlugin.context = null;
	}	
	
}
