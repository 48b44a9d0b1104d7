/*
 * Holds one project's analysis data: the document ids, the entities keyed by id, a document-entity
 * graph and an entity-entity co-occurrence graph. addDocumentEntityRelations fills all four from
 * one document's relations, and every query method only reads them. Entity lookups scan copies of
 * the entity map. Relation counts and related sets come from the two graphs. Shortest paths are
 * run with Bellman-Ford over the entity-entity graph, with path length capped in hops. Equality
 * and hashing depend on the project id alone.
 */
package it.jrc.osint.analysis.internal;

import it.jrc.osint.ResourceId;
import it.jrc.osint.analysis.AnalysisDatamodel;
import it.jrc.osint.analysis.ErrorConditions;
import it.jrc.osint.analysis.graph.DocumentEntityRelationshipGraph;
import it.jrc.osint.analysis.graph.EntityEntityEdge;
import it.jrc.osint.analysis.graph.EntityEntityRelationshipGraph;
import it.jrc.osint.analysis.relation.DocumentEntityRelation;
import it.jrc.osint.analysis.relation.DocumentEntityRelationImpl;
import it.jrc.osint.extract.entities.Entity;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.operations.OperationResult;
import it.jrc.osint.operations.OperationStatus;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.jgrapht.alg.BellmanFordShortestPath;

/**
 * Internal implementation.
 */
public class AnalysisDatamodelImpl implements AnalysisDatamodel {
	
    private static final Logger log = LogManager.getLogger(AnalysisDatamodelImpl.class.getName());
    
	/**
	 * Shared empty model whose isNull returns true because its project id is ResourceId.NULL_ID.
	 */
	public static final AnalysisDatamodel NULL_DATAMODEL = new AnalysisDatamodelImpl(ResourceId.NULL_ID);
	
	private Set<String> documentSet = new HashSet<String>();
	/**
	 * Keyed by entity id, so a later entity with the same id replaces the earlier one.
	 */
	private Map<Long, Entity> entityMap = new HashMap<Long, Entity>();
	private DocumentEntityRelationshipGraph docEntityGraph = new DocumentEntityRelationshipGraph();
	private EntityEntityRelationshipGraph entityEntityGraph = new EntityEntityRelationshipGraph();

	private ResourceId projectId;
	
	public AnalysisDatamodelImpl(ResourceId projectId) {
		this.projectId = projectId;
	}
						
	@Override
	public boolean isNull() {
		return ResourceId.NULL_ID.equals(projectId);
	}

	/**
	 * Get the associated project.
	 * 
	 * @return the project
	 */
	@Override
	public ResourceId getProjectId() {
		return projectId;
	}
	
	@Override
	public boolean contains(ResourceId docId) {
		// Document ids are stored as strings, so the ResourceId is matched through its toString
		// form.
		return getDocumentIds().contains(docId.toString());
	}

	
	/**
	 * Get all document ids that are in this model.
	 *
	 * @return the document ids
	 */
	@Override
	public Set<String> getDocumentIds() {
		// The live set is returned, not a copy, so changes made by callers change the model.
		return documentSet;
	}

	/**
	 * Get all entites that are in this model.
	 * 
	 * @return the model entities
	 */
	@Override
	public Set<Entity> getEntities() {
		// A fresh copy is returned so that the filtering methods below can remove elements through
		// an iterator without touching entityMap.
		Set<Entity> resultSet = new HashSet<Entity>();
		resultSet.addAll(entityMap.values());
		return resultSet;
	}
	
	@Override
	public Entity getEntity(long anId) {
		return entityMap.get(anId);
	}

	@Override
	public Entity findEntityByName(String name) {
		// Both names are trimmed before an exact comparison, so " Rome " finds "Rome". If several
		// entities share a name, the one returned depends on HashMap iteration order. No match
		// yields NULL_ENTITY rather than null.
		if (name == null || "".equals(name)) {
			return Entity.NULL_ENTITY;
		}
		String nameToFind = name.trim();
		String entityName = null;
		for (Entity e : entityMap.values()) {
			entityName = e.getName();
			if (entityName == null) continue;
			entityName = entityName.trim();
			if (entityName.equals(nameToFind)) {
				return e;
			}
		}
		return Entity.NULL_ENTITY;
	}

