/*
 * Holds one workspace service event: its topic, an optional project id and name, the ids of the
 * affected resources, the former paths of moved resources, and a project-deleted flag. Paths for
 * the ids are looked up lazily through the workspace service and cached. merge folds another event
 * with the same topic and project into this one, so that several notifications can travel as one,
 * and it empties the path cache so that the paths are rebuilt for the combined ids.
 */
package it.jrc.osint.workspace.internal;

import it.jrc.osint.ResourceId;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.event.SystemEventImpl;
import it.jrc.osint.workspace.WorkspacePlugin;
import it.jrc.osint.workspace.WorkspaceService;
import it.jrc.osint.workspace.WorkspaceServiceEvent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;

public class WorkspaceServiceEventImpl extends SystemEventImpl implements
		WorkspaceServiceEvent {

	/**
	 * Logger
	 */
	private static final Logger log = LogManager
			.getLogger(WorkspaceServiceEventImpl.class.getName());

	private ResourceId projectId;
	private Set<ResourceId> resourceIds = new HashSet<ResourceId>();
	/**
	 * Cache filled by getResourcePaths from resourceIds; while it is empty, the paths are looked
	 * up again on each call.
	 */
	private Set<IPath> resourcePaths = new HashSet<IPath>();
	private Map<ResourceId, IPath> movedFromPathMap = new HashMap<ResourceId, IPath>();
	private String projectName;
	private boolean projectDeleted;

	/**
	 * Constructor
	 * 
	 * @param topic
	 */
	WorkspaceServiceEventImpl(String topic) {
		super(topic);
	}

	/**
	 * Constructor for an event related to a project.
	 *
	 * @param topic
	 * @param projectId
	 * @param projectName
	 */
	WorkspaceServiceEventImpl(String topic, ResourceId projectId,
			String projectName) {
		super(topic);
		this.projectId = projectId;
		this.projectName = projectName;
	}

	public void setResourceIds(Set<ResourceId> resourceIds) {
		// Keeps the given set itself; merge copies it before adding to it, so the caller's set is
		// left unchanged.
		this.resourceIds = resourceIds;
	}

	public void setResourceId(ResourceId resourceId) {
		this.resourceIds = new HashSet<ResourceId>();
		this.resourceIds.add(resourceId);
	}

	public void setMovedFromPathMap(Map<ResourceId, IPath> movedFromPathMap) {
		this.movedFromPathMap = movedFromPathMap;
	}

	public void setProjectDeleted(boolean projectDeleted) {
		this.projectDeleted = projectDeleted;
	}

	/**
	 * Merges the input event with this one.
	 *
	 * @param otherEvent
	 * @return true if the events could be merged and the this event updated, or
	 *         false if nothing happened (the events are simply not mergeable)
	 */
	boolean merge(WorkspaceServiceEvent otherEvent) {
		// Events merge only when their topics are equal and their project ids are equal or both
		// null. For example, two events on one topic with no project combine, but the same topic
		// with two different project ids does not.
		boolean mergeable = getTopic().equals(otherEvent.getTopic())
				&& (getProjectId() == null ? otherEvent.getProjectId() == null
						: getProjectId().equals(otherEvent.getProjectId()));
		if (mergeable) {
			this.resourceIds = new HashSet<ResourceId>(this.resourceIds);
			this.resourceIds.addAll(otherEvent.getResourceIds());
			// The cached paths cover only the old ids, so the cache is emptied to be rebuilt on
			// the next read.
			this.resourcePaths = new HashSet<IPath>();
			// Entries from the other event replace entries here that have the same id.
			this.getMovedFromPathMap().putAll(otherEvent.getMovedFromPathMap());
			// merging done
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Set<ResourceId> getResourceIds() {
		return resourceIds;
	}

	@Override
	public Set<IPath> getResourcePaths() {
		// Ids with no path are skipped, so if none of them resolve, the cache stays empty and the
		// lookup repeats on the next call.
		if (resourcePaths.isEmpty() && !resourceIds.isEmpty()) {
			WorkspaceService ws = WorkspacePlugin.getWorkspaceService();
			for (ResourceId id : resourceIds) {
				IPath path = ws.getPath(id, true);
				if (path != null) {
					resourcePaths.add(path);
				}
			}
		}
		return resourcePaths;
	}

	@Override
	public boolean containsResources(IPath parentPath) {
		if (parentPath == null) {
			return false;
		}

		for (IPath path : getResourcePaths()) {
			// isPrefixOf also holds for equal paths, so a resource at /a/b matches a parentPath of
			// /a/b as well as a parentPath of /a.
			if (path != null && parentPath.isPrefixOf(path)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public Map<ResourceId, IPath> getMovedFromPathMap() {
		return movedFromPathMap;
	}

	@Override
	public ResourceId getProjectId() {
		return projectId;
	}

	@Override
	public String getProjectName() {
		return projectName;
	}

	@Override
	public boolean isProjectDeleted() {
		return projectDeleted;
	}

}
