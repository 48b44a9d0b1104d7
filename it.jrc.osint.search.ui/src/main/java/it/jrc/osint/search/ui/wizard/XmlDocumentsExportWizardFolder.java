/*
 * Exports documents as XML files through an Eclipse export wizard: the user picks a workspace
 * folder, prefilled from the workbench selection, and an output folder, and the search service's
 * exporter writes the XML. init must store the selection before addPages runs, because the first
 * page is seeded from it. performFinish checks that both pages hold values, then exports, and
 * closes the wizard only on an OK status.
 */
package it.jrc.osint.search.ui.wizard;

import it.jrc.osint.operations.OperationStatus;
import it.jrc.osint.search.SearchService;
import it.jrc.osint.search.ui.SearchUIPlugin;
import it.jrc.osint.util.ui.wizard.SelectFolderWizardPageController;
import it.jrc.osint.util.ui.wizard.SelectProjectFolderWizardPageController;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

public class XmlDocumentsExportWizardFolder extends Wizard implements IExportWizard {

    /**
     * Set by init. If it is null, the first page starts with no folder chosen.
     */
    private IStructuredSelection selection;

    private SelectProjectFolderWizardPageController selectProjectFolderController;

    private SelectFolderWizardPageController selectFolderController;

    @Override
    public void addPages() {
        super.addPages();
        selectProjectFolderController = new SelectProjectFolderWizardPageController();
        // Null is passed when the selection holds no folder, so the user must choose one.
        selectProjectFolderController.setFolder(getFolderFromSelection());
        selectProjectFolderController.setPageTitle("Folder to export");
        selectProjectFolderController
                .setPageDescription("Select folder containing documents to export.\nIMPORTANT: This folder must be under the 'Documents' folder.");
        selectProjectFolderController.setPageFolderInputLabel("Select folder");
        addPage(selectProjectFolderController.getView());

        selectFolderController = new SelectFolderWizardPageController();
        selectFolderController.setPageTitle("Export File Selection");
        selectFolderController.setPageDescription("Select the output folder where XML files will be generated");
        selectFolderController.setSaveDialog(true);
        addPage(selectFolderController.getView());
    }

    /**
     * Looks only at the first selected element. For example, a selected file or an empty selection
     * gives null.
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

        // validate selection
        if (selectFolderController.hasFilePath() && selectProjectFolderController.hasFolder()) {

            SearchService ss = SearchUIPlugin.getSearchService();

            // export
            OperationStatus result = ss.getExporter()
                    .exportDocumentsToXMLFolder(selectProjectFolderController.getFolder(),
                            selectFolderController.getFilePath());

            // Compared by identity with OK_STATUS. Any other status returns false, so the wizard
            // stays open.
            if (result == OperationStatus.OK_STATUS) {
                return true;
            }

            return false;

        } else {
            // Finish is refused when either page has no value yet.
            return false;
        }

    }
}
