package it.jrc.osint.ui.wizard;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Import wizard with a single directory-selection page. init ignores the workbench and selection.
 */
public class ImportRSSWizard extends Wizard implements IImportWizard {

	public ImportRSSWizard() {
		super();
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		
	}

	@Override
	public void addPages() {
		addPage(new ImportRSSFileSelectionPage());
		
	}

	@Override
	public boolean performFinish() {
		// Returning true lets the dialog close without reading the chosen directory or importing
		// anything.
		return true;
	}
	
	@Override
	public void setContainer(IWizardContainer wizardContainer) {
		super.setContainer(wizardContainer);
	}	
}
