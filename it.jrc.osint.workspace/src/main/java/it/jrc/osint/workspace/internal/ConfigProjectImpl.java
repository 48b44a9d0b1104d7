/*
 * Config projects keep no document repository: each file callback only maps the file's path to its
 * workspace resource id. update runs the base update, passes its events on, and when any of them
 * belong to this project it adds a config-changed event with the merged resource ids and then a UI
 * refresh request.
 */
package it.jrc.osint.workspace.internal;

import it.jrc.osint.ResourceId;
import it.jrc.osint.workspace.ConfigProject;
import it.jrc.osint.workspace.ResourceEvent;
import it.jrc.osint.workspace.WorkspaceServiceEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;

class ConfigProjectImpl extends BaseProjectImpl implements ConfigProject {

	private ProjectLayout layout;

	ConfigProjectImpl(ResourceId projectId, WorkspaceServiceImpl workspaceService, String name) {
		super(projectId, workspaceService, name);

		layout = new ConfigProjectLayout();

	}

	@Override
	public boolean isCaseProject() {
		return false;
	}

	@Override
	public boolean isConfigProject() {
		return true;
	}

	@Override
	protected ProjectLayout getProjectLayout() {
		return layout;
	}

	@Override
	protected ResourceId fileAdded_rm(IFile aFile) {
		return workspaceService.getId(aFile.getFullPath());
	}

	@Override
	protected ResourceId fileDeleted_rm(IFile aFile) {
		return workspaceService.getId(aFile.getFullPath());
	}

	/**
	 * The id is looked up from the destination path, so a move reports the file under its new
	 * location.
	 */
	@Override
	protected ResourceId fileMoved_rm(IFile toFile, IPath fromPath) {
		return workspaceService.getId(toFile.getFullPath());
	}

	@Override
	protected ResourceId fileUpdated_rm(IFile aFile) {
		return workspaceService.getId(aFile.getFullPath());
	}

	@Override
	public void update(List<ResourceEvent> resourceEvents, boolean projectDeleted, List<WorkspaceServiceEvent> outEvents) {

		// Base events are gathered in a separate list, so only this call's events are scanned for
		// config changes. Callers get them before the events added here.
		List<WorkspaceServiceEvent> wsEvents = new ArrayList<WorkspaceServiceEvent>();
		super.update(resourceEvents, projectDeleted, wsEvents);
		outEvents.addAll(wsEvents);

		Set<ResourceId> changedConfigResources = getChangedConfigResourceIds(wsEvents);
		if (!changedConfigResources.isEmpty()) {
			// projectDeleted is passed through so listeners can tell a content change from the
			// project's removal.
			WorkspaceServiceEventImpl newEvent = new WorkspaceServiceEventImpl("osint/workspace/activeConfigProjectContentChanged", getId(), getName());
			newEvent.setResourceIds(changedConfigResources);
			newEvent.setProjectDeleted(projectDeleted);
			outEvents.add(newEvent);

			// A UI refresh is requested whenever at least one config resource changed.
			WorkspaceServiceEventImpl refreshEvent = new WorkspaceServiceEventImpl("osint/workspace/refreshUI");
			outEvents.add(refreshEvent);

		}

	}

	private Set<ResourceId> getChangedConfigResourceIds(List<WorkspaceServiceEvent> events) {

		// A set, so an id reported by several events appears once.
		Set<ResourceId> changedConfigResourceIds = new HashSet<ResourceId>();

		// Example: events for this project with ids {a, b} and {b, c}, plus one for another
		// project with {d}, give {a, b, c}.
		for (WorkspaceServiceEvent event : events) {

			// Check if it belongs to me
			if (getId().equals(event.getProjectId())) {
				changedConfigResourceIds.addAll(event.getResourceIds());
			}

		}

		// An empty result means update adds no config-changed or refresh event.
		return changedConfigResourceIds;
	}

}
