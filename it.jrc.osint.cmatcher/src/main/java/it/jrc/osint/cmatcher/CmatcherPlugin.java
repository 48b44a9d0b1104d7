/*
 * Activates the plugin. On start it creates the event broker, publishes itself as the shared
 * instance, initialises preferences, and schedules the category-matcher service to be built and
 * started one second later on a background thread. Callers reach the service through the static
 * getter, which waits on a latch until that task has finished, whether it succeeded or not. A lock
 * and a stopped flag keep set-up and stop from interleaving. Helper methods resolve the
 * installation root and the plugin's state location.
 */
package it.jrc.osint.cmatcher;

import it.jrc.osint.cmatcher.internal.CmatcherServiceImpl;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.event.EventBroker;
import it.jrc.osint.workspace.WorkspacePlugin;
import it.jrc.osint.workspace.WorkspaceService;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class CmatcherPlugin extends Plugin {

    /** Plug-in ID */
    public static final String PLUGIN_ID = "it.jrc.osint.cmatcher"; //$NON-NLS-1$
    
    private static final Logger log = LogManager.getLogger(CmatcherPlugin.class.getName());
    
    // The shared instance
    private static CmatcherPlugin plugin;

    private CmatcherServiceImpl cmatcherservice;
    
    private EventBroker eventBroker;

    
    public static final String CONFIG_RESOURCE_DIR = "config"; //$NON-NLS-1$

    public static final String CATEGORIES_DIR = "categories"; //$NON-NLS-1$

    /**
     * Counted down once by each set-up task, and recreated each time set-up is scheduled.
     * getCmatcherServiceInstance waits on it.
     */
    private CountDownLatch cmatcherServiceReady;

    private final Object cmatcherServiceLock = new Object();

    /**
     * Read and written only while holding cmatcherServiceLock.
     */
    private boolean stopped;

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext context) throws Exception {
        log.debug("Starting it.jrc.osint.cmatcher..."); //$NON-NLS-1$
        super.start(context);        
                
        eventBroker = new EventBroker(context);
                
        // Set before preferences are initialised, so a change event handled by their listener can
        // already find the shared instance through getPlugin().
        plugin = this;
        // getPreferences() builds a new object on each call. Only this one is initialised and
        // registers the listener, so getPreferences() on any other instance returns null.
        getPreferences().init();
        scheduleInitialiseCmatcherService();
    }

    
    
    private void scheduleInitialiseCmatcherService() {
        // Created before the task is scheduled, so a caller that waits sees this run's latch.
        cmatcherServiceReady = new CountDownLatch(1);
        synchronized (cmatcherServiceLock) {
            stopped = false;
        }
        
        ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
        executor.schedule(new Runnable() {
            
            @Override
            public void run() {
                try {
                    // Holding the lock across instantiation and start means stop cannot run
                    // halfway through. If stop came first, the task skips set-up but still counts
                    // down.
                    synchronized (cmatcherServiceLock) {
                        if (!stopped) {
                            // instantiateCmatcherService logs and swallows its own failures and
                            // leaves the field unchanged. On a first start that field is null, so
                            // the start call then throws and the outer catch logs it.
                            instantiateCmatcherService();
                            startCmatcherService();
                        }
                    }
                } catch (Throwable t) {
                    log.error("Failed to instantiate CMatcher service", t); //$NON-NLS-1$
                } finally {
                    // Counted down in finally, so waiting callers are released even when set-up
                    // fails or is skipped.
                    cmatcherServiceReady.countDown();
                }      
            }
        }, 1, TimeUnit.SECONDS);
        // The delayed task still runs after shutdown; the thread ends once it has run.
        executor.shutdown();
    }



    private void startCmatcherService() {
        this.cmatcherservice.start();            
    }



    private void instantiateCmatcherService() {
        try {
            // The class is loaded by name and built through its (WorkspaceService, EventBroker)
            // constructor. The workspace service is looked up at this point, one second after
            // start, not when the plugin starts.
            Class<?> esi = Class.forName("it.jrc.osint.cmatcher.internal.CmatcherServiceImpl"); //$NON-NLS-1$
            Constructor<?> esiConstructor = esi.getConstructor(WorkspaceService.class, EventBroker.class);

            this.cmatcherservice = (CmatcherServiceImpl) esiConstructor.newInstance(getWorkspaceService(), eventBroker);
        } catch (Throwable t) {
            log.error("Failed to instantiate CmatcherServiceImpl", t); //$NON-NLS-1$
        }
    }
    
    private CmatcherService getCmatcherServiceInstance() {
        try {
            // Blocks until the set-up task has run. The result can be null if set-up failed or was
            // skipped. If the wait is interrupted, the error is logged and the current field is
            // returned.
            cmatcherServiceReady.await();
        } catch (Throwable t) {
            log.error("Failed to intantiate Cmatcher service instance", t); //$NON-NLS-1$
        }
        return this.cmatcherservice;
    }
    
    /**
     * Each call returns a new, uninitialised object. Its getters read the instance scope directly,
     * but its getPreferences() stays null.
     */
    public CategoryMatcherPreferences getPreferences() {
        return new CategoryMatcherPreferences(PLUGIN_ID);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception {
        // Null when set-up failed or has not run; a pending set-up is skipped once stopped.
        synchronized (cmatcherServiceLock) {
            stopped = true;
            if (cmatcherservice != null) {
                cmatcherservice.stop();
            }
        }
        if (this.eventBroker != null) {
            this.eventBroker.stop();
        }       
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance
     * 
     * @return the shared instance
     */
    public static CmatcherPlugin getPlugin() {
        return plugin;
    }

    /**
     * Requires a started plugin, since getPlugin() is null before start and after stop. It also
     * blocks until the set-up task has finished.
     */
    public static CmatcherService getCmatcherService() {
        return getPlugin().getCmatcherServiceInstance();
    }
    
    public static WorkspaceService getWorkspaceService() {
        return WorkspacePlugin.getWorkspaceService();
    }

    /**
     * Get the path from the bundle installation directory - a path relative to the root of the plugin+relativeResourcePath
     */
    public String getBundleInstallationPath(String relativePath){
        // Resolves the root the same way as the default category folder in the preferences, but
        // appends relativePath. Returns null if the bundle, its root entry or a local directory is
        // missing, and also on IOException.
        Bundle bundle = Platform.getBundle(CmatcherPlugin.PLUGIN_ID);
        if (bundle == null){
            return null;
        } else {
            try {
                URL filePath = bundle.getEntry("/"); //$NON-NLS-1$
                if (filePath == null) {
                    return null;
                } else {
                    URL localPath = FileLocator.resolve(filePath);
                    File pluginRoot = new File(FileLocator.toFileURL(localPath).getFile());
                    if (! pluginRoot.isDirectory()){
                        return null;
                    }
                    return pluginRoot.getAbsolutePath() + File.separator + relativePath;
                }
            } catch (IOException e) {                
                String message = PLUGIN_ID + " plugin and/or resource from its installation path not found."; //$NON-NLS-1$
                log.error(message, e);
                return null; 
            }  
        }               
    }

    
    /**
     * Get the plugin location on the file system.
     */
    public File getPluginLocation(){
        // The state location is the platform's per-plugin writable area, separate from the
        // installation root that getBundleInstallationPath resolves.
        return getStateLocation().toFile();
    }

    /**
     * Get the categories folder location on the file system.
     * 
     * @return the location of the folder containing the categories.
     */
    public synchronized File getCategoriesFolderLocation() {
        // Only builds the path; nothing here creates the folder.
        return new File(getPluginLocation(), CATEGORIES_DIR);        
    }
    
}
