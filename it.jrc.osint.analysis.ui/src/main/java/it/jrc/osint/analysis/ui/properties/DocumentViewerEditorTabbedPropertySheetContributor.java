/*
 * Supplies the id that a tabbed property sheet page uses to find its tabs for the document viewer
 * editor; the constructor is protected, so it is built from within this package.
 */
package it.jrc.osint.analysis.ui.properties;

import it.jrc.osint.analysis.ui.editors.DocumentViewerEditor;

import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;

public class DocumentViewerEditorTabbedPropertySheetContributor implements ITabbedPropertySheetPageContributor {

	private final String contributorId;

	
	protected DocumentViewerEditorTabbedPropertySheetContributor(DocumentViewerEditor editor) {
		// The id is a fixed string, the same for every editor instance passed in.
		contributorId = "it.jrc.osint.ui.editors.DocumentViewerEditor";
	}
	
	@Override
	public String getContributorId() {
		return contributorId;
	}

}
