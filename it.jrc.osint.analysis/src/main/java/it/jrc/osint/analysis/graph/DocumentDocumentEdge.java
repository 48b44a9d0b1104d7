/*
 * Link between two document ids that collects the entities they share; its weight is the number of
 * entities collected.
 */
package it.jrc.osint.analysis.graph;

import it.jrc.osint.extract.entities.Entity;

import java.util.ArrayList;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class DocumentDocumentEdge implements GraphEdge<String> {
	
	private ArrayList<Entity> entVertices = null;

	private String docVertex1 = null;
	private String docVertex2 = null;
	
	private final int hashCode;
	
	
	public DocumentDocumentEdge(String vertex1, String vertex2){
		this.docVertex1 = vertex1;
		this.docVertex2 = vertex2;
		
		this.entVertices = new ArrayList<Entity>();
		
		// Hash uses only the two ids in the given order, matching equals below, so added entities
		// never change it.
		this.hashCode = new HashCodeBuilder(13, 37).append(vertex1).append(vertex2).hashCode();
	}
	
	public DocumentDocumentEdge(String vertex1, String vertex2, Entity entVertex){
		this(vertex1, vertex2);
		this.entVertices.add(entVertex);
	}

	@Override
	public String[] getVertices() {
		return new String[] {this.docVertex1, this.docVertex2 };
	}


	public void add(Entity ent){
		this.entVertices.add(ent);
	}

	@Override
	public String getOtherVertex(String vertex) {
		// Returns null for an id that is neither endpoint.
		if (this.docVertex1.equals(vertex)){
			return this.docVertex2;
		}
		else if (this.docVertex2.equals(vertex)){
			return this.docVertex1;
		}
		else return null;
	}

	@Override
	public int getWeight() {
		// Counts every add, duplicates included, since the list is an ArrayList: adding the same
		// entity twice to a fresh edge gives weight 2.
		return this.entVertices.size();
	}


	@Override
	public int hashCode() {
		return this.hashCode;
	}

	@Override
	public boolean equals(Object other) {
		if (other == null) return false;
		if (other == this) return true;
		if (other instanceof DocumentDocumentEdge){
			DocumentDocumentEdge otherEdge = (DocumentDocumentEdge)other;

			// Order matters here: an edge (a, b) does not equal (b, a).
			if (this.docVertex1.equals(otherEdge.docVertex1) && this.docVertex2.equals(otherEdge.docVertex2)) return true;

			return false;
		}
		else return false;
	}
}
