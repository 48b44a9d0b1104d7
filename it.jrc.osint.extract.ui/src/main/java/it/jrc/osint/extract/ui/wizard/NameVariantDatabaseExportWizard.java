/*
 * Offers a one-page export wizard whose page uses a save dialog to choose the target file. On
 * Finish it calls the extraction service's database export directly on the calling thread, with no
 * progress monitor, and closes only on success.
 */
package it.jrc.osint.extract.ui.wizard;

import it.jrc.osint.extract.ExtractionService;
import it.jrc.osint.extract.ui.ExtractUIPlugin;
import it.jrc.osint.operations.OperationStatus;
import it.jrc.osint.util.ui.wizard.SelectFileWizardPageController;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

public class NameVariantDatabaseExportWizard extends Wizard implements
		IExportWizard {

	private IStructuredSelection selection;

	private SelectFileWizardPageController selectFileController;

	public NameVariantDatabaseExportWizard() {
	}

	@Override
	public void addPages() {
		super.addPages();

		selectFileController = new SelectFileWizardPageController();
		selectFileController.setSaveDialog(true);
		selectFileController.setPageTitle("Export File Selection");
		selectFileController.setPageDescription("Select the file to export to");

		this.addPage(selectFileController.getView());
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selectionIn) {
		this.selection = selectionIn;
	}

	@Override
	public boolean performFinish() {
		if (selectFileController.hasFilePath()) {
			ExtractionService es = ExtractUIPlugin
					.getExtractionService();
			OperationStatus result = es
					.exportDatabase(selectFileController.getFilePath());
			// Only the OK_STATUS instance itself closes the wizard; any other returned status, or
			// no chosen file, keeps it open.
			if (result == OperationStatus.OK_STATUS) {
				return true;
			}
			return false;
		} else {
			return false;
		}
	}
}
