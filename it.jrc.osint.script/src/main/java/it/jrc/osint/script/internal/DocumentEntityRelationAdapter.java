/*
 * Holds a document, an entity and the positions of that entity in the document, as built by
 * DocumentAdapter.getDocumentEntityRelations.
 */
package it.jrc.osint.script.internal;

import it.jrc.osint.script.api.Document;
import it.jrc.osint.script.api.DocumentEntityRelation;
import it.jrc.osint.script.api.Entity;
import it.jrc.osint.script.api.TextPosition;

import java.util.List;

public class DocumentEntityRelationAdapter implements DocumentEntityRelation {
	
	private Document document;
	private Entity entity;
	private List<TextPosition> textPositions;

	public DocumentEntityRelationAdapter(Document doc, Entity entity, List<TextPosition> textPositions) {
		document = doc;
		this.entity = entity;
		// The list is stored as given, not copied, so any changes the caller makes to it show
		// through getTextPositions.
		this.textPositions = textPositions;
	}

	public Document getDocument() {
		return document;
	}

	public Entity getEntity() {
		return entity;
	}

	public List<TextPosition> getTextPositions() {
		return textPositions;
	}
	
    /**
     * Formats the document id and then the entity id; for example, ids A and B give "A, B".
     */
    public String toString() {
    	return String.format("%s, %s", getDocument().getId(), getEntity().getId());
    }

}
