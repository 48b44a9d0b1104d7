package it.jrc.osint.update;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.p2.ui.Policy;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * The UpdatePlugin class registers the p2 <code>Policy</code> as an OSGi service so
 * that p2 finds it and uses it when invoking UI elements. The Policy customizes the
 * UI appropriately for the client application.
 * <p>
 * The plugin also provides the software update preferences for the application. For
 * instance, it keeps track of whether updates should be checked on startup.
 */
public class UpdatePlugin extends AbstractUIPlugin {

	//The shared instance.
	private static UpdatePlugin plugin;

	//Plugin id
	public static final String PLUGIN_ID = "it.jrc.osint.update";

	// 	An instance of a p2 Policy, used to define a custom UI.
	private Policy policy;

	// A ServiceRegistration object for the p2 Policy
	private ServiceRegistration policyRegistration;

	/**
	 * Given a status, write that status to the error log file.
	 */
	public static void log(IStatus status) {
		// getPlugin() is null before start and after stop, so calling log outside that window
		// throws NullPointerException.
		ILog log = getPlugin().getLog();
		if (log != null) {
			log.log(status);
		} else {
			// fall back to the console
			System.out.println(status.getMessage());
			if (status.getException() != null)
				status.getException().printStackTrace();
		}
	}

	public static void log(Exception e) {
		// The message may be null. The exception itself is still kept in the status.
		log(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e));
	}

	/**
	 * The constructor
	 */
	public UpdatePlugin() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set before the policy is registered, so static accessors work once p2 can see the
		// service.
		plugin = this;

		// Ensure that our provisioning UI P2Policy is loaded and available as an OSGi service
		registerP2Policy(context);
	}

	/*
	 * Create and register an instance of a p2 Policy as an OSGi service. 
	 */
	private void registerP2Policy(BundleContext context) {
		// We have defined a specific implementation subclass that
		// sets values according to the specific needs of this client application.
		policy = new P2Policy();
		// Registered under the Policy class name, so p2 lookups by that type find this instance.
		// There are no service properties.
		policyRegistration = context.registerService(Policy.class.getName(), policy, null);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared first, so static helpers stop using this instance during shutdown.
		plugin = null;

		policyRegistration.unregister();

		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static UpdatePlugin getPlugin() {
		return plugin;
	}

	/**
	 * Returns the preferences for this application's software update facility.
	 * The preferences describe whether or not the application should check
	 * for updates on startup.
	 */
	public SoftwareUpdatePreferences getPreferences() {
		IPreferenceStore prefStore = getPreferenceStore();
		// This key must equal PreferenceConstants.P_CHECK_ON_STARTUP, which the page and the
		// initializer use.
		boolean checkOnStartup = prefStore.getBoolean("checkUpdateOnStartup");
		SoftwareUpdatePreferences sPrefs = new SoftwareUpdatePreferences();
		sPrefs.setCheckOnStartup(checkOnStartup);
		return sPrefs;
	}
}
