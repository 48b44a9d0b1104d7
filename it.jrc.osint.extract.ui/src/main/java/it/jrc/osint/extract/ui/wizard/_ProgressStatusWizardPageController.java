/*
 * Drives a wizard page that starts the database import as soon as it is shown and marks the page
 * complete once the import service reports it has finished. When the page becomes visible,
 * onVisible builds a runnable from the wizard's chosen file path and submits it through the page.
 * The runnable's finished callback sets importFinished and asks the page to refresh the wizard
 * buttons from the UI thread.
 */
package it.jrc.osint.extract.ui.wizard;

import it.jrc.osint.console.OSINTConsolePlugin;
import it.jrc.osint.extract.ImportProgressListener;
import it.jrc.osint.extract.ui.ExtractUIPlugin;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.operations.OperationStatus;
import it.jrc.osint.util.ui.wizard.WizardPageController;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class _ProgressStatusWizardPageController extends WizardPageController {

	private static final Logger log = LogManager
			.getLogger(_ProgressStatusWizardPageController.class.getName());

	private class ImportDatabaseRunnable implements IRunnableWithProgress,
			ImportProgressListener {

		private String importPath;

		private IProgressMonitor monitor;

		private int reportedProgress = 0;

		public ImportDatabaseRunnable(String importPath) {
			this.importPath = importPath;
		}

		@Override
		public void run(IProgressMonitor monitor)
				throws InvocationTargetException, InterruptedException {

			this.monitor = monitor;

			try {
				this.monitor.beginTask("Importing data", 100);
				ExtractUIPlugin.getExtractionService().importDatabase(
						importPath, this);
			} finally {
				this.monitor.done();
			}
		}

		@Override
		public void statusMessage(String aMessage) {
			OSINTConsolePlugin.getConsole().info(aMessage);
		}

		@Override
		public void monitorProgress(Double completionPercentage) {
			if (monitor == null || completionPercentage == null) {
				return;
			}
			int worked = 1;
			try {
				double totalItemsWorked = 100 * completionPercentage;
				worked = new Double(totalItemsWorked).intValue()
						- reportedProgress;
				reportedProgress += worked;
			} catch (Throwable t) {
				t.printStackTrace();
			}
			monitor.worked(worked);
		}

		@Override
		public void finished(OperationStatus status) {
			// Read by isPageComplete on the page; the status itself is not kept, so an error still
			// completes the page.
			importFinished = true;
			// Called from the import callback, which can run off the UI thread, so the refresh
			// goes through the page's asyncExec.
			getView().updateButtons();
		}

	}

	private _ProgressStatusWizardPage view;

	private boolean importFinished;

	private NameVariantDatabaseImportWizard wizard;
	
	public _ProgressStatusWizardPageController(NameVariantDatabaseImportWizard wizard) {
		this.wizard = wizard;
	}

	@Override
	public _ProgressStatusWizardPage getView() {
		if (view == null) {
			view =  new _ProgressStatusWizardPage("Importing data", this);
		}
		return view;
	}
	
	boolean importFinished() {
		return importFinished;
	}

	/**
	 * Uses the view field directly, so getView must have created the page first; a new import is
	 * submitted each time the page is shown.
	 */
	void onVisible() {
		// get the information and submit the task
		view.submit(new ImportDatabaseRunnable(wizard.getFilePath()));
	}

}
