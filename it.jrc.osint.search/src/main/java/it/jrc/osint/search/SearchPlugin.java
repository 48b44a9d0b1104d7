/*
 * Bundle activator for the search plugin. On start it stores itself as the shared instance and
 * creates an EventBroker on the bundle context. It then builds and starts the SearchServiceImpl
 * that getSearchService hands out, and seeds the link-extraction preferences; stop shuts the
 * service and the broker down. It also resolves the bundle's install location on disk, either as a
 * file URL of the bundle root or as the path of its scripts folder. Both return null when the
 * bundle, its root entry or the file conversion is unavailable.
 */
package it.jrc.osint.search;

import it.jrc.osint.console.OSINTConsolePlugin;
import it.jrc.osint.search.internal.SearchServiceImpl;
import it.jrc.osint.util.event.EventBroker;
import it.jrc.osint.workspace.WorkspacePlugin;
import it.jrc.osint.workspace.WorkspaceService;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class SearchPlugin extends Plugin {
	/**
	 * Id of the search plugin
	 */
	public static final String PLUGIN_ID = "it.jrc.osint.search";
	
	/**
	 * This shared instance
	 */
	private static SearchPlugin plugin;

	private SearchServiceImpl searchService;
	private EventBroker eventBroker;
	
	/**
	 * @return the singleton instance
	 */
	public static SearchPlugin getPlugin() {
		return plugin;
	}
	
	public static SearchService getSearchService() {
		return getPlugin().searchService;
	}
	
	
	/**
	 * Start the search plugin
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		
		eventBroker = new EventBroker(context);
		
		searchService = new SearchServiceImpl(OSINTConsolePlugin.getConsole(), WorkspacePlugin.getWorkspaceService(), eventBroker);
		searchService.start();
		
		initPreferences();
	}
	
	/**
	 * Stop the search plugin
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		
		// The null check covers a start that failed before the service was created.
		if (searchService != null)
			searchService.stop();
		eventBroker.stop();
	}	
	
	private void initPreferences() {
		LinkExtractionPreferences lePrefs = new LinkExtractionPreferences(PLUGIN_ID);
		// init writes the instance-scope values only while their initialised flag is unset, so
		// values changed later survive restarts; the default scope is rewritten on every start.
		lePrefs.init();
	}

	public URL getScriptFolderURL() {
		
		Bundle bundle = Platform.getBundle(PLUGIN_ID);
		if (bundle == null) {
			return null;
		} else {
			try {
				URL filePath = bundle.getEntry("/");
				if (filePath == null) { 
					return null;
				} else {
					URL localPath = null;
					localPath = FileLocator.resolve(filePath);
		
					// toFileURL returns a file: URL, first extracting the bundle to a local cache
					// if it is packed as a jar.
					return FileLocator.toFileURL(localPath);
				}
			} catch (IOException e) {
				String message = new StringBuilder(PLUGIN_ID).append(" plugin and its resource dir not found  Exception: ")
									.append(e.getMessage()).toString();
				System.out.println(message);
				e.printStackTrace();
				return null;
			}
		}
	}

	public String getScriptFolderPath() {
		
		Bundle bundle = Platform.getBundle(PLUGIN_ID);
		if (bundle == null) {
			return null;
		} else {
			try {
				URL filePath = bundle.getEntry("/");
				if (filePath == null) { 
					return null;
				} else {
					URL localPath = null;
					localPath = FileLocator.resolve(filePath);
					File pluginRoot = new File(FileLocator.toFileURL(localPath).getFile());
					if (!pluginRoot.isDirectory())
						return null;
					// For a bundle root at /opt/app/plugins/search this returns
					// /opt/app/plugins/search/scripts; only the root is checked to be a directory,
					// not the scripts folder.
					return pluginRoot.getAbsolutePath() + File.separator + "scripts";
				}
			} catch (IOException e) {
				String message = new StringBuilder(PLUGIN_ID).append(" plugin and its resource dir not found  Exception: ")
									.append(e.getMessage()).toString();
				System.out.println(message);
				e.printStackTrace();
				return null;
			}
		}
	}	
	
	public static WorkspaceService getWorkspaceService() {
		return WorkspacePlugin.getWorkspaceService();
	}
}
