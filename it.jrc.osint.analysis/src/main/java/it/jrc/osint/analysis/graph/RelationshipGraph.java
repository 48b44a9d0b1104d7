/*
 * Keeps an undirected relationship graph of vertices of type V and edges of type E in a
 * SimpleTableGraph and exposes add, remove, lookup and hop-count operations on it. Edges carry
 * their own two endpoints, so adding an edge also adds any missing endpoint. Subclasses fix the
 * vertex and edge types and supply an edge factory.
 */
package it.jrc.osint.analysis.graph;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jgrapht.EdgeFactory;
import org.jgrapht.Graph;
import org.jgrapht.GraphPath;
import org.jgrapht.UndirectedGraph;
import org.jgrapht.alg.KShortestPaths;

/**
 * The RelationshipGraph represents relationships, either between 
 * Entities or between an Entity and Document. 
 */
public abstract class RelationshipGraph<V, E extends GraphEdge<V>> {
	
	private static final Logger log = LogManager.getLogger(RelationshipGraph.class.getName());

	/**
	 * clear replaces this object, so sets or graphs obtained earlier through getGraph, getVertices
	 * or getEdges keep referring to the old graph.
	 */
	protected UndirectedGraph<V,E> graph = new SimpleTableGraph<V,E>();
	
	protected abstract EdgeFactory<V, E> getEdgeFactory();
	
	
    public void clear() {
    	graph = new SimpleTableGraph<V,E>();
	}
    
    public void addEdge(E edge) {
    	if (edge == null) {
    		return;
    	}
    	// Edges are compared with equals, so a duplicate edge is ignored. Both endpoints are added
    	// first because SimpleTableGraph.addEdge throws IllegalArgumentException for a vertex it
    	// does not hold.
    	if (graph.containsEdge(edge) == false) {
        	V v1 = edge.getVertices()[0];
        	V v2 = edge.getVertices()[1];
        	
        	if (graph.containsVertex(v1) == false) {
        		graph.addVertex(v1);
        	}
        	if (graph.containsVertex(v2) == false) {
        		graph.addVertex(v2);
        	}
        	graph.addEdge(v1, v2, edge);
    	}
    }
    
    public E getEdge(V sourceVertex, V destVertex) {
    	return graph.getEdge(sourceVertex, destVertex);
    }
    
    public void addVertex(V vertex) {
    	if (vertex == null) {
    		return;
    	}
    	if (graph.containsVertex(vertex) == false) {
    		graph.addVertex(vertex);
    	}
    }

    public void removeVertex(V vertex) {
    	if (vertex == null) {
    		return;
    	}
    	if (graph.containsVertex(vertex)) {
    		graph.removeVertex(vertex);
    	}
    }
    
    public Set<V> getRelatedVertices(V vertex) {
    	if (vertex == null) {
    		return Collections.emptySet();
    	}
    	Set<V> result = new HashSet<V>();
    	if (vertex != null) {
    		// edgesOf throws IllegalArgumentException when the vertex is not in the graph, so
    		// callers must add or check the vertex first.
    		Set<E> edgeSet = graph.edgesOf(vertex);
    		for (E edge : edgeSet) {
    			V relatedVertex = edge.getOtherVertex(vertex);
    			result.add(relatedVertex);
    		}
    		return result;
    	} else {
    		return result;
    	}
    }

	public boolean contains(V vertex) {
		return graph.containsVertex(vertex);
	}
	
	public Set<V> getVertices() {
		return graph.vertexSet();
	}
	
	public Set<E> getEdges() {
		return graph.edgeSet();
	}
	
	/**
	 * The result is a hop count, not a weight: 0 when start equals end, -1 when no path exists,
	 * otherwise the number of edges on the single path KShortestPaths returns. For example, A-B-C
	 * gives 2.
	 */
	public int calculateShortestPath(V start, V end) {
		if (start.equals(end)) {
			return 0;
		}
		KShortestPaths<V,E> ksp = new KShortestPaths<V,E>(graph, start, 1);
		List<GraphPath<V, E>> shortestPaths = ksp.getPaths(end);
		if (shortestPaths == null || shortestPaths.size() == 0) {
			return -1;
		}
		return shortestPaths.get(0).getEdgeList().size();
	}

	public Graph<V, E> getGraph() {
		return graph;
	}
	
	
}
