/*
 * Entry point that scripts use to query one case project: its entities, documents, bookmarks and
 * categories, lookups by id, name, name pattern or type, and the document-entity and entity-entity
 * relations.
 */
package it.jrc.osint.script.api;

import java.util.List;

public interface Project {
	
	String getName();
	String toString();
	List<Entity> getEntities();
	List<String> getActiveCategories();
	List<Document> getDocuments();

	List<Category> getDocumentsByCategory();
	List<Bookmark> getBookmarks();
	
	Entity getEntityById(String entityId);
	Entity getEntityByName(String entityName);
	List<Entity> getEntitiesByNamePattern(String entityNamePattern);
	List<Entity> getEntitiesByEntityType(String entityType);

	Document getDocumentById(String documentId);
	List<DocumentEntityRelation> getDocumentEntityRelations();
	List<EntityEntityRelation> getEntityEntityRelations();
}
