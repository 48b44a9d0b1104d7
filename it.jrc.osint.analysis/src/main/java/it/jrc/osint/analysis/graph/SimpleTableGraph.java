package it.jrc.osint.analysis.graph;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jgrapht.EdgeFactory;
import org.jgrapht.UndirectedGraph;

/**
 * This JGraphT UndirectedGraph implementation is almost 1-1 equivalent
 * to JGraphT's DefaultUndirectedGraph. The main difference is that this class
 * is based on a simple com.google.common.collect.Table to store the
 * edge objects. The Table can be regarded as an adjacency matrix where
 * the rows and columns represent the vertices. The cells of the matrix hold
 * the corresponding edge object and are null if no relationship exists.
 */
public class SimpleTableGraph<V,E> implements UndirectedGraph<V, E> {
	
	private static final Logger log = LogManager.getLogger(SimpleTableGraph.class.getName());
	
	/**
	 * Each undirected edge is stored twice, under (v1, v2) and (v2, v1), so lookups work in either
	 * order. Both cells must always be written and removed together.
	 */
	private Table<V, V, E> table = HashBasedTable.create();
	
	/**
	 * Membership is decided by this set alone. The table only has rows for vertices that have at
	 * least one edge.
	 */
	private Set<V> vertexSet = new HashSet<V>();
	/**
	 * Records the orientation each edge was added with, which is needed for source/target queries
	 * and for clearing both mirrored cells. Edges are matched by equals and hashCode.
	 */
	private Map<E, EdgeEntry> edgeMap = new HashMap<E, EdgeEntry>();
	
	private EdgeFactory<V,E> edgeFactory;

	
	/**
	 * An internal class to keep track of the Source and Target vertices of
	 * graph edges.
	 */
	private class EdgeEntry {
        private V sourceVertex;
        private V targetVertex;
        
        EdgeEntry(V sourceVertex, V targetVertex) {
            this.sourceVertex = sourceVertex;
            this.targetVertex = targetVertex;
        }

        V getSourceVertex() {
            return sourceVertex;
        }

        V getTargetVertex() {
            return targetVertex;
        }
        
        @Override
        public String toString()
        {
            return sourceVertex.toString() + ":" + targetVertex.toString();
        }
        
	}
	
	/**
     * Constructs a new graph without an {@link EdgeFactory}. Edges must be
     * added with {@link #addEdge(Object, Object, Object)}.
     */
    public SimpleTableGraph()
    {
    }

    
    /**
     * Constructs a new graph. The new graph can be modified and
     * edges will be created by the specified {@link EdgeFactory}.
     *
     * @param edgeFactory the EdgeFactory used to make new edges
     */
    public SimpleTableGraph(EdgeFactory<V, E> edgeFactory)
    {
        this.edgeFactory = edgeFactory;
    }
	
	 /**
     * Creates a new edge in the graph, connecting <code>vertex1</code>
     * and <code>vertex2</code> and returns the newly created edge. If the
     * graph already contains an edge between the vertices, this method has
     * no effect and returns <code>null</code>.
     *
     * @param vertex1 the origin of the edge
     * @param vertex2 the destination of the edge
     *
     * @return the newly created edge object, or null if the edge cannot be created
     *
     * @throws NullPointerException if a vertex is <code>null</code>
     * @throws IllegalArgumentException if a vertex is not contained in the graph
     * @throws IllegalStateException if no EdgeFactory is set
     */
    public E addEdge(V vertex1, V vertex2)
    {
        // Returns null when an edge already joins the two vertices, in either order.
        if ((vertex1 == null) || (vertex2 == null)) {
            throw new NullPointerException("Vertex parameter is null");
        }
        if (containsVertex(vertex1) && containsVertex(vertex2)) {
	        if (edgeFactory != null) {
	            E existingEdge = getEdge(vertex1, vertex2);
	            if (existingEdge == null) {
	            	E newEdge = getEdgeFactory().createEdge(vertex1, vertex2);
	                if (addEdge(vertex1, vertex2, newEdge)) {
	                    return newEdge;
	                } else {
	                    return null;
	                }
	            } else {
	                return null;
	            }
	        } else {
	            throw new IllegalStateException("No EdgeFactory set");
	        }
        } else {
        	throw new IllegalArgumentException("Vertex parameter not contained in graph");	
        }
    }
	
