package it.jrc.osint.workspace.internal;

import it.jrc.osint.workspace.ResourceEvent;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * This class is an IResourceDeltaVisitor that creates ResourceEvents
 * for the visited resource deltas.
 */

public class ResourceDeltaVisitor  implements IResourceDeltaVisitor {


	/**
	 * Holds events in visit order. getEvents returns this list itself.
	 */
	private List<ResourceEvent> parsedEvents;

	public ResourceDeltaVisitor() {
		parsedEvents = new LinkedList<ResourceEvent>();
	}

	public List<ResourceEvent> getEvents() {
		return parsedEvents;
	}

	@Override
	public boolean visit(IResourceDelta delta) throws CoreException {

		if (!includeResource(delta)) return false;
		int flags = delta.getFlags();

		switch (delta.getKind()) {
		case IResourceDelta.ADDED:
			// a resource has been added and optionally, the resource is the result of a move operation
			if ((flags & IResourceDelta.MOVED_FROM) == IResourceDelta.MOVED_FROM)
				addResourceMovedEvent(delta.getResource(), delta.getMovedFromPath());
			else
				// in all other cases simply mark the new resource as CREATED, no matter if the resource was imported into the project
				addResourceCreatedEvent(delta.getResource());
			break;
		// A move reports REMOVED with MOVED_TO at the source and ADDED with MOVED_FROM at the
		// destination. Only the destination becomes a MOVED event, so the source side is dropped.
		case IResourceDelta.REMOVED:
			// a resource has been removed and optionally, the resource can be moved to a new location
			if ((flags & IResourceDelta.MOVED_TO) != IResourceDelta.MOVED_TO)
				addResourceDeletedEvent(delta.getResource());
			break;
		// A CHANGED delta is reported as a content change only when its CONTENT flag is set.
		case IResourceDelta.CHANGED:
			// a resource has changed
			if ((flags & IResourceDelta.CONTENT) == IResourceDelta.CONTENT)
				addResourceContentChangedEvent(delta.getResource());
			break;
		}

		return true;
	}

	protected boolean includeResource(IResourceDelta delta) {
		return true;
	}

	private void addResourceMovedEvent(IResource aResource, IPath movedFromPath) {
		ResourceEvent monitorEvent = new ResourceEvent(aResource, ResourceEvent.EventType.MOVED);
		monitorEvent.setMovedFromPath(movedFromPath);
		parsedEvents.add(monitorEvent);
	}

	private void addResourceCreatedEvent(IResource aResource) {
		ResourceEvent monitorEvent = new ResourceEvent(aResource, ResourceEvent.EventType.CREATED);
		parsedEvents.add(monitorEvent);
	}

	private void addResourceDeletedEvent(IResource aResource) {
		ResourceEvent monitorEvent = new ResourceEvent(aResource, ResourceEvent.EventType.DELETED);
		parsedEvents.add(monitorEvent);
	}

	private void addResourceContentChangedEvent(IResource aResource) {
		ResourceEvent monitorEvent = new ResourceEvent(aResource, ResourceEvent.EventType.CONTENT_CHANGED);
		parsedEvents.add(monitorEvent);
	}
}
