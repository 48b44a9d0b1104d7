package it.jrc.osint.workspace.internal;

import it.jrc.osint.ResourceId;
import it.jrc.osint.workspace.ResourceEvent;
import it.jrc.osint.workspace.WorkspacePlugin;

import java.util.LinkedList;
import java.util.List;

/**
 * Subscriptions based on ResourceId.
 */

public class ResourceIdSubscription extends ResourceMonitorSubscription {

	private ResourceId id;

	public ResourceIdSubscription(ResourceMonitorListener listener, ResourceId id) {
		super(listener);
		this.id = id;
	}

	@Override
	public void processEvents(List<ResourceEvent> events) {
		// The workspace service must be a WorkspaceServiceImpl, or the cast throws.
		WorkspaceServiceImpl ws = (WorkspaceServiceImpl) WorkspacePlugin.getWorkspaceService();
		FileIndex fi = ws.getFileIndex();
		// find all events that refer to this.id
		List<ResourceEvent> subscribedEvents = new LinkedList<ResourceEvent>();
		for (ResourceEvent event : events) {
			// Matches on the id of the moved-from path, or of the event path when there is none.
			// getId returns null for a null path and may create an entry for an unindexed one.
			ResourceId eventResId = fi.getId(event.getMovedFromPath() != null ? event.getMovedFromPath() : event.getResourcePath());
			if ((eventResId != null) && (eventResId.equals(id))) {
				subscribedEvents.add(event);
			}
		}
		// pass the filtered events to the client listener
		getListener().resourcesChanged(subscribedEvents);
	}

}
