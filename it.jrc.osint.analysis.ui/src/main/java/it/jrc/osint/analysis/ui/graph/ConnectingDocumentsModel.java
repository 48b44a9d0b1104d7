/*
 * Holds the two entities, the candidate document ids and the current selection. The selection
 * starts as an empty immutable set and is replaced wholesale by setSelectedDocuments. Sets are
 * stored and returned as given, so callers share them with the model.
 */
package it.jrc.osint.analysis.ui.graph;

import it.jrc.osint.ResourceId;
import it.jrc.osint.extract.entities.Entity;

import java.util.Collections;
import java.util.Set;

class ConnectingDocumentsModel {
	private Entity sourceEntity;
	private Entity destEntity;
	private Set<ResourceId> docIds;
	private Set<ResourceId> selectedDocIds = Collections.emptySet();
	
	ConnectingDocumentsModel( Entity sourceEntity, Entity destEntity, Set<ResourceId> docIds ) {
		this.sourceEntity = sourceEntity;
		this.destEntity = destEntity;
		this.docIds = docIds;
	}
	
	Set<ResourceId> getDocumentIds() {
		return docIds;
	}
	
	Entity getSourceEntity() {
		return sourceEntity;
	}
	
	Entity getDestEntity() {
		return destEntity;
	}
	
	void setSelectedDocuments( Set<ResourceId> selectedDocs ) {
		this.selectedDocIds = selectedDocs;
	}
	
	Set<ResourceId> getSelectedDocuments() {
		return selectedDocIds;
	}
}
