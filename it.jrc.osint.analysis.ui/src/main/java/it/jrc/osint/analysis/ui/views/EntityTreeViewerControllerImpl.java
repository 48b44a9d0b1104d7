/*
 * Base controller for an entity tree viewer. It answers document, occurrence and entity-type
 * questions from the AnalysisDatamodel that a subclass returns from getAnalysisDatamodel, and it
 * reads entity types from the extraction service. User actions, such as adding entities to the
 * graph or opening a document, become AnalysisUIEventImpl events posted on the event broker passed
 * to the constructor. Showing related entities is switched off here, and a subclass turns it on by
 * overriding both isShowRelatedEntitiesEnabled and showRelatedEntities.
 */
package it.jrc.osint.analysis.ui.views;

import it.jrc.osint.ResourceId;
import it.jrc.osint.analysis.AnalysisDatamodel;
import it.jrc.osint.analysis.ui.AnalysisUIEventImpl;
import it.jrc.osint.extract.ExtractionService;
import it.jrc.osint.extract.entities.Entity;
import it.jrc.osint.extract.entities.EntityType;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.event.EventBroker;
import it.jrc.osint.workspace.WorkspaceService;

import java.util.HashSet;
import java.util.Set;

public abstract class EntityTreeViewerControllerImpl implements EntityTreeViewerController {
    
    private static final Logger log = LogManager.getLogger(EntityTreeViewerControllerImpl.class.getName());

    private WorkspaceService ws;
    private ExtractionService es;
    private EventBroker eb;
    
    public EntityTreeViewerControllerImpl(WorkspaceService ws, ExtractionService es, EventBroker eventBroker) {
        this.ws = ws;
        this.es = es;
        this.eb = eventBroker;
    }
    
    @Override
    public WorkspaceService getWorkspaceService(){
	return ws;
    }
    
    @Override
    public Set<ResourceId> getRelatedDocuments(Entity anEntity) {
	// getAnalysisDatamodel is called again on each query, so every answer comes from whatever
	// datamodel the subclass returns at that moment.
	return getAnalysisDatamodel().getRelatedDocumentIds(anEntity);
    }

    @Override
    public boolean isShowRelatedEntitiesEnabled() {
	// Reports the feature as unavailable unless a subclass overrides this together with
	// showRelatedEntities.
	return false;
    }

    @Override
    public void showRelatedEntities(Entity anEntity) {
	//do nothing in default implementation
    }
    
    @Override
    public void addEntitiesToGraph(Set<Entity> entities) {
	// The event bundles the entity set with the project id of the current datamodel under the
	// add-entity topic.
	AnalysisUIEventImpl event = new AnalysisUIEventImpl("osint/analysis/ui/addEntity", entities, getAnalysisDatamodel().getProjectId());
	eb.postEvent(event);
    }
    
    @Override
    public int getEntityOccurrences(Entity anEntity) {
	return getAnalysisDatamodel().getEntityOccurrenceCount(anEntity);
    }
    
    @Override
    public int getEntityOccurrences(Entity anEntity, ResourceId docId) {
	return getAnalysisDatamodel().getEntityOccurrenceCount(anEntity, docId);
    }
    
    @Override
    public Set<EntityType> getEntityTypes() {
	// Copying into a new HashSet gives the caller a set it can change without touching the
	// extraction service's collection, and it collapses repeated types.
	Set<EntityType> typeSet = new HashSet<EntityType>();
	typeSet.addAll(es.getEntityTypes());
	return typeSet;
    }
    
    @Override
    public void openDocument(ResourceId id) {
	// Only the document id is attached; the topic names the viewer to open.
	AnalysisUIEventImpl event = new AnalysisUIEventImpl("osint/analysis/ui/openDocumentViewer");
	event.setDocumentId(id);
	eb.postEvent(event);
    }
    
    /**
     * The datamodel that every query above reads from; this class does not cache it.
     */
    protected abstract AnalysisDatamodel getAnalysisDatamodel();
}
