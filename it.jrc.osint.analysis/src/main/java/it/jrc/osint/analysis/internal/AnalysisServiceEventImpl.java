/*
 * Carries a project id and a set of entity-entity edges along with an event topic. The edge set
 * starts as an empty immutable set. The package-private setter stores the given set itself in
 * place of the current one.
 */
package it.jrc.osint.analysis.internal;

import it.jrc.osint.ResourceId;
import it.jrc.osint.analysis.AnalysisServiceEvent;
import it.jrc.osint.analysis.graph.EntityEntityEdge;
import it.jrc.osint.util.event.SystemEventImpl;

import java.util.Collections;
import java.util.Set;

/**
 * Internal implementation.
 */
public class AnalysisServiceEventImpl extends SystemEventImpl implements AnalysisServiceEvent {

	private ResourceId projectId;
	private Set<EntityEntityEdge> entityEntityEdges = Collections.emptySet();
	
	AnalysisServiceEventImpl(String topic, ResourceId projectId) {
		super(topic);
		this.projectId = projectId;
	}
	
	@Override
	public ResourceId getProjectId() {
		return projectId;
	}
	
	@Override
	public Set<EntityEntityEdge> getEntityEntityEdges() {
		return entityEntityEdges;
	}
	
	void setEntityEntityEdges(Set<EntityEntityEdge> edges) {
		entityEntityEdges = edges;
	}

}
