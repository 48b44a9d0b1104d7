package it.jrc.osint.extract.ui.wizard;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class _ProgressStatusWizardPage extends WizardPage {

	private static final Logger log = LogManager
			.getLogger(_ProgressStatusWizardPage.class.getName());

	private _ProgressStatusWizardPageController controller;

	protected _ProgressStatusWizardPage(String pageName, _ProgressStatusWizardPageController controller) {
		super(pageName);
		this.controller = controller;
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		setControl(container);
		container.setLayout(new GridLayout(1, false));

		Label pleaseWaitLabel = new Label(container, SWT.NONE);
		pleaseWaitLabel.setText("Please wait for the operation to finish.");
		
		setTitle(controller.getPageTitle());
		setDescription(controller.getPageDescription());

	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		
		if (visible) {
			controller.onVisible();
		}
	}

	@Override
	public boolean isPageComplete() {
		return controller.importFinished();
	}

	/**
	 * Executes the runnable causing the progress dialog to appear. This will
	 * work only in the context of an Eclipse wizard
	 * 
	 * @param runnable the operation to run in the wizard container
	 */

	public void submit(IRunnableWithProgress runnable) {
		try {
			getContainer().run(true, true, runnable);
		} catch (Throwable t) {
			log.error("Failed to execute runnable", t);
		}
	}

	/**
	 * Signals that the buttons in the wizard dialog have to be updated, to
	 * overcome the limitation that normally we can explicitly call
	 * this.getContainer().updateButtons() only from within the UI thread
	 */

	public void updateButtons() {
		// The shell is read on the calling thread, so this page's control must already exist. Only
		// the container update is posted to the UI thread.
		Display dsp = this.getShell().getDisplay();
		dsp.asyncExec(new Runnable() {
			@Override
			public void run() {
				_ProgressStatusWizardPage.this
						.getWizard()
						.getContainer()
						.updateButtons();
			}
		});
	}
}
