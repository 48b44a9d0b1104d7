/*
 * Presents an extracted entity of a case project to scripts. Type names are looked up through the
 * extraction service, and related documents and entities through the project's analysis datamodel.
 * Related items are wrapped in new adapters on each call, bound to the same project.
 */
package it.jrc.osint.script.internal;

import it.jrc.osint.ResourceId;
import it.jrc.osint.analysis.AnalysisDatamodel;
import it.jrc.osint.extract.ExtractionService;
import it.jrc.osint.extract.entities.EntityType;
import it.jrc.osint.script.ScriptPlugin;
import it.jrc.osint.script.api.Document;
import it.jrc.osint.script.api.Entity;
import it.jrc.osint.workspace.CaseProject;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class EntityAdapter implements Entity {

	private it.jrc.osint.extract.entities.Entity entity;
	private CaseProject cp;

	public EntityAdapter(it.jrc.osint.extract.entities.Entity anEntity, CaseProject aProject) {
		entity = anEntity;
		cp = aProject;
	}

	public String getName() {
		return entity.getName();
	}

	public String getId() {
		// The numeric id is turned into a string, so id 0 becomes "0"; DocumentAdapter skips
		// entities with that id.
		return Long.toString(entity.getId());
	}

	public String getType() {
		return entity.getType();
	}
	
	/**
	 * When the extraction service knows no type for the id, the raw type id is returned, so an
	 * unknown type shows as is rather than as null.
	 */
	public String getTypeName() {
		ExtractionService es = ScriptPlugin.getExtractionService();
		String typeId = entity.getType();
		EntityType type = es.getEntityType(typeId);
		if (type != null)
			return type.getName();
		else 
			return typeId;
	}
	
	public List<Document> getRelatedDocuments() {
		List<Document> resultList = new LinkedList<Document>();

        // Each related resource id becomes a DocumentAdapter on the same project, in the set's
        // iteration order.
        Set<ResourceId> relatedDocIds = getAnalysisDatamodel().getRelatedDocumentIds(entity); 
        for (ResourceId docId : relatedDocIds) {
        	resultList.add(new DocumentAdapter(docId, cp));
        }
		
		return resultList;
	}

	public List<Entity> getRelatedEntities() {
		List<Entity> resultList = new LinkedList<Entity>();		

		Set<it.jrc.osint.extract.entities.Entity> relatedEntities = 
			getAnalysisDatamodel().getRelatedEntities(entity);
		// Unlike DocumentAdapter.getRelatedEntities, this method does not filter out entities with
		// id 0.
		for (it.jrc.osint.extract.entities.Entity anEntity : relatedEntities) {
			resultList.add( new EntityAdapter(anEntity, cp));
		}
		
		return resultList;
	}
	
	public String toString() {
		return this.getName();
	}
	
	private AnalysisDatamodel getAnalysisDatamodel() {		
		return ScriptPlugin.getAnalysisService().getAnalysisDatamodel(cp.getId(), false);
	}


}
