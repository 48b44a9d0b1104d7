package it.jrc.osint.ui.preferences;

import it.jrc.osint.ui.UIPlugin;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class represents a preference page that is contributed to the
 * Preferences dialog. By subclassing <samp>FieldEditorPreferencePage</samp>,
 * we can use the field support built into JFace that allows us to create a
 * page that is small and knows how to save, restore and apply itself.
 * <p>
 * This page is used to modify preferences only. They are stored in the
 * preference store that belongs to the main plug-in class. That way,
 * preferences can be accessed directly via the preference store.
 */

public class NetworkPreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	private StringFieldEditor proxyHost;
	private IntegerFieldEditor proxyPort;
	private StringFieldEditor noProxies;
	private StringFieldEditor userId;
	private StringFieldEditor userPassword;

	public NetworkPreferencePage() {
		// GRID lays out each editor's label and control in aligned columns.
		super(GRID);
		// This must be the same UI plugin store the initializer fills; otherwise the page would
		// show no defaults.
		setPreferenceStore(UIPlugin.getPlugin().getPreferenceStore());
		setDescription("Preferences for proxy settings");
	}

	public void createFieldEditors() {

		// Field order here is the on-screen order. Each editor saves under its key when the page
		// is applied.
		proxyHost = new StringFieldEditor(
				NetworkPreferenceConstants.PROXY_HOST, "HTTP Proxy Host",
				getFieldEditorParent());
		addField(proxyHost);
		
		// IntegerFieldEditor rejects non-numeric input before it can be stored.
		proxyPort = new IntegerFieldEditor(
				NetworkPreferenceConstants.PROXY_PORT, "HTTP Proxy Port",
				getFieldEditorParent());
		addField(proxyPort);
		
		noProxies = new StringFieldEditor(
				NetworkPreferenceConstants.PROXY_NO_PROXY, "No Proxy for",
				getFieldEditorParent());
		addField(noProxies);
		
		userId = new StringFieldEditor(
				NetworkPreferenceConstants.PROXY_USER_ID, "Proxy User Id",
				getFieldEditorParent());
		addField(userId);
		
		userPassword = new StringFieldEditor(
				NetworkPreferenceConstants.PROXY_USER_PASSWORD,
				"Proxy User Password", getFieldEditorParent());
		userPassword.getTextControl(getFieldEditorParent()).setEchoChar('*');
		addField(userPassword);
	}

	/**
	 * Initializes the preference page. This does nothing.
	 */
	public void init(IWorkbench workbench) {
		return;
	}
}
