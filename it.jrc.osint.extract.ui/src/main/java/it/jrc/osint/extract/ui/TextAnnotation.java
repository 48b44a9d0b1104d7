/*
 * Holds one annotated span of text as a start character offset, a length and an entity type. Only
 * the start offset can change after construction, and toString renders the span as
 * (charPos,length,typeId).
 */
package it.jrc.osint.extract.ui;

import it.jrc.osint.extract.entities.EntityType;

public class TextAnnotation {

	private int charPos;
	private int length;
	
	private EntityType type;
	
	public TextAnnotation(int charPos, int length, EntityType type) {
		super();
		this.charPos = charPos;
		this.length = length;
		this.type = type;
	}

	public int getCharPos() {
		return charPos;
	}
	
	// Adjust the start char pos when dealing with titles
	public void setCharPos(int newCharPos) {
		// Changes this annotation in place, so any holder of it, or any map keyed on the old
		// offset, now sees the new value.
		charPos = newCharPos;
	}
	
	public int getLength() {
		return length;
	}

	public EntityType getType() {
		return type;
	}
	
	@Override
	public String toString() {
		return new StringBuilder("(").append(charPos).append(",").append(length).append(",")
			.append(type.getId()).append(")").toString();
	}
	
}
