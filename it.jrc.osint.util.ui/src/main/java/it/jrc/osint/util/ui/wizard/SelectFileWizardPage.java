package it.jrc.osint.util.ui.wizard;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Page with a path field and a Browse button. The controller's file dialog fills the field and
 * sets whether the page is complete.
 * <p>
 * Completion is WizardPage's own flag, so setPageComplete works on this page too: a wizard can
 * mark an optional file page complete before any file is chosen.
 * </p>
 */
public class SelectFileWizardPage extends WizardPage {

	private Text filePathText;
	private SelectFileWizardPageController controller;

	SelectFileWizardPage(String pageName, SelectFileWizardPageController controller) {
		super(pageName);
		this.controller = controller;
		// Incomplete until a file is picked or the controller says otherwise.
		setPageComplete(false);
		// The page registers itself so the controller can update it.
		this.controller.setView(this);
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		setControl(container);
		container.setLayout(new GridLayout(2, false));

		Label lblSelectATarget = new Label(container, SWT.NONE);
		lblSelectATarget.setText(controller.getPageFileInputLabel());

		// An empty label fills the second grid column, so the text field starts on the next row.
		new Label(container, SWT.NONE);

		filePathText = new Text(container, SWT.BORDER);
		filePathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Button browseButton = new Button(container, SWT.NONE);
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				controller.showFileDialog(getShell());
			}
		});
		browseButton.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, false, false, 1, 1));
		browseButton.setText("Browse");

		this.setTitle(controller.getPageTitle());
		this.setDescription(controller.getPageDescription());
	}

	void showFilePath(final String selectedPath) {
		Display dsp = getShell().getDisplay();
		// The text update is queued on the display and runs after the current event.
		dsp.asyncExec(new Runnable() {
			@Override
			public void run() {
				filePathText.setText(selectedPath);
			}
		});
	}

	/**
	 * Marks the page complete or incomplete; WizardPage refreshes the wizard buttons when this is
	 * the current page.
	 */
	void setSelectionValid(boolean valid) {
		setPageComplete(valid);
	}
}
