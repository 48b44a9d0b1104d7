/*
 * Holds the graph view's state for one project: an entity relationship graph and the focused
 * entity. NULL_MODEL is a shared placeholder used when no project is selected. clear replaces the
 * graph with a new empty one and drops the focus.
 */
package it.jrc.osint.analysis.ui.graph;

import it.jrc.osint.analysis.graph.EntityEntityRelationshipGraph;
import it.jrc.osint.extract.entities.Entity;

class GraphViewModel {
	
	private EntityEntityRelationshipGraph relationShipGraph = new EntityEntityRelationshipGraph();	
	private Entity focusedVertex;
	
	static GraphViewModel NULL_MODEL = new GraphViewModel();
	
	void remove(Entity entityVertex) {
		relationShipGraph.removeVertex(entityVertex);		
	}
	
	EntityEntityRelationshipGraph getRelationshipGraph() {
		return relationShipGraph;
	}

	void addEntity(Entity anEntity) {
		relationShipGraph.addVertex(anEntity);
	}

	void setFocusedVertex(Entity entityVertex) {
		this.focusedVertex = entityVertex;	
	}

	Entity getFocusedVertex() {
		return focusedVertex;
	}

	public void clear() {
		focusedVertex = null;
		relationShipGraph = new EntityEntityRelationshipGraph();
	}
}
