/*
 * Offers a one-page import wizard. On Finish it runs the extraction service's backup import as a
 * forked, cancelable container operation with a 100-unit progress bar. The inner runnable is also
 * the service's progress listener: it sends messages to the console, turns completion fractions
 * into monitor steps and keeps the final status. performFinish reads that status after run returns
 * to decide whether the wizard closes.
 */
package it.jrc.osint.extract.ui.wizard;

import it.jrc.osint.console.OSINTConsolePlugin;
import it.jrc.osint.extract.ImportProgressListener;
import it.jrc.osint.extract.ui.ExtractUIPlugin;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.operations.OperationStatus;
import it.jrc.osint.util.ui.wizard.SelectFileWizardPageController;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

public class NameVariantDatabaseBackupImportWizard extends Wizard implements IImportWizard {

	private static final Logger log = LogManager
			.getLogger(NameVariantDatabaseBackupImportWizard.class.getName());

	private class ImportDatabaseRunnable implements IRunnableWithProgress,
			ImportProgressListener {

		private String importPath;

		private IProgressMonitor monitor;

		/**
		 * Units already given to the monitor out of 100; each update reports only the difference
		 * from this total.
		 */
		private int reportedProgress = 0;

		/**
		 * Set through finished and read by performFinish after the container's run returns; it
		 * stays null if finished is never called.
		 */
		private OperationStatus status;

		public ImportDatabaseRunnable(String importPath) {
			this.importPath = importPath;
		}

		@Override
		public void run(IProgressMonitor monitor)
				throws InvocationTargetException, InterruptedException {

			this.monitor = monitor;

			try {
				this.monitor.beginTask("Importing data", 100);
				ExtractUIPlugin.getExtractionService().importDatabaseBackup(
						importPath, this);
			} finally {
				this.monitor.done();
			}
		}

		@Override
		public void statusMessage(String aMessage) {
			if (aMessage != null) {
				OSINTConsolePlugin.getConsole().info(aMessage);
			}
		}

		@Override
		public void monitorProgress(Double completionPercentage) {
			// Updates that arrive before run has stored a monitor, or that carry no value, are
			// dropped.
			if (monitor == null || completionPercentage == null) {
				return;
			}
			int worked = 1;
			try {
				double totalItemsWorked = 100 * completionPercentage;
				// Example: with 30 already reported, 0.45 gives 45 - 30 = 15 new units and the
				// total becomes 45; the int cast truncates, so 0.457 also gives 45.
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
			this.status = status;
		}

	}

	private IStructuredSelection selection;

	private SelectFileWizardPageController selectFileController;

	public NameVariantDatabaseBackupImportWizard() {
	}

	@Override
	public void addPages() {
		super.addPages();

		selectFileController = new SelectFileWizardPageController();
		selectFileController.setPageTitle("Select file for import");
		selectFileController.setPageDescription("Select file to import database from");

		this.addPage(selectFileController.getView());
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selectionIn) {
		this.selection = selectionIn;
	}

	@Override
	public boolean performFinish() {
		if (selectFileController.hasFilePath()) {
			ImportDatabaseRunnable runnable = new ImportDatabaseRunnable(selectFileController.getFilePath());
			try {
				// Forked and cancelable; a failure is logged and reported, and the wizard stays open.
				getContainer().run(true, true, runnable);
			} catch (Throwable t) {
				log.error("Failed to execute runnable", t);
				// A cancel arrives as InterruptedException and is only logged. Control then falls
				// through to the status check, so the wizard closes unless an error status was
				// reported.
				if (!(t instanceof InterruptedException)) {
					MessageDialog.openError(getShell(), "Import failed",
							"The database backup could not be imported.");
					return false;
				}
			}
			// A normal return can still mean failure, which is signalled only through the status
			// passed to finished.
			if (runnable.status != null && runnable.status.isError()) {
				MessageDialog.openError(getShell(), "Import failed",
						"The database backup could not be imported.");
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean needsProgressMonitor() {
		return true;
	}

	String getFilePath() {
		return selectFileController.getFilePath();
	}

}
