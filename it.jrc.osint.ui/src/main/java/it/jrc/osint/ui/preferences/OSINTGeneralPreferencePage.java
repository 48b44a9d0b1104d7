/*
 * Top-level preference page that stores nothing and only shows a hint telling the user to open its
 * child pages.
 */
package it.jrc.osint.ui.preferences;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class OSINTGeneralPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Create the preference page.
	 */
	public OSINTGeneralPreferencePage() {
	}

	/**
	 * Create contents of the preference page.
	 * @param parent
	 */
	@Override
	public Control createContents(Composite parent) {
		// No layout is set on the container, so the label's position and size come only from the
		// fixed pixel bounds given below.
		Composite container = new Composite(parent, SWT.NULL);
		
		Label lblExpandTheTree = new Label(container, SWT.NONE);
		lblExpandTheTree.setBounds(10, 10, 354, 13);
		lblExpandTheTree.setText("Expand the tree to edit preferences for a specific feature.");

		return container;
	}

	/**
	 * Initialize the preference page.
	 */
	public void init(IWorkbench workbench) {
	}

}
