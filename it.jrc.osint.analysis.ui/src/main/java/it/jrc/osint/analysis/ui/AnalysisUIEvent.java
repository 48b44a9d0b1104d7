package it.jrc.osint.analysis.ui;

import it.jrc.osint.ResourceId;
import it.jrc.osint.extract.entities.Entity;
import it.jrc.osint.util.event.SystemEvent;

import java.util.Set;

/**
 * Event payload for analysis UI topics: selected entities with their project, or a single document
 * id.
 */
public interface AnalysisUIEvent extends SystemEvent {

	/**
	 * Returns the set of selected entities.
	 * @return
	 */
	public Set<Entity> getEntities();
	
	/**
	 * Returns the id of the project to which the entities belongs.
	 * 
	 * @return Project Id.
	 */
	public ResourceId getProjectId();

	/**
	 * Returns the document id.
	 * 
	 * @return Document Id.
	 */
	public abstract ResourceId getDocumentId();

}
