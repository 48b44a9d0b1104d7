/*
 * Script-facing view of an extracted entity, its type, and the documents and entities related to
 * it.
 */
package it.jrc.osint.script.api;

import java.util.List;

public interface Entity {
	
	String getId();	
	String getName();
	String toString();
	String getType();
	String getTypeName();
	List<Document> getRelatedDocuments();
	List<Entity> getRelatedEntities();
}