	/**
	 * Add the specified edge, linking source and target vertices.  The source
	 * and target vertices, required for e to exist in the graph, must already
	 * exist in the graph.
	 *
	 * If you're trying to add an edge that already exists, this method simply
	 * returns false.
	 *
	 * @param vertex1 source vertex of the edge.
	 * @param vertex2 target vertex of the edge.
	 * @param edge edge to be added to graph.
	 *
	 * @return true if the edge did not already exist, otherwise false
	 *
	 */
	@Override
	public boolean addEdge(V vertex1, V vertex2, E edge) {
        if ((vertex1 == null) || (vertex2 == null)) {
            throw new NullPointerException("Vertex parameter is null");
        }
        if (containsVertex(vertex1) && containsVertex(vertex2)) {
        	// Because of the mirrored storage this check covers both orders. An existing edge in
        	// the cell is never replaced.
        	if (table.contains(vertex1, vertex2) || edgeMap.containsKey(edge)) {
        		return false;
        	}
        	// For a self-loop (vertex1 equal to vertex2) both puts hit the same cell, and edgeMap
        	// still holds one entry.
        	table.put(vertex1, vertex2, edge);
        	table.put(vertex2, vertex1, edge);
        	EdgeEntry edgeEntry = new EdgeEntry(vertex1, vertex2);
        	edgeMap.put(edge, edgeEntry);
        	return true;        	
        } else {
        	throw new IllegalArgumentException("Vertex parameter not existing");	
        }
	}

	/**
	 * Add the specified vertex to this graph's vertex set.  If the vertex is
	 * successfully added to this graph, this method returns true.  Otherwise
	 * (that is, if the vertex was already contained in this graph) this method
	 * leaves this graph unchanged and returns false.
	 *
	 * @param vertex vertex to add to this graph's vertex set.
	 *
	 * @return true if the specified vertex is successfully added to this
	 * graph, false otherwise
	 *
	 */
	@Override
	public boolean addVertex(V vertex) {
		return vertexSet.add(vertex);
	}

	/**
	 * Return <tt>true</tt> if this graph contains the specified edge.
	 * More formally, returns <tt>true</tt> if and only if this graph contains an
	 * edge <code>e</code> such that <code>e.equals(edge)</code>.
	 *
	 * @param edge edge whose presence in this graph is to be tested.
	 *
	 * @return <tt>true</tt> if this graph contains the specified edge.
	 *
	 */
	@Override
	public boolean containsEdge(E edge) {
		return edgeMap.containsKey(edge);
	}

	/**
	 * Return <tt>true</tt> if this graph contains an edge connecting
	 * the specified vertices.
	 *
	 * @param vertex1 source vertex of edge.
	 * @param vertex2 target vertex of edge
	 *
	 * @return <tt>true</tt> if this graph contains such an edge.
	 *
	 */
	@Override
	public boolean containsEdge(V vertex1, V vertex2) {
		// Order-independent: containsEdge(a, b) and containsEdge(b, a) give the same answer.
		return table.contains(vertex1, vertex2);
	}

	/**
	 * Returns <tt>true</tt> if this graph contains the specified vertex. More
	 * formally, returns <tt>true</tt> if and only if this graph contains a
	 * vertex <code>u</code> such that
	 * <code>u == null ? v == null : u.equals(v)</code>.
	 *
	 * @param vertex vertex whose presence in this graph is to be tested.
	 *
	 * @return <tt>true</tt> if this graph contains the specified vertex.
	 *
	 */
	@Override
	public boolean containsVertex(V vertex) {
		return vertexSet.contains(vertex);
	}

