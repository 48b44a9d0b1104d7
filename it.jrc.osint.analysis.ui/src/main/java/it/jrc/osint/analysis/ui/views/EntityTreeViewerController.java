/*
 * Lookups and callbacks the entity tree viewer relies on: related documents and per-document
 * counts, entity types, workspace access for labels, and handling of open-document, related-entity
 * and add-to-graph requests.
 */
package it.jrc.osint.analysis.ui.views;

import it.jrc.osint.ResourceId;
import it.jrc.osint.extract.entities.Entity;
import it.jrc.osint.extract.entities.EntityType;
import it.jrc.osint.workspace.WorkspaceService;

import java.util.Set;

public interface EntityTreeViewerController {
	
	public WorkspaceService getWorkspaceService();
	
	public Set<ResourceId> getRelatedDocuments(Entity entity);

	public void openDocument(ResourceId resourceId);
	
	public void showRelatedEntities(Entity entity);
	
	public void addEntitiesToGraph(Set<Entity> entities);
	
	public int getEntityOccurrences(Entity entity);
	
	public int getEntityOccurrences(Entity entity, ResourceId resourceId);
	
	public boolean isShowRelatedEntitiesEnabled();
	
	public Set<EntityType> getEntityTypes();
}
