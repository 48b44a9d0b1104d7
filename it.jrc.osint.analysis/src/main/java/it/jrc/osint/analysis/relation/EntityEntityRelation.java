/*
 * Pairs two entities that appear together, along with the documents where they do.
 */
package it.jrc.osint.analysis.relation;

import it.jrc.osint.ResourceId;
import it.jrc.osint.extract.entities.Entity;

import java.util.Set;

public interface EntityEntityRelation {
	public Entity getEntityA();
	public Entity getEntityB();
	public Set<ResourceId> getDocumentIds();
}
