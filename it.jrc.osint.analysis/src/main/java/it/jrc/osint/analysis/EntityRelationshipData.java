/*
 * Declares count queries over entities: occurrences overall or within one document, related
 * documents, and pairwise co-occurrences counted either as occurrences or as documents.
 */
package it.jrc.osint.analysis;

import it.jrc.osint.ResourceId;
import it.jrc.osint.extract.entities.Entity;

public interface EntityRelationshipData {
	
	public int getEntityOccurrenceCount(Entity entity);

	public int getEntityOccurrenceCount(Entity entity,   ResourceId docId);

	public int getRelatedDocsCount(Entity entity);

	public int getCooccurrenceCount(Entity entity1, Entity entity2);

	public int getCooccurrenceDocsCount(Entity entity1, Entity entity2);



}
