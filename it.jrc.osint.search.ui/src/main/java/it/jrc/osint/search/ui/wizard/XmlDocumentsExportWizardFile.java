/*
 * Wizard that exports the documents of a chosen workspace folder to an XML file. init stores the
 * selection, and addPages uses it to preset the folder page before adding a save-file page.
 * performFinish calls the search service exporter's XML export. The wizard closes on an OK or a
 * cancelled result.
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

public class XmlDocumentsExportWizardFile extends Wizard implements
		IExportWizard {

	/**
	 * Kept by init for presetting the folder page in addPages; null when nothing was selected.
	 */
	private IStructuredSelection selection;
	private SelectFileWizardPageController selectFileController;
	private SelectProjectFolderWizardPageController selectFolderController;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	@Override
	public void addPages() {
		super.addPages();

		selectFolderController = new SelectProjectFolderWizardPageController();
		selectFolderController.setFolder(getFolderFromSelection());
		selectFolderController.setPageTitle("Folder to export");
		// The requirement that the folder lie under the 'Documents' folder is only stated on the
		// page; neither this page setup nor performFinish checks it.
		selectFolderController
				.setPageDescription("Select folder containing documents to export.\n" +
						"IMPORTANT: This folder must be under the 'Documents' folder.");
		selectFolderController.setPageFolderInputLabel("Select folder");
		addPage(selectFolderController.getView());

		selectFileController = new SelectFileWizardPageController();
		selectFileController.setPageTitle("Export File Selection");
		selectFileController
				.setPageDescription("Select the XML file to export to");
		selectFileController.setSaveDialog(true);

		addPage(selectFileController.getView());
	}

	/**
	 * Returns the first selected element when it is an IFolder, otherwise null, so the folder page
	 * starts empty.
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
		if (selectFileController.hasFilePath()
				&& selectFolderController.hasFolder()) {
			SearchService ss = SearchUIPlugin.getSearchService();
			OperationStatus result = ss.getExporter().exportDocumentsToXMLFile(selectFolderController.getFolder(), selectFileController.getFilePath());

			// CANCEL_STATUS closes the wizard just as OK_STATUS does, so a cancelled export does
			// not leave the dialog open. Any other status, or a missing path or folder, returns
			// false.
			if (result == OperationStatus.OK_STATUS || result == OperationStatus.CANCEL_STATUS)
				return true;
			else
				return false;
		} else
			return false;
	}
}
