package it.jrc.osint.analysis.ui.views;

import it.jrc.osint.extract.entities.Entity;

/**
 * Simple class used to represent a named-entity
 * stored as an annotation.
 *
 */
public class EntityTextAnnotation {

	/*
	 * Character position where the named-entity matching text starts
	 * (0 based).
	 */
	private int charPos;
	
	/**
	 * Length of the named-entity matching text (how many characters)
	 */
	private int length;
	
	/**
	 * The matching entity
	 */
	private Entity entity;
	
	
	/**
	 * charPos is a 0-based character offset and length a character count. charPos can be changed
	 * later because the model shifts it past the title.
	 */
	public EntityTextAnnotation(Entity entity, int charPos, int length) {
		this.charPos = charPos;
		this.length = length;
		this.entity = entity;
	}
	
	
	public int getCharPos() {
		return charPos;
	}
	
	
	public void setCharPos(int newCharPos) {
		this.charPos = newCharPos;
	}
	
	
	public int getLength() {
		return length;
	}
	
	
	public Entity getEntity() {
		return entity;
	}
	
	
	/**
	 * Needs a non-null entity.
	 */
	public String getType() {
		return entity.getType();
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Produces "(name:charPos,length)", e.g. "(Rome:12,4)".
		return new StringBuilder()
			.append("(")
			.append(this.getEntity().getName()).append(":")
			.append(this.charPos)
			.append(",").append(this.length)
			.append(")")
			.toString();
	}
	
}
