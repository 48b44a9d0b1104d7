package it.jrc.osint.index;

import it.jrc.osint.index.internal.IndexServiceImpl;
import it.jrc.osint.util.event.EventBroker;
import it.jrc.osint.workspace.WorkspacePlugin;
import it.jrc.osint.workspace.WorkspaceService;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class IndexPlugin extends Plugin {
	// The plug-in ID
	public static final String PLUGIN_ID = "it.jrc.osint.index"; //$NON-NLS-1$
	
	/**
	 * Lucene version
	 */
	public static final org.apache.lucene.util.Version lucene_version 
	= org.apache.lucene.util.Version.LUCENE_42;
	
	/**
	 * The field for the primary PK
	 */
	public static final String PKField = "primary_key_id";
	/**
	 * The field for the resource ID
	 */
	public static final String ResourceIdfield = "resource_id";
	/**
	 * The field for the project id
	 */
	public static final String Projectfield = "project_id";
	/**
	 * The field for the content
	 */
	public static final String Contentfield = "content";
	/**
	 * The field for the path
	 */
	public static final String Pathfield = "path";
	/**
	 * The field for the title
	 */
	public static final String Titlefield = "title";
	/**
	 * The field for the type
	 */
	public static final String Typefield = "type";
	
	// The shared instance
	private static BundleContext context;
	private static IndexPlugin plugin;
	private static IndexServiceImpl indexService;
	private EventBroker eventBroker; 
	
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext bundleContext) throws Exception {
		super.start(bundleContext);
		// Assigned first so getPlugin() and getEventBroker() already work while IndexServiceImpl
		// is constructed and started below.
		plugin = this;
		eventBroker = new EventBroker(bundleContext);
		indexService = new IndexServiceImpl(eventBroker,getWorkspaceService(), this.getStateLocation());
		indexService.start();
		// Assigned last, so getContext() still returns null while the index service starts.
		context = bundleContext;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext bundleContext) throws Exception {
		if (eventBroker != null) {
			eventBroker.stop();
		}
		// closing the writer releases the index's write lock
		if (indexService != null && indexService.getGlobalIndex() != null) {
			indexService.getGlobalIndex().close();
		}
		// Clearing the statics makes every static getter return null after stop, until the next
		// start.
		IndexPlugin.context = null;
		indexService = null;
		plugin = null;
		super.stop(bundleContext);
	}

	static BundleContext getContext() {
		return context;
	}
	
	public static IndexPlugin getPlugin() {
		return plugin;
	}
	
	public static WorkspaceService getWorkspaceService() {
		return WorkspacePlugin.getWorkspaceService();
	}
	
	public static IndexService getIndexService() {
		return indexService;
	}
	
    /**
     * Builds the path of an "index" entry under the bundle state location. Nothing is created
     * here, so the file may not exist yet.
     */
    public File getIndexFile() {
        IPath stateLocation = getStateLocation();
        IPath indexFilePath = stateLocation.append("index");
        return indexFilePath.toFile();
    }
    
    /**
     * Valid only between start and stop. Afterwards getPlugin() returns null and this throws
     * NullPointerException.
     */
    public static EventBroker getEventBroker() {
		return getPlugin().eventBroker;
	}

}
