/*
 * Graph of document ids whose factory-made edges are DocumentDocumentEdge instances; storage and
 * graph operations come from RelationshipGraph.
 */
package it.jrc.osint.analysis.graph;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import org.jgrapht.EdgeFactory;

/**
 * Document-Document relationship graph
 *
 *
 */
public class DocumentDocumentRelationshipGraph extends RelationshipGraph<String, GraphEdge<String>> {

	public static final Logger logger = LogManager.getLogger(DocumentDocumentRelationshipGraph.class.getName());
	
	
	public DocumentDocumentRelationshipGraph() {
	}

	@Override
	protected EdgeFactory<String, GraphEdge<String>> getEdgeFactory() {
		// Each created edge starts with no entities, so its weight is 0 until entities are added.
		EdgeFactory<String, GraphEdge<String>> f = new EdgeFactory<String, GraphEdge<String>>(){
			@Override
			public GraphEdge<String> createEdge(String vertex1, String vertex2) {
				return new DocumentDocumentEdge(vertex1, vertex2);
			}
		};
		return f;
	}


}
