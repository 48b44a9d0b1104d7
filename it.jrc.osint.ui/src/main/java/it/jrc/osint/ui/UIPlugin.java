/*
 * Eclipse activator for the UI bundle. start stores the running instance in a static field so that
 * getPlugin can return it to static callers. The static service getters only forward to accessors
 * on other plug-ins, so this class holds no service state of its own. It registers a few named
 * icons, and getSupportFolderPath turns the bundle root into a directory on disk and returns its
 * "support" subfolder.
 */
package it.jrc.osint.ui;

import it.jrc.osint.analysis.AnalysisPlugin;
import it.jrc.osint.analysis.AnalysisService;
import it.jrc.osint.extract.ExtractPlugin;
import it.jrc.osint.extract.NameVariantDatabase;
import it.jrc.osint.license.LicensePlugin;
import it.jrc.osint.license.LicenseService;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.search.SearchPlugin;
import it.jrc.osint.search.SearchService;
import it.jrc.osint.workspace.WorkspacePlugin;
import it.jrc.osint.workspace.WorkspaceService;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class UIPlugin extends AbstractUIPlugin {

	/**
	 * Used only to report I/O failures in getSupportFolderPath.
	 */
	private static final Logger
		log = LogManager.getLogger(UIPlugin.class.getName());

	/** Plug-in ID */
	public static final String PLUGIN_ID = "it.jrc.osint.ui";

	// The shared instance
	private static UIPlugin plugin;

	// Static Service declarations
	/**
	 * @return The plug-in instance.
	 */
	public static UIPlugin getPlugin() {
		// Returns null until start has run.
		return plugin;
	}
	
	public static SearchService getSearchService() {
		return SearchPlugin.getSearchService();
	}

	public static AnalysisService getAnalysisService() {
		return AnalysisPlugin.getAnalysisService();
	}
	
	public static LicenseService getLicenseService() {
		return LicensePlugin.getLicenseService();
	}

	public static NameVariantDatabase getEntityManager() {
		return ExtractPlugin.getNameVariantDatabase();
	}
	
	public static WorkspaceService getWorkspaceService() {
		return WorkspacePlugin.getWorkspaceService();
	}

	/**
	 * The constructor
	 */
	public UIPlugin() {}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Assigned after super.start, so getPlugin only hands out an instance whose base start has
		// completed.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#initializeImageRegistry
	 * (org.eclipse.jface.resource.ImageRegistry)
	 */
	@Override
	protected void initializeImageRegistry(final ImageRegistry reg) {
		super.initializeImageRegistry(reg);

		// Callers fetch these images by key from getImageRegistry. Each path is relative to this
		// plug-in's root.
		reg.put("folder", imageDescriptorFromPlugin(PLUGIN_ID,
				"icons/eclipse.ui/icons/full/obj16/fldr_obj.gif"));
		reg.put("file", imageDescriptorFromPlugin(PLUGIN_ID,
				"icons/eclipse.ui/icons/full/obj16/file_obj.gif"));
		reg.put("closed_config_project", imageDescriptorFromPlugin(PLUGIN_ID,
		"icons/custom/c_config_prj_obj.png"));
		reg.put("open_config_project", imageDescriptorFromPlugin(PLUGIN_ID,
		"icons/custom/config_prj_obj.png"));
		reg.put("error", imageDescriptorFromPlugin(PLUGIN_ID,
		"icons/famfamfam/exclamation.gif"));

	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
	}
	
	public IPath getSupportFolderPath() {
		IPath ret = null;
		// Null when no bundle with this ID is installed.
		Bundle bundle = Platform.getBundle(PLUGIN_ID);
		if (bundle == null) {
			return null;
		}
		try {
			// Entry for the bundle root, or null when it cannot be found.
			URL filePath = bundle.getEntry("/");
			if (filePath == null) {
				return null;
			}
			// resolve gives a platform URL, and toFileURL turns it into a file: URL, extracting
			// packed content if needed, so that a File can be built from it.
			URL localPath = FileLocator.resolve(filePath);
			File pluginRoot = new File(FileLocator.toFileURL(localPath).getFile());
			// When the root is not a directory, ret stays null and null is returned. Only the root
			// is checked, not the "support" folder. Example: a root of
			// /opt/app/plugins/it.jrc.osint.ui yields /opt/app/plugins/it.jrc.osint.ui/support.
			if (pluginRoot.isDirectory()) {
				String templateFolderPath = pluginRoot.getAbsolutePath()
				+ File.separator + "support";
				ret = new Path(templateFolderPath);
			}
		} catch (IOException e) {
			String errMsg = 
				PLUGIN_ID + 
				" plugin and its resource dir not found " +				
				" Exception: " + 
				e.getMessage();
			// The failure is logged and reported as null rather than thrown.
			log.error(errMsg,e);
			return null;
		}
		return ret;
	}
}
