/*
 * Links an entity to a document id, with the positions where the entity occurs and a weight.
 */
package it.jrc.osint.analysis.relation;

import it.jrc.osint.extract.entities.Entity;

import java.util.Set;

public interface DocumentEntityRelation {
	public String getDocumentId();
	public Entity getEntity();
	public Set<EntityTextPosition> getTextPositions();
	public void addTextPositions(Set<EntityTextPosition> positions);
	public int getWeight();
}
