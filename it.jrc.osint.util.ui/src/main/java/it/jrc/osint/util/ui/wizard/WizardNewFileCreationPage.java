package it.jrc.osint.util.ui.wizard;

import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * The workbench's new-file page (container and file name, optional extension, initial contents
 * from getInitialContents(), createNewFile()), under this package's name.
 */
public class WizardNewFileCreationPage extends org.eclipse.ui.dialogs.WizardNewFileCreationPage {

	/**
	 * @param pageName the page name
	 * @param selection the workbench selection; a selected container becomes the initial parent
	 */
	public WizardNewFileCreationPage(String pageName, IStructuredSelection selection) {
		super(pageName, selection);
	}

}
