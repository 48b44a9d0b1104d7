/*
 * Implements the document-entity link with a position set that can grow. Equality uses the entity
 * and the document id, while the hash comes from the entity's name and the document id. The hash
 * is computed once in the constructor.
 */
package it.jrc.osint.analysis.relation;

import com.google.common.collect.Sets;

import gnu.trove.set.hash.THashSet;

import it.jrc.osint.extract.entities.Entity;

import java.util.Set;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class DocumentEntityRelationImpl implements DocumentEntityRelation {
	/**
	 * This shared placeholder has an empty document id, and toString recognises it by identity.
	 */
	public static final DocumentEntityRelation NULL_RELATION = 
		new DocumentEntityRelationImpl(Entity.NULL_ENTITY, "", new THashSet<EntityTextPosition>());

	private Set<EntityTextPosition> textPositions = new THashSet<EntityTextPosition>();
	private Entity entity;
	private String resourceId;
	private final int hashCode;
	
	public DocumentEntityRelationImpl(Entity anEntity, String aResourceId, Set<EntityTextPosition> textPositions) {
		this.entity = anEntity;
		this.resourceId = aResourceId;
		this.textPositions = textPositions;
		// The entity and resource id must be non-null, or this line throws NullPointerException.
		// The hash is fixed here and does not follow later changes.
		hashCode = new HashCodeBuilder(7, 13).append(anEntity.getName()).append(aResourceId.toString()).hashCode();
	}
	
	/**
	 * @see it.jrc.osint.analysis.relation.DocumentEntityRelation#getEntity()
	 */
	public Entity getEntity() {
		return entity;
	}

	/**
	 * @see it.jrc.osint.analysis.relation.DocumentEntityRelation#getDocumentId()
	 */
	public String getDocumentId() {
		return resourceId;
	}

	/**
	 * @see it.jrc.osint.analysis.relation.DocumentEntityRelation#addTextPositions(java.util.Set)
	 */
	public void addTextPositions(Set<EntityTextPosition> positionSet) {
		// Sets.union returns an unmodifiable live view over both sets rather than a copy. Each
		// call wraps the previous view, so later changes to either source set still show through.
		textPositions = Sets.union(textPositions, positionSet);
	}

	/**
	 * @see it.jrc.osint.analysis.relation.DocumentEntityRelation#getWeight()
	 */
	public int getWeight() {
		// The weight is the number of distinct positions, so three occurrences give 3.
		return textPositions.size();
	}

	public Set<EntityTextPosition> getTextPositions() {
		return textPositions;
	}

	/** 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object other) {
		if (other == null) return false;
		if (other == this) return true;
		if (!(other instanceof DocumentEntityRelationImpl)) {return false;}
		
		DocumentEntityRelationImpl otherRelation = (DocumentEntityRelationImpl) other;
		if ((!this.entity.equals(otherRelation.entity)) || (!this.resourceId.equals(otherRelation.resourceId)) )  {
			return false;
		}
		return true;
	}
	
	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return hashCode;
	}
	
	public String toString() {
		if (this == NULL_RELATION) {return "NULL_RELATION";}
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("[eid:");
		strBuilder.append(entity.getId());
		strBuilder.append(", rid:");
		strBuilder.append(resourceId);
		strBuilder.append("]");
		return strBuilder.toString();
	}

}
