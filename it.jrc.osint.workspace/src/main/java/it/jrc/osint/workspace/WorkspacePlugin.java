/*
 * Plugin activator that prepares the workspace and owns its services. start() records the static
 * instance, creates an event broker and takes this plugin's instance-scope preference node, then
 * startServices() writes resources-plugin preferences, turns on auto-building and starts the
 * resource monitor before the workspace service. stop() shuts down the monitor, the workspace
 * service and the broker in that order. Resource builders are read from the extension registry on
 * every call and ordered by priority. Project creation participants are read once and kept in a
 * cached list.
 */
package it.jrc.osint.workspace;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.event.EventBroker;
import it.jrc.osint.workspace.internal.ResourceMonitorServiceImpl;
import it.jrc.osint.workspace.internal.WorkspaceServiceImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.framework.BundleContext;

public class WorkspacePlugin extends Plugin {

	/**
	 * Also used as the name of the preference node and as the prefix of both extension point ids,
	 * e.g. "it.jrc.osint.workspace.resourceBuilder".
	 */
	public static final String PLUGIN_ID = "it.jrc.osint.workspace"; //$NON-NLS-1$

	/**
	 * Pairs a resource builder from the extension registry with its declared priority. Entries are
	 * ordered by priority alone; the stable sort keeps equal priorities in registry order.
	 */
	private class ResourceBuilderRegistration implements Comparable<ResourceBuilderRegistration> {
		
		private ResourceBuilder rb;
		
		private int priority;
		
		public ResourceBuilderRegistration(ResourceBuilder rb, int priority) {
			this.rb = rb;
			this.priority = priority;
		}
		
		// higher priority sorts first
		@Override
		public int compareTo(ResourceBuilderRegistration otherRB) {
			// Example: this priority 5 and other priority 10 returns 1, so this entry is placed
			// after the other one.
			if (otherRB.getPriority() > priority) {
				return 1;
			}
			if (otherRB.getPriority() == priority) {
				return 0;
			}
			return -1;
		}
		
		public ResourceBuilder getResourceBuilder() {
			return rb;
		}
		
		public int getPriority() {
			return priority;
		}
	}
	
	private static final Logger log = LogManager.getLogger(WorkspacePlugin.class.getName());

	private static final String PROJECT_CREATION_PARTICIPANT_EXTENSION_ID = "projectCreationParticipant";
	
	private static final String RESOURCE_BUILDER_EXTENSION_ID = "resourceBuilder";

	/**
	 * Set in start() and null before it, so getResourceMonitorService() and getWorkspaceService()
	 * throw NullPointerException if called before the bundle starts.
	 */
	private static WorkspacePlugin plugin;

	private EventBroker eventBroker;
	
	private ResourceMonitorServiceImpl resourceMonitorService;
	
	private WorkspaceServiceImpl workspaceService;

	/**
	 * Set before the registry is read, so a load that fails part way is not retried on later
	 * calls.
	 */
	private boolean projectCreationParticipantExtensionsLoaded;
	
	/**
	 * Returned to callers by reference; it is filled only by the first load.
	 */
	private List<ProjectCreationParticipant> projectCreationParticipants = new ArrayList<>();

