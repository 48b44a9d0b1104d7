/*
 * Creates a report template file and opens it. init() stores the workbench and selection, and it
 * must run before addPages(), which builds the single page from that selection. performFinish()
 * asks the page to create the file, selects and reveals it in the active window, and opens it in
 * TemplateEditor.
 */
package it.jrc.osint.report.ui.wizards;

import it.jrc.osint.report.ui.editors.TemplateEditor;
import it.jrc.osint.util.ui.DialogUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/**
 * New-file wizard for a report template (.ort): hosts NewReportWizardPage, then opens the new file
 * in the Report Template editor.
 */
public class NewReportWizard extends Wizard implements INewWizard {

	private IWorkbench workbench;
	private IStructuredSelection selection;
	private NewReportWizardPage page;

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
		this.selection = selection;
		setWindowTitle("New Report Template");
	}

	@Override
	public void addPages() {
		page = new NewReportWizardPage("newReportTemplatePage", selection);
		addPage(page);
	}

	@Override
	public boolean performFinish() {
		IFile file = page.createNewFile();
		// A null file means the page could not create it. Returning false keeps the wizard open.
		if (file == null)
			return false;
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		BasicNewResourceWizard.selectAndReveal(file, window);
		try {
			// Without an active window or page no editor is opened, yet the wizard still finishes
			// because the file already exists.
			if (window != null && window.getActivePage() != null)
				IDE.openEditor(window.getActivePage(), file, TemplateEditor.EDITOR_ID, true);
		} catch (PartInitException e) {
			// window is non-null here, since openEditor is reached only after the check above. The
			// failure is shown, but the file is kept and true is still returned.
			DialogUtil.openError(window.getShell(), "Failed to open Report Template", e.getMessage(), e);
		}
		return true;
	}
}
