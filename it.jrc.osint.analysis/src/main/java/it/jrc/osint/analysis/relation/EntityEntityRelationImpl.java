/*
 * Records an ordered pair of entities and the document ids where they co-occur. Equality and the
 * hash use only the two entities, so (A,B) and (B,A) are different relations.
 */
package it.jrc.osint.analysis.relation;

import it.jrc.osint.ResourceId;
import it.jrc.osint.extract.entities.Entity;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class EntityEntityRelationImpl implements EntityEntityRelation {
	private Entity entityA;
	private Entity entityB;
	/**
	 * The set starts with the constructor's id. getDocumentIds returns this same set, so callers
	 * add further documents through it.
	 */
	private Set<ResourceId> documentIds =  new HashSet<ResourceId>();
	private int hashCode;

	public EntityEntityRelationImpl(Entity entityA, Entity entityB, ResourceId docId) {
		this.entityA = entityA;
		this.entityB = entityB;
		this.documentIds.add(docId);
		
		// The hash is built from the two entity ids in order and fixed at construction.
		hashCode = new HashCodeBuilder(5, 11)
					.append(this.entityA.getId())
					.append(this.entityB.getId())
					.hashCode();
	}
	
	public Entity getEntityA() {
		return entityA;
	}

	public Entity getEntityB() {
		return entityB;
	}

	
	public Set<ResourceId> getDocumentIds(){
		return this.documentIds;
	}
	
	public boolean equals(Object other) {
		if (other == null) return false;
		if (other == this) return true;
		if (!(other instanceof EntityEntityRelationImpl)) return false;
		
		EntityEntityRelationImpl otherRel = (EntityEntityRelationImpl) other;
		if (!this.entityA.equals(otherRel.entityA))
			return false;
		if (!this.entityB.equals(otherRel.entityB))
			return false;
		return true;
	}
	
	public int hashCode() {
		return hashCode;
	}
	
}
