/*
 * Event payload for analysis notifications, carrying the project id and a set of entity-entity
 * edges on top of SystemEvent.
 */
package it.jrc.osint.analysis;

import it.jrc.osint.ResourceId;
import it.jrc.osint.analysis.graph.EntityEntityEdge;
import it.jrc.osint.util.event.SystemEvent;

import java.util.Set;

public interface AnalysisServiceEvent extends SystemEvent {

	public ResourceId getProjectId();
	public Set<EntityEntityEdge> getEntityEntityEdges();
	
	
}
