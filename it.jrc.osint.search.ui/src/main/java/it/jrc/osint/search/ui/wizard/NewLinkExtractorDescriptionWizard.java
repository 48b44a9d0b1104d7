package it.jrc.osint.search.ui.wizard;

import it.jrc.osint.search.ui.editor.LinkExtractionDescriptionEditor;
import it.jrc.osint.util.ui.DialogUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/**
 * This wizard is launched to create a new Link Extractor Description (.led file), which then
 * opens in the Link Extractor Description editor.
 */
public class NewLinkExtractorDescriptionWizard extends Wizard implements INewWizard {

	public static final String WIZARD_ID = "it.jrc.osint.ui.wizards.new.linkExtractorDescription";

	/**	The workbench */
	private IWorkbench workbench;

	/**	The selection */
	private IStructuredSelection selection;

	// The main wizard page
	private NewLinkExtractorDescriptionCreationPage mainPage;


	/**
	 *  Constructor for NewLinkExtractorDescriptionWizard.
	 */
	public NewLinkExtractorDescriptionWizard() {
		super();
	}

	/**
	 * Adding the page to the wizard.
	 */
	@Override
	public void addPages() {
		super.addPages();
		// getSelection() returns the value stored by init(), so init() must run before addPages().
		mainPage = new NewLinkExtractorDescriptionCreationPage("createLinkExtractorDescriptionPage", getSelection());
		addPage(mainPage);
	}

	/**
	 * This method is called when 'Finish' button is pressed in the wizard.
	 * It creates the link extractor description file, reveals it and opens it in its editor.
	 */
	public boolean performFinish() {

		IFile file = mainPage.createNewFile();
		// Returning false keeps the wizard open when the file could not be created.
		if( file ==null) return false;
		BasicNewResourceWizard.selectAndReveal(file, getWorkbench().getActiveWorkbenchWindow());

		IWorkbenchWindow workbenchWindow= getWorkbench().getActiveWorkbenchWindow();
		try {
			if (workbenchWindow != null) {
				IWorkbenchPage page= workbenchWindow.getActivePage();
				if (page != null) {
					IDE.openEditor(page, file, LinkExtractionDescriptionEditor.EDITOR_ID, true);
				}
			}
		} catch (PartInitException e) {
			// The method still returns true, because the file already exists.
			DialogUtil.openError(workbenchWindow.getShell(), "Failed to create Link Extractor Description", e.getMessage(), e);
		}

		return true;
	}

	/**
	 * Method getSelection.
	 * @return IStructuredSelection
	 */
	private IStructuredSelection getSelection() {
		return selection;
	}

	/**
	 * Stores the workbench and the current workbench selection.
	 * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection= selection;
		this.workbench= workbench;
	}

	/**
	 * Method getWorkbench.
	 * @return IWorkbench
	 */
	private IWorkbench getWorkbench() {
		return workbench;
	}
}