	private IEclipsePreferences preferences;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		this.eventBroker = new EventBroker(context);
		preferences = InstanceScope.INSTANCE.getNode(PLUGIN_ID);
		startServices();
	}

	public static WorkspacePlugin getPlugin() {
		return plugin;
	}

	private void startServices() {
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("org.eclipse.core.resources");
		prefs.putBoolean("refresh.enabled", true);
		prefs.putBoolean("description.disableLinking", true);
		try {
			IWorkspace wks = ResourcesPlugin.getWorkspace();
			IWorkspaceDescription wksDesc = wks.getDescription();
			// The description is written back only when auto-building is off. A CoreException is
			// only logged, and the services below still start.
			if (!wksDesc.isAutoBuilding()) {
				wksDesc.setAutoBuilding(true);
				wks.setDescription(wksDesc);
			}
		} catch (CoreException e) {
			log.error("Failed to enable auto build", e);
		}
		// The monitor must exist first: workspaceService.start() runs performStart on another
		// thread, which adds its listener to the monitor.
		resourceMonitorService = new ResourceMonitorServiceImpl();
		resourceMonitorService.start();
		workspaceService = new WorkspaceServiceImpl(eventBroker);
		workspaceService.start();
	}
	
	@Override
	public void stop(BundleContext context) throws Exception {
		// The null checks cover a start() that failed before startServices() assigned the services
		// or before the broker was created.
		super.stop(context);
		
		if (resourceMonitorService != null) {
			resourceMonitorService.stop();
		}
		if (workspaceService != null) {
			workspaceService.stop();
		}
		
		if (eventBroker != null) {
			eventBroker.stop();
		}
	}
	
	/**
	 * The declared return type is Object, so callers must cast to use the monitor.
	 */
	public static Object getResourceMonitorService() {
		return WorkspacePlugin.getPlugin().resourceMonitorService;
	}
	
	public static WorkspaceService getWorkspaceService() {
		return getPlugin().workspaceService;
	}
	
	public void saveOnExit() {
		try {
			ResourcesPlugin.getWorkspace().save(true, null);
		} catch (Exception e) {
			log.error("Save on exit or workspace failed", e);
		}
	}
	
	public synchronized List<ProjectCreationParticipant> getProjectCreationParticipants() {
		
		loadProjectCreationParticipantExtensions();

		return projectCreationParticipants;
	}
	
	/**
	 * Each call re-reads the registry and creates new builder instances through
	 * createExecutableExtension; nothing is cached.
	 */
	public synchronized List<ResourceBuilder> getResourceBuilders() { 
		return loadResourceBuilderExtensions();
	}
	
	public IEclipsePreferences getPreferences() {
		return preferences;
	}
	
	private List<ResourceBuilder> loadResourceBuilderExtensions() {
		List<ResourceBuilder> resourceBuilders = new ArrayList<>();
		List<ResourceBuilderRegistration> resourceBuilderRegistrations = new ArrayList<>();
		try {
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			IConfigurationElement[] config = registry
					.getConfigurationElementsFor(WorkspacePlugin.PLUGIN_ID+ "." + RESOURCE_BUILDER_EXTENSION_ID);
			for (IConfigurationElement e : config) {
				final Object o = e.createExecutableExtension("class"); //$NON-NLS-1$
				int priority = 0;
				String priorityAttr = e.getAttribute("priority");
				if (priorityAttr != null) {
					try {
						// A non-numeric value such as "high" is logged and the entry keeps
						// priority 0.
						priority = Integer.parseInt(e.getAttribute("priority"));
					} catch (Throwable t) {
						log.error("Invalid configuration attribute priority", t);
					}
				}
				// An extension whose class is not a ResourceBuilder throws ClassCastException
				// here. The outer catch then stops the loop, and the entries already collected are
				// still sorted and returned.
				resourceBuilderRegistrations.add(new ResourceBuilderRegistration((ResourceBuilder) o, priority));
			}
		} catch (Exception e) {
			log.error("Failed to load text extractor extensions", e);
		}
		
		// Collections.sort is stable. Priorities 0, 10, 0 in registry order become 10, 0, 0, and
		// the two zero entries keep their registry order.
		Collections.sort(resourceBuilderRegistrations);
		for (ResourceBuilderRegistration rg : resourceBuilderRegistrations) {
			resourceBuilders.add(rg.getResourceBuilder());
		}
		
		return resourceBuilders;
	}
	
	private void loadProjectCreationParticipantExtensions() {
		
		if (projectCreationParticipantExtensionsLoaded) {
			return;
		}
		
		// Participants added before an exception stay in the list, and the flag prevents a second
		// pass.
		projectCreationParticipantExtensionsLoaded  = true;
		try {
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			IConfigurationElement[] config = registry
					.getConfigurationElementsFor(WorkspacePlugin.PLUGIN_ID+ "." + PROJECT_CREATION_PARTICIPANT_EXTENSION_ID);
			for (IConfigurationElement e : config) {
				final Object o = e.createExecutableExtension("class"); //$NON-NLS-1$
				projectCreationParticipants.add((ProjectCreationParticipant) o);
			}
		} catch (Exception e) {
			log.error("Failed to load text extractor extensions", e);
		}
	}
}
