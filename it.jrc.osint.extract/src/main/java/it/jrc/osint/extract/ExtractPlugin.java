/*
 * Activator for the extraction bundle. On start it sets the shared instance, creates an event
 * broker, schedules the extraction service to be built and started on a background thread one
 * second later, creates the name-variant database at once, and seeds the preferences. Static
 * shortcuts hand these objects to other code; getExtractionService blocks on a latch until the
 * background set-up has ended, whether it succeeded or not. Resource paths are resolved from the
 * bundle's installation directory on disk. stop shuts down the service and broker and clears the
 * shared instance.
 */
package it.jrc.osint.extract;

import it.jrc.osint.extract.internal.ExtractionServiceImpl;
import it.jrc.osint.extract.internal.NameVariantDatabaseImpl;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.event.EventBroker;
import it.jrc.osint.workspace.WorkspacePlugin;
import it.jrc.osint.workspace.WorkspaceService;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class ExtractPlugin extends Plugin {

	private static final Logger log = LogManager.getLogger(ExtractPlugin.class
			.getName());

	public static final String PLUGIN_ID = "it.jrc.osint.extract";

	public static final String CONFIG_RESOURCE_DIR = "config";
	private static final String EXTRACTION_RESOURCE_DIR = "resources";
	// Add your supported language code in the below array
	public static final String[] GUESSING_LANGUAGES = { "ar", "bg", "de", "en", "es", "fr", "hu", "it", "nl", "pt", "ro", "ru" };


	// The shared instance
	private static ExtractPlugin plugin;

	private EventBroker eventBroker;

	private ExtractionServiceImpl extractionService;

	private NameVariantDatabaseImpl entityManager;

	/**
	 * Released once by the background initialiser; getExtractionServiceInstance waits on it.
	 */
	private CountDownLatch extractionServiceReady;




	/**
	 * The constructor
	 */
	public ExtractPlugin() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext
	 * )
	 */
	public void start(BundleContext context) throws Exception {
		log.debug("Starting it.jrc.osint.extract...");
		long startTime_ms = System.currentTimeMillis();
		super.start(context);
		plugin = this;
		eventBroker = new EventBroker(context);
		// Runs asynchronously, so start returns before the extraction service exists, while the
		// name-variant database below is ready when start returns.
		scheduleInitialiseExtractionService();
		initialiseEntityManager();
		log.debug("...finished elapsed time (ms): "
				+ (System.currentTimeMillis() - startTime_ms));
		initPreferences();
	}

	/**
	 * The latch opens after instantiate and start have run, or failed, so callers never see a
	 * half-started service and never wait forever.
	 */
	private void scheduleInitialiseExtractionService() {
		extractionServiceReady = new CountDownLatch(1);
		final ScheduledExecutorService initExecutor = Executors.newScheduledThreadPool(1);
		initExecutor.schedule(new Runnable() {

			@Override
			public void run() {
				try {
					instantiateExtractionService();
					startExtractionService();
				} finally {
					extractionServiceReady.countDown();
				}
			}

		}, 1, TimeUnit.SECONDS);
		// The delayed task still runs; the worker thread ends once it has finished.
		initExecutor.shutdown();

	}

	

	/**
	 * Loads the implementation class by name and calls its (resources dir, state dir, workspace
	 * service, event broker) constructor. Any failure is logged and leaves extractionService null,
	 * which is what waiting callers then receive.
	 */
	private void instantiateExtractionService() {
		try {
			Class<?> esi = Class
					.forName("it.jrc.osint.extract.internal.ExtractionServiceImpl");
			Constructor<?> esiConstructor = esi
					.getConstructor(new Class[] { String.class, String.class,
							WorkspaceService.class, EventBroker.class });
			String resourcesDir = getResourcesFolderPath();
			String pluginStateDir = getStateLocation().toFile()
					.getAbsolutePath();
			extractionService = (ExtractionServiceImpl) esiConstructor
					.newInstance(new Object[] { resourcesDir, pluginStateDir,
							getWorkspaceService(), eventBroker });
			
		} catch (Throwable t) {
			log.error("Failed to instantiate ExtractionServiceImpl", t);
		}

	}


	private void startExtractionService() {
		extractionService.start();

	}

	private void initialiseEntityManager() {
		entityManager = new NameVariantDatabaseImpl();
	}

	/**
	 * Blocks the caller until the background set-up has run, which is at least a second after
	 * start.
	 */
	private ExtractionService getExtractionServiceInstance() {
		try {
			// wait for the extraction service to be ready before returning an
			// instance
			extractionServiceReady.await();
		} catch (InterruptedException e) {
			
		}

		return extractionService;
	}

	/**
	 * Seeds both preference scopes; EntityExtractionPreferences.init decides whether the instance
	 * scope is written.
	 */
	private void initPreferences() {
		final EntityExtractionPreferences eePrefs =
				new EntityExtractionPreferences(PLUGIN_ID, getDefaultLanguage());
		eePrefs.init();
	}

	/**
	 * Uses the JVM default locale's language when entity guessing supports it: "de" stays "de",
	 * while "ja" becomes "en".
	 */
	private String getDefaultLanguage() {
		String systemLanguage = Locale.getDefault().getLanguage();
		Set<String> availableLanguages = new HashSet<String>(Arrays.asList(GUESSING_LANGUAGES));
		if (!availableLanguages.contains(systemLanguage)) {
			// Default to English
			systemLanguage = "en";
		}
		return systemLanguage;
	}

	/**
	 * Returns a fresh wrapper on each call; every wrapper reads the same preference nodes, so they
	 * all agree.
	 */
	public EntityExtractionPreferences getPreferences() {
		return new EntityExtractionPreferences(PLUGIN_ID, getDefaultLanguage());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// The null check covers a failed set-up or a stop that comes before the background task
		// has assigned the service.
		if (extractionService != null) {
			extractionService.stop();
		}

		if (eventBroker != null) {
			eventBroker.stop();
		}
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static ExtractPlugin getPlugin() {
		return plugin;
	}

	// Shortcuts to defaults
	public static ExtractionService getExtractionService() {
		// Needs a started plugin, since getPlugin() is null before start and after stop; it also
		// blocks until the service set-up ends.
		return getPlugin().getExtractionServiceInstance();
	}

	public static NameVariantDatabase getNameVariantDatabase() {
		return getPlugin().entityManager;
	}

	public String getBundleInstallationPath(String relativePath) {

		Bundle bundle = Platform.getBundle(PLUGIN_ID);
		if (bundle == null) {
			return null;
		}
		try {
			// Entry "/" is the bundle root. Resolving it and converting it to a file URL gives a
			// directory on disk. Null is returned when there is no bundle, no root entry or no
			// directory, or on an IOException, which is logged.
			final URL filePath = bundle.getEntry("/");
			if (filePath == null) {
				return null;
			}

			final URL localPath = FileLocator.resolve(filePath);
			final File pluginRoot =
					new File(FileLocator.toFileURL(localPath).getFile());

			if (!pluginRoot.isDirectory()) {
				return null;
			}

			// For example, relativePath "resources" gives the root path plus separator plus
			// "resources"; the result is not checked for existence.
			return pluginRoot.getAbsolutePath() + File.separator + relativePath;
		} catch (IOException e) {
			final String message = "it.jrc.osint.extract"
					+ " plugin and/or resource from its installation path not found.";
			log.error(message, e);
			return null;
		}
	}

	public String getResourcesFolderPath() {
		return getBundleInstallationPath(EXTRACTION_RESOURCE_DIR);
	}

	public static WorkspaceService getWorkspaceService() {
		return WorkspacePlugin.getWorkspaceService();
	}

	public static EventBroker getEventBroker() {
		return getPlugin().eventBroker;
	}

}