	/**
	 * Returns a set of all edges contained in this graph.  The set is backed by
	 * the graph, so changes to the graph are reflected in the set.  
	 * 
	 * <p>If the graph is modified while an iteration over the set is in
	 * progress, the results of the iteration are undefined. 
	 *
	 * @return a set of all edges contained in this graph.
	 *
	 */
	@Override
	public Set<E> edgeSet() {
		// This is a live key view of edgeMap, not a copy.
		return edgeMap.keySet();	
	}

	/**
	 * Returns a set of all edges contained in this graph that are
	 * touching the specified <code>vertex</code>.  If no such edges exist, this
	 * method returns an empty set.
	 *
	 * @param vertex the vertex for which a set of touching edges is to be
	 * returned.
	 *
	 * @return a set of all edges touching the specified vertex.
	 *
	 * @throws IllegalArgumentException if vertex is not found in the graph.
	 *
	 */
	@Override
	public Set<E> edgesOf(V vertex) {
        if (! containsVertex(vertex)) {
            throw new IllegalArgumentException("Vertex parameter not in graph");
        }
        if (vertex == null) {
            throw new NullPointerException("Vertex parameter is null");
        }
        // Every edge touching the vertex has a cell in its column thanks to the mirroring. The
        // values are copied so the result does not change with the graph.
        Map<V, E> columnMap = table.column(vertex);
        HashSet<E> edgeSet = new HashSet<E>();
        edgeSet.addAll(columnMap.values());
        return edgeSet;
	}
	
	

	/**
	 * Returns a set of all edges connecting <code>vertex1</code> to
	 * <code>vertex2</code>. As the graph does not permit multiple edges,
	 * the returned set will contain at most one edge. If no such edge
	 * exists, an empty set is returned.
	 *
	 * @param vertex1 source vertex of the edge.
	 * @param vertex2 target vertex of the edge.
	 *
	 * @return a set of edges connecting the specified vertices, or
	 * <code>null</code> if either vertex is not in the graph.
	 */
	public Set<E> getAllEdges(V vertex1, V vertex2) {
		// Returns null, not an empty set, when either vertex is missing.
		if (containsVertex(vertex1) && containsVertex(vertex2)) {
			Set<E> resultSet = new HashSet<E>();
			E edge = getEdge(vertex1, vertex2);
			if (edge != null) {
				resultSet.add(edge);
			}
			return resultSet;
		} else {
			return null;
		}
	}

	/**
	 * Get the edge connecting vertex1 to vertex2, if such an edge exists, and
	 * <tt>null</tt> otherwise. This returns the edge regardless of its direction.
	 *
	 * @param vertex1 first endpoint of the edge.
	 * @param vertex2 second end point of the edge.
	 *
	 * @return an edge connecting <code>vertex1</code> to <code>vertex2</code>,
	 * or <code>null</code>
	 */
	@Override
	public E getEdge(V vertex1, V vertex2) {
		// Null when the pair has no edge or either vertex is unknown.
		return table.get(vertex1, vertex2);
	}

	/**
	 * Get the edge factory associated with the graph. <i>The edge factory of a
	 * graph is specified at graph construction time and cannot be modified
	 * thereafter.</i>
	 *
	 * @return the edge factory of an graph.
	 *
	 */
	public EdgeFactory<V, E> getEdgeFactory() {
		return edgeFactory;
	}

	/**
	 * Returns the "source" vertex <code>v</code> of the specified edge
	 * <code>e</code>.  In undirected graphs, sourceVertex returns the first
	 * vertex in the ordered pair.  This method is intended to be used with the
	 * {@link #getEdgeTarget} method.
	 *
	 * @param edge the edge to return the source of
	 *
	 * @return the source of the specified edge, or <code>null</code> if the
	 * edge is not in the graph
	 *
	 */
	public V getEdgeSource(E edge) {
		// Source and target are the vertices in the order they were passed to addEdge. After
		// addEdge(a, b, e), getEdgeSource(e) is a, even though getEdge(b, a) also finds e.
		if (containsEdge(edge)) {
			EdgeEntry ee = edgeMap.get(edge);
			return ee.getSourceVertex();
		} else {
			return null;
		}
	}

