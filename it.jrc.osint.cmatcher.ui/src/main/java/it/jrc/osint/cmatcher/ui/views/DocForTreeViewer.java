/*
 * Holds one tree row: a label, a resource id, a doctype and links to its parent and children, used
 * both for documents and for message lines.
 */
package it.jrc.osint.cmatcher.ui.views;

public class DocForTreeViewer {
	public String label;
	public String resourceId;
	public String doctype;
	public DocForTreeViewer parent = null;
	public DocForTreeViewer[] children = new DocForTreeViewer[0];

	public DocForTreeViewer(String doclabel, String resourceId, String type) {
		label = doclabel;
		this.resourceId = resourceId;
		doctype = type;
	}

	/**
	 * Builds a "project" row and points each child's parent back to it; the given array is stored
	 * as is.
	 */
	public DocForTreeViewer(String doclabel, String resourceId, DocForTreeViewer[] child) {
		this(doclabel, resourceId, "project");
		children = child;
		for (int i = 0; i < child.length; i++)
			child[i].parent = this;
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
	 * A row counts as a document exactly when it has no children.
	 */
	public boolean isDocument() {

		if (getChildren().length == 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return getLabel();
	}
}
