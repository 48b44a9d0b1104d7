/*
 * Plug-in activator that holds the shared instance, an event broker built from the bundle context,
 * and a search UI service built on that broker. start sets the static instance only after both
 * exist; stop shuts the UI service down, then the broker, and clears the instance. It also manages
 * search-engine favicons. Bundled defaults and any icons already cached in the plug-in state
 * directory are loaded into the image registry. getFavIcon downloads missing icons through the
 * grabber service, falls back to default icons, and scales wide icons down to 16 pixels.
 */
package it.jrc.osint.search.ui;

import it.jrc.osint.grabber.GrabberPlugin;
import it.jrc.osint.grabber.GrabberService;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.search.SearchPlugin;
import it.jrc.osint.search.SearchService;
import it.jrc.osint.search.ui.internal.SearchUIService;
import it.jrc.osint.util.event.EventBroker;
import it.jrc.osint.workspace.WorkspacePlugin;
import it.jrc.osint.workspace.WorkspaceService;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class SearchUIPlugin extends AbstractUIPlugin {

	private static final Logger log = LogManager.getLogger(SearchUIPlugin.class
			.getName());

	// The plug-in ID
	public static final String PLUGIN_ID = "it.jrc.osint.search.ui";

	// The shared instance
	private static SearchUIPlugin plugin;

	/**
	 * Created in start and stopped in stop; getEventBroker reads it through the static instance,
	 * not through this object.
	 */
	private EventBroker eventBroker;

	private SearchUIService uiService;

	/**
	 * The constructor
	 */
	public SearchUIPlugin() {
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		this.eventBroker = new EventBroker(context);
		this.uiService = new SearchUIService(eventBroker);

		// Assigned last, so getPlugin returns null until the broker and the UI service exist.
		plugin = this;

	}

	public void stop(BundleContext context) throws Exception {
		if (uiService != null) {
			uiService.stop();
		}

		super.stop(context);
		eventBroker.stop();
		plugin = null;
	}

	protected void initializeImageRegistry(ImageRegistry reg) {
		super.initializeImageRegistry(reg);
		{
			reg.put("default_google.ico", imageDescriptorFromPlugin(PLUGIN_ID,
					"icons/favicon/google.ico"));
			reg.put("default_bing.ico", imageDescriptorFromPlugin(PLUGIN_ID,
					"icons/favicon/bing.ico"));
			reg.put("default_yahoo.ico", imageDescriptorFromPlugin(PLUGIN_ID,
					"icons/favicon/yahoo.ico"));
			reg.put("default_blekko.ico", imageDescriptorFromPlugin(PLUGIN_ID,
					"icons/favicon/blekko.ico"));
			reg.put("default_generic.ico", imageDescriptorFromPlugin(PLUGIN_ID,
					"icons/favicon/generic.gif"));
			reg.put("folder", imageDescriptorFromPlugin(PLUGIN_ID,
					"icons/eclipse.ui/icons/full/obj16/fldr_obj.gif"));
		}

		// Icons cached by earlier getFavIcon calls are registered under their file names. For
		// example, a cached google.ico becomes key google.ico and is found later without a new
		// download.
		File favIconDir = getFavIconDir();
		File[] iconFiles = favIconDir.listFiles();
		// listFiles returns null when the path is not a directory or cannot be read, and then no
		// cached icons are loaded.
		if (iconFiles != null) {
			for (File iconFile : iconFiles) {
				if (iconFile.exists()) {
					try {
						ImageDescriptor id = ImageDescriptor
								.createFromURL(iconFile.toURI().toURL());
						reg.put(iconFile.getName(), id);
					} catch (Throwable t) {
						log.error("Failed to create image descriptor for file",
								t);
					}
				}
			}
		}

	}

	/**
	 * Creates the icons folder under the plug-in state location on first use. Because the method
	 * is synchronized, the existence check and mkdir run for one caller at a time.
	 */
	private synchronized File getFavIconDir() {
		File pluginStateDir = getStateLocation().toFile();
		File favIconDir = new File(pluginStateDir, "icons");
		if (!favIconDir.exists()) {
			favIconDir.mkdir();
		}
		return favIconDir;
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static SearchUIPlugin getPlugin() {
		return plugin;
	}

	public EventBroker getEventBroker() {
		return getPlugin().eventBroker;
	};

	public static SearchService getSearchService() {
		return SearchPlugin.getSearchService();
	}

	private static GrabberService getGrabberService() {
		return GrabberPlugin.getGrabberService();
	}

	public static WorkspaceService getWorkspaceService() {
		return WorkspacePlugin.getWorkspaceService();
	}

	/**
	 * The key is the lowercased name plus .ico; for example, name Google gives google.ico. On a
	 * registry miss the icon is grabbed from url into the icons folder and registered. If grabbing
	 * fails, default_google.ico is tried, then default_generic.ico.
	 */
	public Image getFavIcon(final String name, String url) {
		String iconKey = name.toLowerCase() + ".ico";
		ImageRegistry ir = getImageRegistry();
		Image anImage = ir.get(iconKey);
		if (anImage == null) {
			File favIconFile = new File(getFavIconDir(), iconKey);
			// fetch a new one and put it into the cache
			if (getGrabberService().grabImage(url, favIconFile)) {
				try {
					ImageDescriptor id = ImageDescriptor
							.createFromURL(favIconFile.toURI().toURL());
					ir.put(iconKey, id);

				} catch (Throwable t) {
					log.error("Failed to create image descriptor for file", t);
				}
			} else {
				// failed to retrieve so use default icon
				String defaultIconKey = "default_" + iconKey;
				ImageDescriptor id = ir.getDescriptor(defaultIconKey);
				if (id != null) {
					ir.put(iconKey, id);
				} else {
					// use generic icon as last resort
					id = ir.getDescriptor("default_generic.ico");
					ir.put(iconKey, id);
				}
			}
		}
		// Re-read because the registry builds the image from the descriptor stored above; the
		// result is null when no descriptor was registered.
		anImage = ir.get(iconKey);
		if (anImage != null) {
			// scale down icon that is too large
			if (anImage.getBounds().width > 16) {
				// An icon wider than 16 pixels, for example 32x32, is replaced in the registry by
				// a 16x16 copy, so the scaling happens once per key. scaledTo forces 16x16
				// whatever the original height.
				Image scaledIcon = new Image(Display.getDefault(), anImage
						.getImageData().scaledTo(16, 16));
				// The old entry must be removed first because ImageRegistry.put rejects a key that
				// is already present.
				ir.remove(iconKey);
				ir.put(iconKey, scaledIcon);
			}

			return ir.get(iconKey);
		} else {
			return null;
		}
	}

}
