/*
 * Script-facing view of a project document: its metadata, text, file path and the entities
 * extracted from it.
 */
package it.jrc.osint.script.api;

import java.util.List;

public interface Document {

	String getTitle();
	String getLink();
	String getId();	
	String getFilePath();
	String getText();
	
	List<Entity> getRelatedEntities();
	List<DocumentEntityRelation> getDocumentEntityRelations();
	String toString();
}
