package it.jrc.osint.workspace;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/**
 * A change of one workspace resource, made from a resource delta. For a move, the resource is the
 * destination and the moved-from path is the old full path.
 */
public class ResourceEvent {

	public enum EventType {
		CREATED, DELETED, MOVED, CONTENT_CHANGED
	}

	private IResource resource;

	private EventType type;

	private IPath movedFromPath;

	public ResourceEvent(IResource resource, EventType type) {
		this.resource = resource;
		this.type = type;
	}

	public IResource getResource() {
		return resource;
	}

	public EventType getType() {
		return type;
	}

	/**
	 * The full workspace path of the resource, or null without a resource.
	 */
	public IPath getResourcePath() {
		return resource == null ? null : resource.getFullPath();
	}

	/**
	 * Set for MOVED events only; null otherwise.
	 */
	public IPath getMovedFromPath() {
		return movedFromPath;
	}

	public void setMovedFromPath(IPath movedFromPath) {
		this.movedFromPath = movedFromPath;
	}
}
