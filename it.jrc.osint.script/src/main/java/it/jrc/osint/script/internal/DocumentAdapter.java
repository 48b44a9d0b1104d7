/*
 * Presents one resource of a case project as a script Document. Title, link, text and file
 * location are resolved through the project. Extracted entities and relations come from the
 * analysis plugin. Only the title is cached after the first lookup; the other getters query the
 * project again on each call, so they reflect later changes.
 */
package it.jrc.osint.script.internal;

import it.jrc.osint.ResourceId;
import it.jrc.osint.analysis.AnalysisDatamodel;
import it.jrc.osint.analysis.AnalysisService;
import it.jrc.osint.analysis.relation.EntityTextPosition;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.script.ScriptPlugin;
import it.jrc.osint.script.api.Document;
import it.jrc.osint.script.api.DocumentEntityRelation;
import it.jrc.osint.script.api.Entity;
import it.jrc.osint.script.api.TextPosition;
import it.jrc.osint.workspace.CaseProject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;

public class DocumentAdapter implements Document {
	
	private static final Logger log = LogManager.getLogger(DocumentAdapter.class.getName());
	
	/**
	 * Identifies the resource within cp, and its string form serves as the document id.
	 */
	private ResourceId resourceId;

	private String title;

	private CaseProject cp;

	public DocumentAdapter(ResourceId id, CaseProject aProject) {
		resourceId = id;
		cp = aProject;
	}

	public String toString() {
		return getTitle();
	}
	
	/**
	 * The title is cached on the first call. If the metadata gives a null title, the lookup runs
	 * again on the next call.
	 */
	public String getTitle() {
		if (title == null)
			this.title = cp.getMetaItem(resourceId).getTitle();
		return this.title;
	}

	public String getLink() {
		return cp.getMetaItem(resourceId).getLink();
	}

	public String getId() {
		return resourceId.toString();
	}

	/**
	 * Returns the file's local file-system location when the project has a file for this resource
	 * and that file exists; otherwise it returns an empty string.
	 */
	public String getFilePath() {
		IFile aFile = cp.getFile(resourceId);
		if (aFile != null && aFile.exists())
			return aFile.getLocation().toString();
		else
			return "";
	}

	public String getText() {
		return cp.getMetaItem(resourceId).getText();
	}

	public List<Entity> getRelatedEntities() {
		List<Entity> resultList = new LinkedList<Entity>(); 
		
		Set<it.jrc.osint.extract.entities.Entity> entities = getAnalysisDatamodel().getRelatedEntities(resourceId);
		for (it.jrc.osint.extract.entities.Entity anEntity : entities) {
			// Entities with id 0 are logged and skipped, so each returned EntityAdapter has a
			// non-zero id.
			if (0 == anEntity.getId()) {
				log.warn("getRelatedEntitiey: Entity with null id found, not returned");
				continue;
			}
			resultList.add( new EntityAdapter(anEntity, cp));
		}
		
		return resultList;
	}

	public List<DocumentEntityRelation> getDocumentEntityRelations() {
		
		List<DocumentEntityRelation> resultList = new ArrayList<DocumentEntityRelation>();
		
		// These relations come from the analysis service itself, not from the datamodel that
		// getRelatedEntities uses. Each one becomes an adapter that points back to this document,
		// with its positions copied into new TextPositionAdapters.
		Set<it.jrc.osint.analysis.relation.DocumentEntityRelation> relations = 
			getAnalysisService().getDocumentEntityRelations(resourceId);		
		for (it.jrc.osint.analysis.relation.DocumentEntityRelation r : relations) {
			
			DocumentEntityRelationAdapter rel =  new DocumentEntityRelationAdapter(
					this, new EntityAdapter(r.getEntity(), cp), 
					getTextPositionList(r.getTextPositions()));
			resultList.add(rel);
		}
		
		return 	resultList;
	}
	
	/**
	 * Copies the position and length of each entry into a new list, in the set's iteration order.
	 */
	private List<TextPosition> getTextPositionList( Set<EntityTextPosition> textPositions) {

		List<TextPosition> resultList = new ArrayList<TextPosition>();
		for (EntityTextPosition t : textPositions) {
			
			resultList.add(new TextPositionAdapter(t.getPos(), t.getLength()));
		}
		return resultList;
	}
	
	private AnalysisService getAnalysisService() {		
		return ScriptPlugin.getAnalysisService();
	}

	/**
	 * The datamodel is looked up by project id on every call, so each query sees the service's
	 * current datamodel.
	 */
	private AnalysisDatamodel getAnalysisDatamodel() {		
		return getAnalysisService().getAnalysisDatamodel(cp.getId(), false);
	}

}
