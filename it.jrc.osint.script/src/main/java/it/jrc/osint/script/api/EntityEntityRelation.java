/*
 * Pair of entities with the documents that connect them.
 */
package it.jrc.osint.script.api;

import java.util.List;

public interface EntityEntityRelation {
	
	Entity getEntityA();
	Entity getEntityB();
	List<Document> getDocuments();
	String toString();
}
