/*
 * Declares a project-scoped set of entities plus add and remove operations for
 * EntityContainerChangeListener callbacks.
 */
package it.jrc.osint.analysis;

import it.jrc.osint.ResourceId;
import it.jrc.osint.extract.entities.Entity;

import java.util.Set;

public interface EntityContainer {
	
	public ResourceId getProjectId();
	public Set<Entity> getEntities();
	
	public void addChangeListener(EntityContainerChangeListener listener);
	public void removeChangeListener(EntityContainerChangeListener listener);
	
}
