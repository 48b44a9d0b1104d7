package it.jrc.osint.update.ui;

import it.jrc.osint.update.UpdatePlugin;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This software update preference page contains a field editor for the
 * software update preferences used in this client application.
 */
public class SoftwareUpdatePreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	private BooleanFieldEditor checkOnStartup;

	public SoftwareUpdatePreferencePage() {
		super(GRID);
		// This must be the store that UpdatePlugin.getPreferences reads, or toggling the box would
		// not affect the startup check.
		setPreferenceStore(UpdatePlugin.getPlugin().getPreferenceStore());
		setDescription("Preferences for software updates");
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors()
	 */
	public void createFieldEditors() {
		// Add a boolean field editor for the user setting for whether or not to
		// check for updates on application startup.
		checkOnStartup = new BooleanFieldEditor(PreferenceConstants.P_CHECK_ON_STARTUP, "Check for Software Update on Startup", getFieldEditorParent());
		// Adding the editor lets the page load the value, store it on OK and restore the default.
		addField(checkOnStartup);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
	}
}
