/*
 * Outcome of parsing one entity element: the entity, the set of its text positions, and an
 * OperationStatus.
 */
package it.jrc.osint.analysis;

import it.jrc.osint.analysis.relation.EntityTextPosition;
import it.jrc.osint.extract.entities.Entity;
import it.jrc.osint.operations.OperationStatus;

import java.util.Set;

public interface ElementParsingResult {

	public Entity getEntity();
	public Set<EntityTextPosition> getTextPositions();
	public OperationStatus getStatus();
	
}
