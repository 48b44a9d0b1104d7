/*
 * Declares the analysis entry point: per-project datamodel access, the shared preferences,
 * entity-entity relationship computation from a project's entity set plus one new entity,
 * document-entity relation lookups by project or by document, and clearing of held datamodels.
 */
package it.jrc.osint.analysis;

import it.jrc.osint.ResourceId;
import it.jrc.osint.analysis.relation.DocumentEntityRelation;
import it.jrc.osint.extract.entities.Entity;

import java.util.Set;

public interface AnalysisService {
	
	public AnalysisDatamodel getAnalysisDatamodel(final ResourceId projectId, boolean doBuild);

	public AnalysisPreferences getPreferences();

	
	public void computeEntityEntityRelationships(ResourceId projectId, Set<Entity> projectEntities, Entity newEntity);
	public Set<DocumentEntityRelation> getAllDocumentEntityRelations(ResourceId projectId);
	public Set<DocumentEntityRelation> getDocumentEntityRelations(ResourceId documentId);

	public void clearDatamodels();
	
}