	/**
	 * Returns the "target" vertex <code>v</code> of the specified edge
	 * <code>e</code>.  In undirected graphs, getEdgeTarget returns the second
	 * vertex in the ordered pair.  This method is intended to be used with the
	 * {@link #getEdgeSource} method.
	 *
	 * @param edge the edge to return the target of
	 *
	 * @return the target of the specified edge, or <code>null</code> if the
	 * edge is not in the graph
	 *
	 */
	public V getEdgeTarget(E edge) {
		if (containsEdge(edge)) {
			EdgeEntry ee = edgeMap.get(edge);
			return ee.getTargetVertex();
		} else {
			return null;
		}
	}

	/**
	 * Returns a weight for the specified edge. The algorithms in
	 * org.jgrapht.alg package that take edge weights into account will call
	 * this method to determine the weight of an edge.
	 *
	 * @param e the edge to return the weight of
	 *
	 * @return The edge weight. In this implementation the default value of 1.0 is returned.
	 *
	 */
	public double getEdgeWeight(E e) {
		// Every edge weighs 1.0, so weighted path algorithms measure hop counts. For example, a
		// three-edge path has weight 3.0.
		return 1.0;
	}

	/**
	 * Removes all the edges in this graph that are also contained in the
	 * specified edge collection. After this call returns, this graph will
	 * contain no edges in common with the specified edges.
	 *
	 * @param edges edges to be removed from this graph.
	 *
	 * @return <code>true</code> if this graph changed as a result of this call
	 *
	 */
	public boolean removeAllEdges(Collection<? extends E> edges) {
		boolean graphChanged = false;
		for (E edge : edges) {
			if (containsEdge(edge)) {
				EdgeEntry ee = edgeMap.get(edge);
				if (ee != null) {
					// Both mirrored cells are removed before the edge entry is dropped, keeping
					// the table and edgeMap in step.
					table.remove(ee.getSourceVertex(), ee.getTargetVertex());
					table.remove(ee.getTargetVertex(), ee.getSourceVertex());
					edgeMap.remove(edge);
					graphChanged = true;
				}
			}	
		}
		return graphChanged;
	}

	/**
	 * Removes all the edges connecting the specified <code>vertex1</code>
	 * and <code>vertex2</code>.
	 * 
	 * @param vertex1 source vertex of the edge.
	 * @param vertex2 target vertex of the edge.
	 *
	 * @return the set of edges removed from this graph, or <code>null</code>
	 * if either vertex is not in the graph
	 *
	 */
	public Set<E> removeAllEdges(V vertex1, V vertex2) {
		if (containsVertex(vertex1) && containsVertex(vertex2)) {
			Set<E> resultSet = new HashSet<E>();
			E edge = table.get(vertex1, vertex2);
			if (edge != null) {
				table.remove(vertex1, vertex2);
				table.remove(vertex2, vertex1);
				edgeMap.remove(edge);
				resultSet.add(edge);
			}
			return resultSet;
		} else {
			return null;
		}
	}

	/**
	 * Removes all the vertices in this graph that are also contained in the
	 * specified vertex collection. After this call returns, this graph will
	 * contain no vertices in common with the specified vertices.
	 *
	 * @param vertices vertices to be removed from this graph.
	 *
	 * @return <code>true</code> if this graph changed as a result of this call
	 *
	 */
	public boolean removeAllVertices(Collection<? extends V> vertices) {
		boolean graphChanged = false;
		for (V vertex : vertices) {
			if (vertexSet.contains(vertex)) {
				vertexSet.remove(vertex);
				if (table.containsRow(vertex)) {
					// The row values must be read before the row is cleared. Removing them from
					// edgeMap keeps edgeSet and containsEdge in line with the table.
					edgeMap.keySet().removeAll(table.row(vertex).values());
					table.row(vertex).clear();
				}
				if (table.containsColumn(vertex)) {
					// Clears the mirrored (other, vertex) cells that sit in the neighbours' rows,
					// so their degree drops as well.
					table.column(vertex).clear();
				}
				graphChanged = true;
			}		
		}
		return graphChanged;
	}

