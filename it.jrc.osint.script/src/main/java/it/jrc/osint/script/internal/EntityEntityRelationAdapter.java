/*
 * Holds two entity adapters and the documents that link them.
 */
package it.jrc.osint.script.internal;

import it.jrc.osint.script.api.Document;
import it.jrc.osint.script.api.Entity;
import it.jrc.osint.script.api.EntityEntityRelation;

import java.util.ArrayList;
import java.util.List;

public class EntityEntityRelationAdapter implements EntityEntityRelation {
	
	private EntityAdapter entityA;
	private EntityAdapter entityB;
	private List<DocumentAdapter> documents;

	public EntityEntityRelationAdapter(EntityAdapter eA, EntityAdapter eB, List<DocumentAdapter> docList) {
		documents = new ArrayList<DocumentAdapter>();
		entityA = eA;
		entityB = eB;
		// The given list is kept by reference, so later changes made by its owner show up in
		// getDocuments.
		documents = docList;
	}

	public Entity getEntityA() {
		return entityA;
	}
	
	public Entity getEntityB() {
		return entityB;
	}
	
	/**
	 * Returns a fresh list widened to the Document type, so scripts can change it without touching
	 * the stored list.
	 */
	public List<Document> getDocuments() {
		List<Document> resultList = new ArrayList<Document>();
		resultList.addAll(documents);
		return resultList;
	}
	
    /**
     * Formats the two entity ids; for example, ids 3 and 9 give "3, 9".
     */
    public String toString() {
    	return String.format("%s, %s", getEntityA().getId(), getEntityB().getId());
    }

}
