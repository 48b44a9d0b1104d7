package it.jrc.osint.analysis.ui.editors;

import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.ResourceId;
import it.jrc.osint.analysis.ui.AnalysisUIPlugin;
import it.jrc.osint.metadata.RepositoryMetaData;
import it.jrc.osint.workspace.CaseProject;
import it.jrc.osint.workspace.WorkspacePlugin;
import it.jrc.osint.workspace.WorkspaceService;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.eclipse.core.resources.IFile;

/**
 * Model behind the document viewer editor. It holds either a source URL or a resource id, and
 * notifies listeners when the id or the URL is replaced.
 */
public class DocumentViewerEditorModel {

	public final static String PROP_CHANGED = "changed";
	
	private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport( this );
	
	private ResourceId resourceId;
	private String sourceURL;
	
	public DocumentViewerEditorModel( String sourceURL){
		this.sourceURL = sourceURL;
	}
	
	public DocumentViewerEditorModel( ResourceId docId ) {
		this.resourceId = docId;
	}
	
	public ResourceId getResourceId() {
		return resourceId;
	}
	
	/**
	 * Returns null for a null id or ResourceId.NULL_ID. Otherwise the meta item is looked up in
	 * the case project that owns the document.
	 */
	public DocumentMetaItem loadDocumentMetaItem( ResourceId docId ) {		
		if( docId == null || ResourceId.NULL_ID.equals( docId ))
			return null;
		
		WorkspaceService ws = AnalysisUIPlugin.getWorkspaceService();
        CaseProject cp = ws.getCaseProjectByDocumentId( docId );
        return cp.getMetaItem( docId );
	}
	
	public void addPropertyChangeListener( PropertyChangeListener listener ){
		propertyChangeSupport.addPropertyChangeListener( listener );
	}
	
	public void removePropertyChangedListener( PropertyChangeListener listener ) {
		propertyChangeSupport.removePropertyChangeListener( listener );
	}
	
	public void setResourceId( ResourceId resourceId ) {
		this.resourceId = resourceId;
		// The old and new values are fixed and distinct, so every call fires, even when the same
		// id is set again.
		propertyChangeSupport.firePropertyChange( PROP_CHANGED, false, true );
	}
	
	/**
	 * Makes the model a source URL one: the resource id is cleared, and listeners are notified.
	 */
	public void setSourceURL( String sourceURL ) {
		this.sourceURL = sourceURL;
		setResourceId( null );
	}
	
	/**
	 * Resolution order: the link stored in the meta item; if that link is null or empty, the file
	 * location URI in its case project. With no document or no meta item, it returns the URL given
	 * at construction or by setSourceURL, which is null when the model was built from an id.
	 */
	public String getSourceURL() {
		if( hasDocument() ) {
			DocumentMetaItem metaItem = loadDocumentMetaItem( resourceId );
			if( metaItem == null ) {
				return sourceURL;
			}
			
			if( metaItem.getLink() == null || "".equals( metaItem.getLink() ) ){
				WorkspaceService wks = WorkspacePlugin.getWorkspaceService();
				CaseProject cp = wks.getCaseProjectByDocumentId( metaItem.getResourceId());
				IFile file = cp.getFile(resourceId);
		        return file.getLocationURI().toString();
			} else {
				return metaItem.getLink();
			}
		} else {
			return sourceURL;
		}
	}
	
	/**
	 * Only null counts as no document; NULL_ID passes, though its meta item then loads as null.
	 */
	public boolean hasDocument(){
		if( resourceId == null ) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * True only when a meta item exists and its content type id is the HTML one.
	 */
	public boolean hasHTMLSource() {
		if( hasDocument() ) {
			DocumentMetaItem metaItem = loadDocumentMetaItem(resourceId);
			if( metaItem == null ) {
				return false;
			}
			
			RepositoryMetaData rmd = new RepositoryMetaData( metaItem );
			return "it.jrc.osint.contenttype.HTML".equals( rmd.getContentTypeId() );
		}
		return false; 	
	}
}
