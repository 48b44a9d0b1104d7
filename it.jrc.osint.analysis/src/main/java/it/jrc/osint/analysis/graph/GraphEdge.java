/*
 * Common edge contract: both endpoints, the opposite endpoint of a given one, and an integer
 * weight.
 */
package it.jrc.osint.analysis.graph;

public interface GraphEdge<V> {
	
	public V[] getVertices();
	
	public V getOtherVertex(V vertex);
	
	public int getWeight();

}
