/*
 * Bipartite graph whose vertices are entities and document-id strings, joined by
 * DocumentEntityEdge objects built from DocumentEntityRelation instances. Occurrence counts sum
 * edge weights; related-document and related-entity lookups read the edges of one vertex and are
 * memoised per key in two Guava loading caches, whose loaders call the private doGet methods.
 * getConnectingDocuments intersects two cached document sets. The set lookups and the total
 * occurrence count return empty or zero for null or unknown vertices.
 */
package it.jrc.osint.analysis.graph;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Sets;

import it.jrc.osint.analysis.relation.DocumentEntityRelation;
import it.jrc.osint.extract.entities.Entity;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.NotImplementedException;
import org.jgrapht.EdgeFactory;

/**
 * Document-Entity relationship graph
 *
 *
 */
public class DocumentEntityRelationshipGraph extends RelationshipGraph<Object, DocumentEntityEdge> {

    /**
     * Cache loader: on a miss for an entity, computes its document ids by walking that entity's
     * edges.
     */
    private class RelatedDocsLoader extends CacheLoader<Entity, Set<String>> {

        @Override
        public Set<String> load(Entity anEntity) throws Exception {
            return doGetRelatedDocumentIds(anEntity);
        }

    }

    /**
     * Same pattern keyed by document id, producing the entities on its edges.
     */
    private class RelatedEntitiesLoader extends CacheLoader<String, Set<Entity>> {

        @Override
        public Set<Entity> load(String docVertex) throws Exception {
            return doGetRelatedEntities(docVertex);
        }

    }



    private static final Logger log = LogManager.getLogger(DocumentEntityRelationshipGraph.class.getName());


    /**
     * Neither cache is bounded or cleared in this class, so a set loaded for a key is returned for
     * that key on later calls, including after addEdge.
     */
    private LoadingCache<Entity, Set<String>> relatedDocsCache = CacheBuilder.newBuilder().build(new RelatedDocsLoader());

    private LoadingCache<String, Set<Entity>> relatedEntityCache = CacheBuilder.newBuilder().build(new RelatedEntitiesLoader());

    public DocumentEntityRelationshipGraph() {
    }

    @Override
    public boolean contains(Object vertex) {
        return getVertices().contains(vertex);
    }

    public void addEdge(DocumentEntityRelation newRelation) {

        Entity entity = newRelation.getEntity();
        // Vertices are added on demand so the edge insert below always finds both endpoints.
        if (!graph.containsVertex(entity)) {
            graph.addVertex(entity);
        }

        String documentId = newRelation.getDocumentId();
        if (!graph.containsVertex(documentId)) {
            graph.addVertex(documentId);
        }

        DocumentEntityEdge dee = new DocumentEntityEdge(entity, documentId, newRelation);

        // The edge object is passed explicitly, so the edge factory, which throws in this class,
        // is not consulted; if an equal edge (same entity and document) is already present,
        // jgrapht rejects this one and the earlier weight is kept.
        graph.addEdge(dee.getEntityVertex(), dee.getDocumentVertex(), dee);
    }

    public int getEntityOccurrences(Entity entityVertex) {

        int result = 0;

        try {
            if (entityVertex == null) {
                return result;
            }

            if (!graph.containsVertex(entityVertex)) {
                return result;
            }

            Set<DocumentEntityEdge> edgeSet = graph.edgesOf(entityVertex);
            for (DocumentEntityEdge edge : edgeSet) {
                DocumentEntityEdge entityDocEdge = edge;
                // The total is the sum of edge weights over all documents, e.g. weights 3 and 2 on
                // two document edges give 5.
                result += entityDocEdge.getWeight();
            }
        }
        catch (Throwable t) {
            // Any Throwable is logged and the partial sum reached so far is returned.
            log.error("Failed to compute number of entity occurrences", t);
        }
        return result;
    }

    public int getEntityOccurrences(String documentVertex, Entity entityVertex) {

        // Returns the weight of the single edge between this document and entity, or 0 when there
        // is none.
        DocumentEntityEdge edge = graph.getEdge(documentVertex, entityVertex);
        if (edge != null) {
            DocumentEntityEdge docEntityEdge = edge;
            return docEntityEdge.getWeight();
        }

        return 0;
    }

    public Set<String> getRelatedDocumentIds(Entity entityVertex) {
        try {
            // Guava throws for a null key; the catch turns that, and any loader failure, into an
            // empty immutable set.
            return relatedDocsCache.get(entityVertex);
        }
        catch (Throwable t) {
            log.error("Failed to load related documents from cache", t);
            return Collections.emptySet();
        }
    }

    private Set<String> doGetRelatedDocumentIds(Entity entityVertex) {
        Set<String> result = new HashSet<String>();

        if (entityVertex == null) {
            return result;
        }
        if (!graph.containsVertex(entityVertex)) {
            return result;
        }

        Set<DocumentEntityEdge> edgeSet = graph.edgesOf(entityVertex);
        for (DocumentEntityEdge edge : edgeSet) {
            String relatedDocId = edge.getDocumentId();
            result.add(relatedDocId);
        }

        return result;
    }

    public Set<Entity> getRelatedEntities(String docVertex) {
        try {
            return relatedEntityCache.get(docVertex);
        }
        catch (Throwable t) {
            log.error("Failed to load related entities for document from cache", t);
            return Collections.emptySet();
        }
    }

    private Set<Entity> doGetRelatedEntities(String docVertex) {
        Set<Entity> result = new HashSet<Entity>();

        if (docVertex == null) {
            return result;
        }
        if (!graph.containsVertex(docVertex)) {
            return result;
        }

        Set<DocumentEntityEdge> edgeSet = graph.edgesOf(docVertex);
        for (DocumentEntityEdge edge : edgeSet) {
            Entity relatedEntity = edge.getEntity();
            result.add(relatedEntity);
        }

        return result;
    }

    public Set<DocumentEntityEdge> getEdges(String docVertex) {
        Set<DocumentEntityEdge> result = new HashSet<DocumentEntityEdge>();

        if (docVertex == null) {
            return result;
        }
        if (!graph.containsVertex(docVertex)) {
            return result;
        }

        // For a known vertex the result comes straight from the graph, so the fresh set above is
        // only returned in the null and unknown cases.
        return graph.edgesOf(docVertex);
    }

    @Override
    protected EdgeFactory<Object, DocumentEntityEdge> getEdgeFactory() {

        log.error("getEdgeFactory not implemented");
        throw new NotImplementedException("getEdgeFactory not implemented");
    }

    public Set<String> getConnectingDocuments(Entity entityA, Entity entityB) {

        Set<String> aDocs = getRelatedDocumentIds(entityA);
        Set<String> bDocs = getRelatedDocumentIds(entityB);

        // Intersects two cached sets and copies the view, e.g. docs {d1, d2} and {d2, d3} give
        // {d2}; the copy is immutable and detached from the caches.
        Sets.SetView<String> intersecDocs = Sets.intersection(aDocs, bDocs);

        return intersecDocs.immutableCopy();
    }

}
