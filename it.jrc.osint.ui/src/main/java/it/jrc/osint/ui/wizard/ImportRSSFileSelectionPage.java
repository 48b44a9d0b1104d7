/*
 * Wizard page where the user picks a directory to import from. A listener on the directory chooser
 * drives the page state. A valid directory is stored and completes the page, while an invalid one
 * shows an error and blocks it. The page starts incomplete, so the wizard cannot advance until a
 * valid directory has been chosen.
 */
package it.jrc.osint.ui.wizard;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.ui.components.DirectoryChooserComposite;
import it.jrc.osint.ui.components.FileChooserListener;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ImportRSSFileSelectionPage extends WizardPage {
	
	private static final Logger log = LogManager.getLogger(ImportRSSFileSelectionPage.class.getName());
	
	private DirectoryChooserComposite chooseDirComposite;
	private String importDirPath;
	
	private class DirectoryChooserListenerImpl implements FileChooserListener {

		@Override
		public void fileChosen(String filePath) {
			// Not used
		}

		@Override
		public void directoryChosen(String dirPath) {
			// Stored before the page is marked complete, so the path is available by the time the
			// wizard moves on.
			importDirPath = dirPath;
			setErrorMessage(null);
			setPageComplete(true);
		}

		@Override
		public void invalidDirectoryChosen(String dirPath) {
			setErrorMessage("Please choose an existing directory");
			setPageComplete(false);
		}
	}

	public ImportRSSFileSelectionPage() {
		super("ImportWorkspaceDirSelectionPage");
		
		setTitle("Select Old Installation Directory");
		setDescription("Locate the installation directory of OSIntSuite v1.2.4 to import user data then press 'Next'");
		setPageComplete(false);
	}

	@Override
	public void createControl(final Composite parent) {
		chooseDirComposite = new DirectoryChooserComposite(parent, SWT.NONE);
		chooseDirComposite.addListener(new DirectoryChooserListenerImpl());
		setControl(chooseDirComposite);
	}
	
	/**
	 * Returns null until a valid directory has been chosen.
	 */
	public String getImportDirPath() {
		return importDirPath;
	}

	/**
	 * Needs createControl to have run first, since the chooser is created there.
	 */
	protected void setDefaultFocus() {
		chooseDirComposite.setDefaultFocus();
	}
}
