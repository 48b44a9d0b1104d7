/*
 * Declares the per-project query surface over extracted entities and documents, adding lookups,
 * graph access and neighbourhood queries to the counts inherited from EntityRelationshipData.
 * Entities are found by numeric id, exact name, name pattern or type; the pattern and type
 * searches wrap their sets in an OperationResult. Document ids appear as plain strings in
 * getDocumentIds but as ResourceId in the related-document queries.
 */
package it.jrc.osint.analysis;

import it.jrc.osint.ResourceId;
import it.jrc.osint.analysis.graph.DocumentEntityRelationshipGraph;
import it.jrc.osint.analysis.graph.EntityEntityEdge;
import it.jrc.osint.analysis.graph.EntityEntityRelationshipGraph;
import it.jrc.osint.extract.entities.Entity;
import it.jrc.osint.operations.OperationResult;

import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

public interface AnalysisDatamodel extends EntityRelationshipData {

    boolean isNull();

    public ResourceId getProjectId();

    public boolean contains(ResourceId projectId);

    public Set<String> getDocumentIds();

    public Set<Entity> getEntities();

    public Entity getEntity(long id);

    public Entity findEntityByName(String name);

    public OperationResult<Set<Entity>> findEntityByNamePattern(String namePattern);

    public OperationResult<Set<Entity>> findEntityByEntityType(String entityType);
    

    public DocumentEntityRelationshipGraph getDocumentEntityRelationshipGraph();

    /**
     * This getter and the shortest-path query below take an IProgressMonitor, unlike the
     * document-entity graph getter.
     */
    public EntityEntityRelationshipGraph getEntityEntityRelationshipGraph(final IProgressMonitor monitor);


    public Set<EntityEntityEdge> calculateShortestPathsBellmannFord(final Set<Entity> startNodes, final Entity endNode, final int maxLength, final IProgressMonitor monitor);


    public Set<ResourceId> getRelatedDocumentIds(Entity entity);

    public Set<ResourceId> getConnectingDocuments(Entity entityA, Entity entityB);

    public Set<Entity> getRelatedEntities(ResourceId documentId);

    public Set<Entity> getRelatedEntities(Entity entity);

}
