/*
 * Co-occurrence graph of entities: for each call to addEdges, every pair of distinct entities in
 * the given relations gets an edge, and a pair already linked has its edge weight raised by one.
 * An edge's weight therefore counts the addEdges calls whose relations contained both entities.
 */
package it.jrc.osint.analysis.graph;

import it.jrc.osint.ResourceId;
import it.jrc.osint.analysis.relation.DocumentEntityRelation;
import it.jrc.osint.extract.entities.Entity;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.NotImplementedException;
import org.jgrapht.EdgeFactory;

/**
 * Entity entity relationship graph
 *
 *
 */
public class EntityEntityRelationshipGraph extends RelationshipGraph<Entity, EntityEntityEdge> {

    private static final Logger log = LogManager.getLogger(EntityEntityRelationshipGraph.class.getName());


    public EntityEntityRelationshipGraph() {
    }

    public void addEdges(ResourceId docId, Set<DocumentEntityRelation> docEntityRelations) {

        // The set removes repeated entities, so an entity with several relations in one document
        // counts once.
        Set<Entity> entities = new HashSet<>();
        for (DocumentEntityRelation rel : docEntityRelations) {
            entities.add(rel.getEntity());
        }

        List<Entity> entitiesList = new LinkedList<Entity>();
        entitiesList.addAll(entities);

        // Pairs each entity with every later one: 4 distinct entities give 4*3/2 = 6 edge updates;
        // 0 or 1 entities give none.
        if (entitiesList.size() > 1) {
            for (int i = 0; i < entitiesList.size() - 1; i++) {
                for (int j = i + 1; j < entitiesList.size(); j++) {
                    addEdge(entitiesList.get(i), entitiesList.get(j));
                }
            }
        }
    }

    private void addEdge(Entity entityA, Entity entityB) {
        graph.addVertex(entityA);
        graph.addVertex(entityB);

        EntityEntityEdge newEdge = new EntityEntityEdge(entityA, entityB);
        // A false return means an equal edge, in either direction, is already present; that edge
        // is fetched and its weight raised instead.
        boolean added = graph.addEdge(entityA, entityB, newEdge);
        if (!added) {
            // increase weight
            EntityEntityEdge existingEdge = graph.getEdge(entityA, entityB);
            existingEdge.increaseWeight();
        }
    }


    @Override
    protected EdgeFactory<Entity, EntityEntityEdge> getEdgeFactory() {
        log.error("getEdgeFactory not implemented");
        throw new NotImplementedException("getEdgeFactory not implemented");
    }

}
