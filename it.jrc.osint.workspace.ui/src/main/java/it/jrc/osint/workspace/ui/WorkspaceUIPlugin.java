/*
 * Plug-in activator that connects the workspace UI to the event broker and the workspace service.
 * On start it records the shared instance, creates an EventBroker over the bundle context, copies
 * the current toggle state of the automatic-extraction command into the WorkspaceService, and
 * registers one listener for three workspace topics, each of which refreshes the Project Explorer.
 * Stop undoes this by stopping the broker before clearing the shared instance. The image registry
 * holds the icons that the decorators look up by key.
 */
package it.jrc.osint.workspace.ui;

import it.jrc.osint.util.event.EventBroker;
import it.jrc.osint.util.event.SystemEvent;
import it.jrc.osint.util.event.TopicEventListener;
import it.jrc.osint.util.event.TopicEventListenerAdapter;
import it.jrc.osint.util.ui.navigator.ProjectExplorerUtil;
import it.jrc.osint.workspace.WorkspacePlugin;
import it.jrc.osint.workspace.WorkspaceService;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.State;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class WorkspaceUIPlugin extends AbstractUIPlugin {

	/**
	 * Listens for specific topics and reacts accordingly
	 */
	private class TopicEventListenerImpl extends TopicEventListenerAdapter {

		/**
		 * Each of the three registered topics gets the same refresh; any other topic falls through
		 * without action.
		 */
		@Override
		public void handleEvent(SystemEvent event) {

			if ("osint/workspace/metaDataChanged".equals(event.getTopic())) {
				ProjectExplorerUtil.refresh();
				return;
			}

			if ("osint/workspace/projectCleanBuildFinished".equals(event
					.getTopic())) {
				ProjectExplorerUtil.refresh();
				return;
			}

			if ("osint/workspace/refreshUI".equals(event.getTopic())) {
				ProjectExplorerUtil.refresh();
				return;
			}

		}

	}

	public static final String PLUGIN_ID = "it.jrc.osint.workspace.ui";
	// The shared instance
	private static WorkspaceUIPlugin plugin;
	private EventBroker eventBroker;

	/**
	 * Created with the plug-in so that this same instance is the one registered with the broker in
	 * start.
	 */
	private TopicEventListener topicEventListener = new TopicEventListenerImpl();

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;

		this.eventBroker = new EventBroker(context);

		ICommandService cmdService = PlatformUI
				.getWorkbench().getService(ICommandService.class);
		// The command's toggle state is read at start-up so the service begins in the extraction
		// mode the UI toggle shows; the state must hold a Boolean for the cast below.
		Command cmd = cmdService.getCommand("osint.command.extract.toggleAutomaticExtraction");
		State state = cmd
				.getState("org.eclipse.ui.commands.toggleState");
		boolean enabled = ((Boolean) state.getValue()).booleanValue();
		getWorkspaceService().enableAutomaticExtraction(enabled);

		// Listener for updating the workspace UI components
		eventBroker.register(new String[] {
				"osint/workspace/refreshUI",
				"osint/workspace/metaDataChanged",
				"osint/workspace/projectCleanBuildFinished"},
				topicEventListener);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {

		// Guarded because start may have ended before the broker was created, leaving the field
		// null.
		if (eventBroker != null) {
			eventBroker.stop();
		}
		plugin = null;
		super.stop(context);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#initializeImageRegistry(org.eclipse.jface.resource.ImageRegistry)
	 */
	protected void initializeImageRegistry(ImageRegistry reg) {

		super.initializeImageRegistry(reg);

		// These keys are the names the decorators ask for, for example ConfigProjectDecorator
		// reads config_overlay and DocumentsFolderDecorator reads workset.
		reg.put("open_config_project",
				imageDescriptorFromPlugin(PLUGIN_ID,
						"icons/custom/config_prj_obj.png"));
		reg.put("closed_config_project",
				imageDescriptorFromPlugin(PLUGIN_ID,
						"icons/custom/c_config_prj_obj.png"));
		reg.put("config_overlay",
				imageDescriptorFromPlugin(PLUGIN_ID,
						"icons/custom/overlay/config_prj_ov.png"));
		reg.put("docfolder_overlay",
				imageDescriptorFromPlugin(PLUGIN_ID,
						"icons/custom/overlay/doc_folder_ov.png"));
		reg.put("workset",
				imageDescriptorFromPlugin(PLUGIN_ID,
						"icons/custom/workset.png"));
	}

	/**
	 * Returns the shared instance
	 */
	public static WorkspaceUIPlugin getPlugin() {
		return plugin;
	}

	public static WorkspaceService getWorkspaceService() {
		return WorkspacePlugin.getWorkspaceService();
	}

}