	/**
	 * Removes the specified edge from the graph if the edge is present.
	 * This method has no effect if the edge is not present.
	 * 
	 * @param edge edge to be removed from this graph, if present.
	 *
	 * @return <code>true</code> if and only if the graph contained the
	 * specified edge.
	 *
	 */
	public boolean removeEdge(E edge) {
		boolean graphChanged = false;
		if (containsEdge(edge)) {
			// The entry cannot be null here because containsEdge was checked just above.
			EdgeEntry ee = edgeMap.remove(edge);
			table.remove(ee.getSourceVertex(), ee.getTargetVertex());
			table.remove(ee.getTargetVertex(), ee.getSourceVertex());
			graphChanged = true;
		}
		return graphChanged;
	}

	/**
	 * Removes the edge connecting vertex1 to vertex2, if such an edge exists
	 * and returns the removed edge. Returns <code>null</code> otherwise. 
	 * The edge is always removed regardless of its direction, that is 
	 * removeEdge(v, u) successfully removes the edge (u, v).
	 *
	 * @param vertex1 first endpoint of the edge
	 * @param vertex2 second endpoint of the edge
	 *
	 * @return the removed edge if an edge was removed as a result of this call
	 * or <code>null</code> otherwise
	 *
	 */
	public E removeEdge(V vertex1, V vertex2) {
		E removedEdge = null;
		// Works in either order, since the table is mirrored.
		if (containsEdge(vertex1, vertex2)) {
			removedEdge = getEdge(vertex1, vertex2);
			EdgeEntry ee = edgeMap.remove(removedEdge);
			table.remove(ee.getSourceVertex(), ee.getTargetVertex());
			table.remove(ee.getTargetVertex(), ee.getSourceVertex());
		}
		return removedEdge;
	}

	/**
	 * Remove a vertex from the graph. Remove the specified vertex from the graph
	 * if the vertex is present in the graph.  More formally, removes the vertex
	 * <code>v</code> such that <code>v.equals(vertex)</code>.  If no such vertex
	 * exists, this method does nothing.
	 * 
	 * @param vertex vertex to remove from the graph.
	 *
	 * @return <tt>true</tt> if the specified vertex was present in this graph;
	 * otherwise, 
	 * <tt>false</tt>.
	 *
	 */
	@Override
	public boolean removeVertex(V vertex) {
		if (containsVertex(vertex)) {
			vertexSet.remove(vertex);
			if (table.containsRow(vertex)) {
				// Row values are read before the row is cleared, for the same reason as in
				// removeAllVertices.
				edgeMap.keySet().removeAll(table.row(vertex).values());
				table.row(vertex).clear();
			}
			// Removes the mirror cells in the neighbours' rows.
			if (table.containsColumn(vertex)) {
				table.column(vertex).clear();
			}	
			return true;
		}
		return false;
	}

	/**
	 * Returns a set of all vertices in the graph. The set is backed by
	 * internal private structures, so changes to the graph are reflected in
	 * the set. If the graph is modified while an iteration over the set is in
	 * progress, the results of the iteration are undefined.
	 *     
	 * @return a set view of the vertices in this graph.
	 *
	 */
	@Override
	public Set<V> vertexSet() {
		return vertexSet;
	}

	/**
	 * Counts neighbours through the row size. An unknown vertex, or one with no edges, gives 0,
	 * and a self-loop counts once.
	 */
	public int degreeOf(V vertex) {
		return table.row(vertex).size();
	}
	
}
