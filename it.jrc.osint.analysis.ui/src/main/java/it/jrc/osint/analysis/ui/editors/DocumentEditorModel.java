/*
 * Holds the document an editor shows, either as a workspace resource id or as a plain source URL,
 * and notifies listeners when the id changes. Viewers register through addPropertyChangeListener
 * and react to PROP_CHANGED by re-reading getResourceId or getSourceURL. Once an id is set, the
 * URL is derived from the document's metadata link, falling back to the location of the workspace
 * file.
 */
package it.jrc.osint.analysis.ui.editors;

import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.ResourceId;
import it.jrc.osint.analysis.ui.AnalysisUIPlugin;
import it.jrc.osint.workspace.CaseProject;
import it.jrc.osint.workspace.WorkspacePlugin;
import it.jrc.osint.workspace.WorkspaceService;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.eclipse.core.resources.IFile;

public class DocumentEditorModel {
	public static final String PROP_CHANGED = "changed";
	
	private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this); 
	
	private ResourceId resourceId;
	private String sourceURL;
	
	/**
	 * Leaves resourceId null, so hasDocument is false and getSourceURL returns this URL unchanged
	 * until setResourceId is called.
	 */
	public DocumentEditorModel(String sourceURL){
		this.sourceURL = sourceURL;
	}
	public DocumentEditorModel(ResourceId docId) {
		this.resourceId = docId;
	}
	
	public ResourceId getResourceId(){
		return resourceId;
	}
	
	/**
	 * Finds the case project that holds the id through the workspace service, then asks that
	 * project for the metadata; returns null when no id is set.
	 */
	public DocumentMetaItem getDocumentMetaItem() {
		if (hasDocument()){
		WorkspaceService ws = AnalysisUIPlugin.getWorkspaceService();
		CaseProject cp = ws.getCaseProjectByDocumentId(resourceId);
		
		return cp.getMetaItem(resourceId);
		} 
		return null;
		
	}
	
	public void addPropertyChangeListener(PropertyChangeListener l) {
		propertyChangeSupport.addPropertyChangeListener(l);
	}
	
	public void removePropertyChangedListener(PropertyChangeListener l){
		propertyChangeSupport.removePropertyChangeListener(l);
	}

	public void setResourceId(ResourceId docId) {
		this.resourceId = docId;
		// The old and new values differ (false, true), so PropertyChangeSupport fires on every
		// call, even when the same id is set again.
		propertyChangeSupport.firePropertyChange(PROP_CHANGED, false, true);
	}
	
	public String getSourceURL() {
		if (hasDocument()) {
		DocumentMetaItem metaItem = getDocumentMetaItem();
		String link = metaItem.getLink();
		// A null or empty link falls back to the location URI of the document's file in its case
		// project.
		if (link == null || "".equals(link)) {
			 WorkspaceService wks = WorkspacePlugin.getWorkspaceService();
			 CaseProject cp = wks.getCaseProjectByDocumentId(metaItem.getResourceId());
			 IFile file = cp.getFile(resourceId);
			 return file.getLocationURI().toString();
		} else {
			return link;
		}
		} else {
		return sourceURL;
	}
	}
	
	public boolean hasDocument() {
		if (resourceId == null){
			return false;
		}
		
		return true;
	}
	
}
