/*
 * Wizard that imports a Netscape-format HTML bookmark file into a chosen workspace folder. Unlike
 * the export wizards, the file page comes first, then the folder page, preset from the selection
 * that init stored. performFinish passes the file path and target folder to the search service's
 * importer and closes only when it returns OK_STATUS.
 */
package it.jrc.osint.search.ui.wizard;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.operations.OperationStatus;
import it.jrc.osint.search.SearchService;
import it.jrc.osint.search.ui.SearchUIPlugin;
import it.jrc.osint.util.ui.wizard.SelectFileWizardPageController;
import it.jrc.osint.util.ui.wizard.SelectProjectFolderWizardPageController;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

public class NetscapeBookmarkImportWizard extends Wizard 
													implements IImportWizard {

	private static final Logger log = 
		LogManager.getLogger(NetscapeBookmarkImportWizard.class.getName());
	
	/**
	 * Set by init before addPages runs, and used only to preset the target folder. It may be null.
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
		selectFileController = new SelectFileWizardPageController();
		selectFileController.setPageTitle("Select file for import");
		selectFileController.setPageDescription("Select Firefox or IE bookmarks file");
		
		addPage(selectFileController.getView());
		
		selectFolderController = new SelectProjectFolderWizardPageController();
		selectFolderController.setFolder(getFolderFromSelection());
		selectFolderController.setPageTitle("Folder to import");
		selectFolderController.setPageDescription("Select folder to store imported bookmarks");
		selectFolderController.setPageFolderInputLabel("Select folder");
		
		addPage(selectFolderController.getView());
	}


	/**
	 * Gives the first selected element if it is an IFolder; anything else yields null, and the
	 * user must pick the folder.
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
		// If either page is missing a value, or the importer returns a status other than
		// OK_STATUS, the method returns false and the wizard stays open. No error is shown to the
		// user here.
		if (selectFileController.hasFilePath() && 
				selectFolderController.hasFolder()) {
			SearchService ss = SearchUIPlugin.getSearchService();
			OperationStatus result = ss.getImporter().
					importBookmarksFromNetscapeHTML(
					selectFileController.getFilePath(), 
					selectFolderController.getFolder());
			if (result == OperationStatus.OK_STATUS) {
				return true;
			}
			return false;
		}
		return false;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#needsProgressMonitor()
	 */
	@Override
	public boolean needsProgressMonitor() {
		// With no progress monitor, the dialog shows no progress bar or cancel button while the
		// import runs inside performFinish.
		return false;
	}

}
