/*
 * Node of a two-level result tree. A leaf holds a label, resource id and document type. The array
 * constructor makes a node typed "project" and links each child's parent back to it.
 */
package it.jrc.osint.index.ui.views;

public class DocForTreeViewer {
	
	public String label;
	public String resourceId;
	public String doctype;
	public DocForTreeViewer parent=null;
	public DocForTreeViewer[] children = new DocForTreeViewer[0];

	public DocForTreeViewer(
			String doclabel,			
			String resourceId,
			String type){
		this.label=doclabel;
		this.resourceId=resourceId;
		this.doctype=type;
	}
	
	public DocForTreeViewer(
			String doclabel,
			String resourceId,
			DocForTreeViewer[] child){
		this(doclabel, resourceId, "project");
		this.children=child;
		for (int i=0; i< child.length; i++) {
			child[i].parent=this;
		}		
	}

	public String getLabel() {
		return label;
	}

	public String getResourceId() {
		return resourceId;
	}

	public String getDocType() {
		return doctype;
	}

	public DocForTreeViewer getParent() {
		return parent;
	}

	public DocForTreeViewer[] getChildren() {
		return children;
	}
	
	/**
	 * True whenever there are no children, so a project node built from an empty array also
	 * reports itself as a document.
	 */
	public boolean isDocument(){
		if (this.getChildren().length==0)
			return true;
		return false;
	}
	
	public String toString (){
		return getLabel ();
	}

}
