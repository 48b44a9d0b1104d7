/*
 * Wizard that imports bookmarks from a tab-separated file into a chosen folder of a case project.
 * The file page comes first and the folder page second, preset from the selection stored by init.
 * Unlike the Netscape import, the importer here only returns parsed bookmarks. performFinish
 * writes each one as its own file into the folder, through the case project that owns it. Failures
 * are reported with an error dialog and keep the wizard open.
 */
package it.jrc.osint.search.ui.wizard;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.operations.OperationResult;
import it.jrc.osint.search.SearchService;
import it.jrc.osint.search.URLBookmark;
import it.jrc.osint.search.ui.SearchUIPlugin;
import it.jrc.osint.util.ui.wizard.SelectFileWizardPageController;
import it.jrc.osint.util.ui.wizard.SelectProjectFolderWizardPageController;
import it.jrc.osint.util.io.FileUtil;
import it.jrc.osint.workspace.CaseProject;
import it.jrc.osint.workspace.WorkspacePlugin;

import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

public class TSVBookmarkImportWizard extends Wizard 
													implements IImportWizard {

	private static final Logger log = 
		LogManager.getLogger(TSVBookmarkImportWizard.class.getName());
	
	/**
	 * Set by init before addPages and used only to preset the target folder; may be null.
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
	 * A first element that is not an IFolder gives null, leaving the folder page empty.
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
		// A missing file path or folder skips the import and goes to the else branch, which shows
		// an error and returns false.
		if (selectFileController.hasFilePath() && 
				selectFolderController.hasFolder()) {
			SearchService ss = SearchUIPlugin.getSearchService();
			OperationResult<List<URLBookmark>> result = 
				ss.getImporter().importBookmarksFromTSVFile(
						selectFileController.getFilePath());	
			if (result.isOk()) {
				// Save imported bookmarks in selected folder				
				List<URLBookmark> importedBookmarks = result.getResult();
				// A null or empty list writes nothing, yet the method still falls through to
				// return true and closes the wizard.
				if (importedBookmarks != null && !importedBookmarks.isEmpty()) {
					
					IFolder importFolder = selectFolderController.getFolder();
					// The case project is looked up by the name of the selected folder's project.
					String importProjectName = importFolder.getProject().getName();
					CaseProject importProject = WorkspacePlugin.getWorkspaceService()
								.getCaseProjectByName(importProjectName);
					
					for (URLBookmark bookmark : importedBookmarks) {
						// The name is derived from the bookmark URL, ".obm" is appended, and the
						// whole string is made a valid filename. Two bookmarks whose URLs produce
						// the same name target the same file.
						String fileName = FileUtil.createValidFilename(FileUtil.createFilenameFromURL(bookmark.getURL()) + ".obm");
						// Each bookmark is serialized by the search service, and the case project
						// adds it as a file in the selected folder.
						importProject.addFile(importFolder.getFile(fileName), ss.saveBookmark(bookmark), true, null);
					}
				}
			} else {
				// Error dialogs are shown on this wizard's shell; returning false keeps the wizard
				// open so the user can change the file.
				MessageDialog.openError(getShell(), "Import failed",
						"Could not import bookmarks from the selected file.");
				return false;
			}
			
		} else {
			MessageDialog.openError(getShell(), "Import failed",
					"Select a file and a folder for import.");
			return false;
		}
		return true;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#needsProgressMonitor()
	 */
	@Override
	public boolean needsProgressMonitor() {
		// No progress monitor, so the dialog shows no progress bar or cancel button while parsing
		// and writing run inside performFinish.
		return false;
	}

}