	@Override
	public OperationResult<Set<Entity>> findEntityByNamePattern(String namePattern) {
		Set<Entity> resultSet = new HashSet<Entity>();
		// An empty pattern yields an empty set with CANCEL_STATUS. A pattern that fails to compile
		// yields an empty set with an error status.
		if (namePattern == null || "".equals(namePattern)) {
			return new OperationResult<Set<Entity>>(resultSet, OperationStatus.CANCEL_STATUS);
		}
		Pattern p = null;
		try {
			p = Pattern.compile(namePattern);
		} catch (PatternSyntaxException e) {
			return new OperationResult<Set<Entity>>(resultSet, 
					new OperationStatus(ErrorConditions.getErrorConditions().getErrorCondition(ErrorConditions.REGEX_PATTERN_COMPILE_FAILED, e)));
		}
		Set<Entity> allEntities = this.getEntities();
		Iterator<Entity> entitiesIterator = allEntities.iterator();
		while (entitiesIterator.hasNext()) {
			Entity anEntity = entitiesIterator.next();
			if (anEntity.getName() == null) {
				entitiesIterator.remove();
				continue;
			}
			// matches() needs the whole name to match, so "Ann" does not match "Anna" but "Ann.*"
			// does. Entities without a name are dropped before this point.
			Matcher m = p.matcher(anEntity.getName());
			if (!m.matches()) {
				entitiesIterator.remove();
			}			
		}
		return new OperationResult<Set<Entity>>(allEntities, OperationStatus.OK_STATUS);
	}

	@Override
	public OperationResult<Set<Entity>> findEntityByEntityType(String typeAcronym) {
		Set<Entity> resultSet = new HashSet<Entity>();
		if (typeAcronym == null || "".equals(typeAcronym)) {
			return new OperationResult<Set<Entity>>(resultSet, OperationStatus.CANCEL_STATUS);
		}
		Set<Entity> allEntities = this.getEntities();
		Iterator<Entity> entitiesIterator = allEntities.iterator();
		while (entitiesIterator.hasNext()) {
			Entity anEntity = entitiesIterator.next();
			String entityTypeId = anEntity.getType();
			// Types are compared exactly and case-sensitively. Entities whose type is null are
			// dropped.
			if (!typeAcronym.equals(entityTypeId)) {
				entitiesIterator.remove();
			}			
		}
		return new OperationResult<Set<Entity>>(allEntities, OperationStatus.OK_STATUS);
	}

	void addDocumentEntityRelations(ResourceId docId, 
			Set<DocumentEntityRelation> docEntityRelations) {
		//
		// Update the internal collections. First add all the new
		// entities and document ids.
		//
		for (DocumentEntityRelation rel : docEntityRelations) {
			// NULL_RELATION is compared by identity, so only that shared instance is skipped.
			if (rel != DocumentEntityRelationImpl.NULL_RELATION) {
				entityMap.put(rel.getEntity().getId(), rel.getEntity());
				// The stored document id comes from each relation, not from the docId parameter.
				documentSet.add(rel.getDocumentId());
				docEntityGraph.addEdge(rel);				
			}
		}
		// The entity-entity graph receives the whole relation set as passed in, together with
		// docId.
		entityEntityGraph.addEdges(docId, docEntityRelations);
	}
	
	/**
	 * Get the Document-Entity relationship graph. It describes which entity
	 * occurs in which document.
	 * 
	 * @return the graph
	 */
	@Override
	public DocumentEntityRelationshipGraph getDocumentEntityRelationshipGraph() {
		return docEntityGraph;
	}
	
	/**
	 * Get the Entity-Entity relationship graph. It describes which entities occur 
	 * in the same documents (co-occurrence relationships).
	 * 
	 * @see EntityEntityEdge
	 * 
	 * @param monitor the progress monitor; not used
	 * @return the graph
	 */
	@Override
	public synchronized EntityEntityRelationshipGraph getEntityEntityRelationshipGraph(IProgressMonitor monitor) {
		// The monitor is ignored. The same graph instance updated by addDocumentEntityRelations is
		// returned, under this object's lock.
		return entityEntityGraph;
	}
	
