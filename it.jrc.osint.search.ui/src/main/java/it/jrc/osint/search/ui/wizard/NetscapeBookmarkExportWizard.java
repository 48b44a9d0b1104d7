/*
 * Wizard that exports the bookmarks under a chosen workspace folder to a Netscape-style HTML
 * bookmark file. The workbench calls init first, which stores the selection. addPages then builds
 * a folder page, preset from that selection, followed by a save-file page. performFinish passes
 * both choices to the search service's exporter.
 */
package it.jrc.osint.search.ui.wizard;

import it.jrc.osint.operations.OperationStatus;
import it.jrc.osint.search.SearchService;
import it.jrc.osint.search.ui.SearchUIPlugin;
import it.jrc.osint.util.ui.wizard.SelectFileWizardPageController;
import it.jrc.osint.util.ui.wizard.SelectProjectFolderWizardPageController;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

public class NetscapeBookmarkExportWizard extends Wizard 
												implements IExportWizard {

	/**
	 * Stored by init and read only when addPages presets the folder page. It may be null if the
	 * wizard opens without a selection.
	 */
	private IStructuredSelection selection;
	private SelectFileWizardPageController selectFileController;
	private SelectProjectFolderWizardPageController selectFolderController;
		
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	@Override
	public void addPages() {
		super.addPages();
		
		selectFolderController = new SelectProjectFolderWizardPageController();
		selectFolderController.setFolder(getFolderFromSelection());
		selectFolderController.setPageTitle("Folder to export");
		selectFolderController.setPageDescription("Select folder containing bookmarks to export");
		selectFolderController.setPageFolderInputLabel("Select folder");
		addPage(selectFolderController.getView());
		
		selectFileController = new SelectFileWizardPageController();
		selectFileController.setPageTitle("Export File Selection");
		selectFileController.setPageDescription("Select the file to export to");
		selectFileController.setSaveDialog(true);
		
		addPage(selectFileController.getView());
	}

	
	/**
	 * Only a first element that is an IFolder counts. A selected file or project, or no selection,
	 * leaves the folder page empty for the user to fill.
	 */
	private IFolder getFolderFromSelection() {
		IFolder result = null;
		if (selection != null) {
			Object element = selection.getFirstElement();
			if (element instanceof IFolder) {
				return (IFolder) element;
			}
		}
		return result;
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;	
	}

	@Override
	public boolean performFinish() {
		// Returning false keeps the dialog open. That happens when either page lacks a value, or
		// when the exporter reports any status other than OK_STATUS; no message is shown here in
		// either case.
		if (selectFileController.hasFilePath() && 
				selectFolderController.hasFolder()) {
			SearchService ss = SearchUIPlugin.getSearchService();
			OperationStatus result = ss.getExporter().
					exportBookmarksToNetscapeHTML(selectFolderController.getFolder(),
					selectFileController.getFilePath());	
			if (result == OperationStatus.OK_STATUS) {
				return true;
			}
			return false;
		}
		return false;
	}
}
