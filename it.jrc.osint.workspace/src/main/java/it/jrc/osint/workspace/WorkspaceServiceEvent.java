/*
 * Event carried by the system event mechanism about one project and the resources it affects,
 * given as id and path sets plus an id-to-previous-path map for moves.
 */
package it.jrc.osint.workspace;

import it.jrc.osint.ResourceId;
import it.jrc.osint.util.event.SystemEvent;

import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;

public interface WorkspaceServiceEvent extends SystemEvent {

	public ResourceId getProjectId();
	
	public boolean isProjectDeleted();
	
	public String getProjectName();
	
	public Set<ResourceId> getResourceIds();
	
	public Set<IPath> getResourcePaths();
	
	public boolean containsResources(IPath resourcePath);
	
	public Map<ResourceId, IPath> getMovedFromPathMap();

}
