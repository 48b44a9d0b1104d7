/*
 * Holds the outcome of parsing one element: an entity, its text positions and a status. A new
 * instance starts with an OK status and an immutable empty position set. The entity and position
 * setters are package-private, so only classes in this package can fill them, while setStatus is
 * public.
 */
package it.jrc.osint.analysis.parser;

import it.jrc.osint.analysis.ElementParsingResult;
import it.jrc.osint.analysis.relation.EntityTextPosition;
import it.jrc.osint.extract.entities.Entity;
import it.jrc.osint.operations.OperationStatus;

import java.util.Collections;
import java.util.Set;

public class ElementParsingResultImpl implements ElementParsingResult {
	
	private Entity entity;
	/**
	 * Collections.emptySet() cannot be modified, so callers must not add to the set returned
	 * before setEntityTextPositions replaces it.
	 */
	private Set<EntityTextPosition> textPositions = Collections.emptySet();
	private OperationStatus status = OperationStatus.OK_STATUS;
	
	
	/**
	 * @see ElementParsingResult#getEntity()
	 */
	public Entity getEntity() {
		return entity;
	}

	/**
	 * @see ElementParsingResult#getTextPositions()
	 */
	public Set<EntityTextPosition> getTextPositions() {
		return textPositions;
	}

	/**
	 * @see ElementParsingResult#getStatus()
	 */
	public OperationStatus getStatus() {
		return status;
	}
	
	public void setStatus(OperationStatus newStatus) {
		status = newStatus;
	}

	void setEntity(Entity anEntity) {
		entity = anEntity;
	}
	
	void setEntityTextPositions(Set<EntityTextPosition> textPositions) {
		this.textPositions = textPositions;
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Output depends on the status: an OK status prints the entity's debug string and each
		// position, an error prints its condition, and a cancel prints only the tag. Any other
		// status leaves just "STATUS:".
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("STATUS:");
		if (status.isOK()) {
			strBuilder.append("OK;");
			strBuilder.append(getEntity() == null ? "null" : getEntity().toDebugString());
			strBuilder.append("TextPositions:");
			for (EntityTextPosition textPos : getTextPositions()) {
				strBuilder.append(textPos.toString());
				strBuilder.append(" ");
			}
		} else if (status.isError()) {
			strBuilder.append("ERROR;");
			strBuilder.append("condition=");
			strBuilder.append(status.getErrorCondition().toString());
		} else if (status.isCancel()) {
			strBuilder.append("CANCEL;");
		}
		return strBuilder.toString();
	}
	
}
