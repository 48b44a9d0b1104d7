package it.jrc.osint.report.ui;

import it.jrc.osint.report.ReportPlugin;
import it.jrc.osint.report.ReportService;
import it.jrc.osint.util.event.EventBroker;
import it.jrc.osint.workspace.WorkspacePlugin;
import it.jrc.osint.workspace.WorkspaceService;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class ReportUIPlugin extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "it.jrc.osint.report.ui";

	// The shared instance
	private static ReportUIPlugin plugin;
	
	private EventBroker eventBroker;

	/**
	 * The constructor
	 */
	public ReportUIPlugin() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext )
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The broker is created before the shared instance is published, so anyone reaching it
		// through getPlugin() finds it already set.
		eventBroker = new EventBroker(context);
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext
	 * )
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// Guarded because start may have failed before the broker was assigned.
		if (eventBroker != null)
			eventBroker.stop();
		// Cleared before super.stop, so getEventBroker fails from here on.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Throws NullPointerException before start or after stop, since the shared instance is then
	 * null.
	 */
	public static EventBroker getEventBroker() {
		return getPlugin().eventBroker;
	}
	
	/**
	 * These two only delegate to the other plug-ins and do not depend on this one being started.
	 */
	public static WorkspaceService getWorkspaceService() {
		return WorkspacePlugin.getWorkspaceService();
	}

	public static ReportService getReportService() {
		return ReportPlugin.getReportService();
	}


	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static ReportUIPlugin getPlugin() {
		return plugin;
	}

	/**
	 * Registers the report and folder icons under the keys "report" and
	 * "folder"
	 */
	@Override
	protected void initializeImageRegistry(ImageRegistry reg) {
		super.initializeImageRegistry(reg);
		reg.put("report",
				imageDescriptorFromPlugin(PLUGIN_ID,
						"icons/famfamfam/report_edit.png"));
		reg.put("folder",
				imageDescriptorFromPlugin(PLUGIN_ID,
						"icons/eclipse.ui/icons/full/obj16/fldr_obj.gif"));
	}

}
