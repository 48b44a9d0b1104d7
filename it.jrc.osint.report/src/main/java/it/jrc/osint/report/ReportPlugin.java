/*
 * OSGi activator that builds the report module's services when the bundle starts and exposes them
 * through static accessors backed by the running instance. It also resolves the bundle's root
 * folder on disk and the templates folder beneath it, from which default files are read. The
 * static service accessors go through plugin, so they only work between start and stop.
 */
package it.jrc.osint.report;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.report.internal.ReportServiceImpl;
import it.jrc.osint.report.internal.TemplateServiceImpl;
import it.jrc.osint.script.ScriptPlugin;
import it.jrc.osint.script.ScriptService;
import it.jrc.osint.util.event.EventBroker;
import it.jrc.osint.workspace.WorkspacePlugin;
import it.jrc.osint.workspace.WorkspaceService;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class ReportPlugin implements BundleActivator {

	public final static String PLUGIN_ID = "it.jrc.osint.report";
	private final static Logger log = LogManager.getLogger(ReportPlugin.class.getName());
	private static ReportPlugin plugin;
	private ReportServiceImpl reportService;
	private TemplateServiceImpl templateService;
	private EventBroker eventBroker;
	
	@Override
	public void start(BundleContext bundleContext) throws Exception {
		this.eventBroker = new EventBroker(bundleContext);
		// The report service is built with the workspace service as returned from its plugin at
		// start time and shares the event broker created just above.
		this.reportService = new ReportServiceImpl(getWorkspaceService(), eventBroker);
		this.templateService = new TemplateServiceImpl();
		// Published last, so the static accessors see the plugin only after every service field is
		// set.
		plugin = this;
	}

	@Override
	public void stop(BundleContext bundleContext) throws Exception {
		// The report service is stopped before the broker it was constructed with.
		this.reportService.stop();
		this.eventBroker.stop();
		plugin = null;
	}

	public static ReportService getReportService() {
		return getPlugin().reportService;
	}
	public static TemplateService getTemplateService() {
		return getPlugin().templateService;
	}
	public static WorkspaceService getWorkspaceService() {
		return WorkspacePlugin.getWorkspaceService();
	}

	public static ReportPlugin getPlugin() {
		return plugin;
	}
	
	public static ScriptService getScriptService() {
		return ScriptPlugin.getScriptService();
	}
	
	
	/**
	 * Retrieves the plugin root path.
	 * @return the plugin root path.
	 */
	public IPath getPluginRootPath() {
		// Each failure path below returns null rather than throwing: bundle not installed, no root
		// entry, root not a directory, or an IOException, which is also logged.
		Bundle bundle = Platform.getBundle(PLUGIN_ID);
		if (bundle == null) {
			return null;
		}

		try {
			// Parse path relative to root of bundle
			URL filePath = bundle.getEntry("/");
			if (filePath == null) {
				return null;
			}
			// Resolves the bundle URL to a platform URL, then to a file URL, so a java.io.File can
			// be built from its path.
			URL localPath = FileLocator.resolve(filePath);
			File pluginRoot = new File(FileLocator.toFileURL(localPath).getFile());
			if (!pluginRoot.isDirectory()) {
				return null;
			}
			return new Path(pluginRoot.getAbsolutePath());
		} catch (IOException e) {
			String message = new StringBuilder(PLUGIN_ID)
			.append(" plugin and its resource dir not found ")
			.append(" Exception: ").append(e.getMessage()).toString();
			log.error(message, e);
			return null;
		}
	}

	
	/**
	 * Get the template folder. This is to retrieve some predefined
	 * files that can be copied to the workspace when a new project is created.
	 * @return the path of the template folder
	 */
	public IPath getTemplateFolderPath() {
		IPath pluginRootPath = getPluginRootPath();
		return pluginRootPath.append("templates");
	}

	

	
}