	/**
	 * For a given set of vertices calculate the shortest paths between the vertices and one new vertex.
	 * The set of all edges that form these paths is returned.
	 * 
	 * @param existingVertices the existing vertices (those that are displayed in the view)
	 * @param newVertex the new vertex
	 * @param maxHops the maximum path length (number of hops)
	 * @param monitor the progress monitor used to show progress and detect cancelation
	 * @return the edges that form paths between the existing and the new vertex that have length <= maxHops
	 */
	@Override
	public synchronized Set<EntityEntityEdge> calculateShortestPathsBellmannFord(
			Set<Entity> existingVertices, Entity newVertex, int maxHops, IProgressMonitor monitor) {
		if (existingVertices == null || existingVertices.isEmpty() 
				|| newVertex == null) {
			return Collections.emptySet();
		}
		// datamodel must contain the vertex
		if (docEntityGraph.contains(newVertex) == false) {
			log.debug("addShortestPaths: datamodel does not contain vertex ");
			return Collections.emptySet();
		}
		try {
			Set<EntityEntityEdge> edgesToAdd = new HashSet<EntityEntityEdge>();
			if (monitor.isCanceled()) {
				// This early return is inside the try, so the finally block still calls
				// monitor.done() even though beginTask was never called.
				return Collections.emptySet();
			}
			int existingVertexCount = existingVertices.size();
			if (existingVertexCount == 0) {existingVertexCount = 1;};
			// Total work is 50 units for the graph step plus one per existing vertex. For example,
			// 3 vertices give 53. A vertex equal to newVertex is skipped without calling worked.
			monitor.beginTask("Calculating entity-entity graph", 50 + existingVertexCount);
			EntityEntityRelationshipGraph eerGraph =  getEntityEntityRelationshipGraph(new SubProgressMonitor(monitor, 50));
			
			// The search is computed once from newVertex and then queried for each existing
			// vertex. maxHops limits path length in edges.
			BellmanFordShortestPath<Entity, EntityEntityEdge> dsp = 
					new BellmanFordShortestPath<Entity, EntityEntityEdge>(eerGraph.getGraph(), newVertex, maxHops);
			for (Entity existingVertex : existingVertices) {
				if (existingVertex.equals(newVertex)) {
					continue;
				}
				List<EntityEntityEdge> edgeList = dsp.getPathEdgeList(existingVertex);
				// null when the vertex is not within maxHops; the other vertices still count
				for (EntityEntityEdge edge : edgeList == null ? Collections.<EntityEntityEdge>emptyList() : edgeList) {
					// The set merges shared edges. For example, the paths N-B-A and N-B-C add N-B
					// only once.
					edgesToAdd.add(edge);
				}
				monitor.worked(1);
			}
			return edgesToAdd;
		} catch (Throwable t) {
			// Any failure, including one thrown by the monitor or the path search, is logged and
			// turns into an empty result.
			log.error("Failed to add shortest paths between existing and new entity", t);	
			return Collections.emptySet();
		} finally {
			monitor.done();
		}
	}
	
	@Override
	public Set<ResourceId> getRelatedDocumentIds(Entity anEntity) {
		Set<String> relatedDocIds = docEntityGraph.getRelatedDocumentIds(anEntity);
		Set<ResourceId> resultSet = new HashSet<ResourceId>();
		for (String docId : relatedDocIds) {
			resultSet.add(new ResourceId(docId));
		}
		return resultSet;
	}
	
	@Override
	public Set<Entity> getRelatedEntities(ResourceId docId) {
		return docEntityGraph.getRelatedEntities(docId.toString());
	}
	
	@Override
	public Set<Entity> getRelatedEntities(Entity anEntity) {
		// The related entities are found in two steps: first the documents containing the entity,
		// then every entity in those documents. The given entity is not removed from the result.
		Set<ResourceId> relatedDocIds = getRelatedDocumentIds(anEntity);
		Set<Entity> resultSet = new HashSet<Entity>();
		for (ResourceId aDocId : relatedDocIds) {
			Set<Entity> docRelatedEntities = getRelatedEntities(aDocId);
			resultSet.addAll(docRelatedEntities);
		}
		return resultSet;
	}
	
	@Override
	public int getEntityOccurrenceCount(Entity anEntity) {
		return docEntityGraph.getEntityOccurrences(anEntity);
	}
	
	@Override
	public int getEntityOccurrenceCount(Entity anEntity, ResourceId docId) {
		return docEntityGraph.getEntityOccurrences(docId.toString(), anEntity);
	}
	
	@Override
	public int getRelatedDocsCount(Entity anEntity) {
		return getRelatedDocumentIds(anEntity).size();
	}
	
	@Override
	public int getCooccurrenceCount(Entity entityA, Entity entityB) {
		// Passing null is accepted because the monitor argument is ignored. The co-occurrence
		// count is the edge weight, or 0 when the two entities share no edge.
		EntityEntityRelationshipGraph eerGraph =  getEntityEntityRelationshipGraph(null);
		EntityEntityEdge eee = eerGraph.getEdge(entityA, entityB);
		if (eee != null) {
			return eee.getWeight();
		}
		return 0;
	}
	
	@Override
	public int getCooccurrenceDocsCount(Entity entityA, Entity entityB) {
		// Counts distinct connecting documents, unlike getCooccurrenceCount, which reads an edge
		// weight.
		return getConnectingDocuments(entityA, entityB).size();
	}
	
	@Override
	public Set<ResourceId> getConnectingDocuments(Entity entityA, Entity entityB) {
		Set<String> connectingDocs = docEntityGraph.getConnectingDocuments(entityA, entityB);
		Set<ResourceId> resultSet = new HashSet<ResourceId>();
		for (String docId : connectingDocs) {
			resultSet.add(new ResourceId(docId));
		}
		return resultSet;
	}
	
	@Override
	public int hashCode() {
		return getProjectId().hashCode();
	}

	@Override
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		}
		// Only AnalysisDatamodelImpl instances can be equal, and only when their project ids are
		// equal, which matches hashCode.
		if (other instanceof AnalysisDatamodelImpl) {
			AnalysisDatamodel otherModel = (AnalysisDatamodel) other;
			return getProjectId().equals(otherModel.getProjectId());
		} else {
			return false;
		}
		
	}
}
