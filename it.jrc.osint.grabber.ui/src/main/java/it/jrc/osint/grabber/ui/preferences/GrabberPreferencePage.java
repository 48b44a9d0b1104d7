package it.jrc.osint.grabber.ui.preferences;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * This class is used for Preference Page of Grabber
 */
public class GrabberPreferencePage extends FieldEditorPreferencePage
	implements IWorkbenchPreferencePage {

	private IntegerFieldEditor maxParallelThreads;
	private IntegerFieldEditor minimumRandomDelayMs;
	private IntegerFieldEditor httpTimeoutMs;

	public GrabberPreferencePage() {
		super(GRID);
		// Values persist per workspace under the "it.jrc.osint.grabber" qualifier; readers need
		// the same qualifier and keys.
		IPreferenceStore ps = new ScopedPreferenceStore(InstanceScope.INSTANCE, "it.jrc.osint.grabber");
		setPreferenceStore(ps);
		setDescription("Preferences for HTTP Grabber");
	}

	/**
	 * Creates field editors. Field editors are abstractions of the common GUI
	 * blocks needed to manipulate various types of preferences. Each field
	 * editor knows how to save and restore itself.
	 */
	public void createFieldEditors() {
		// No valid range is set, so the editor's default non-negative integer range applies.
		maxParallelThreads = new IntegerFieldEditor("maxParallelThreads", "Maximum parallel threads", getFieldEditorParent());
		addField(maxParallelThreads);

		// The stored key is "minRandomDelayMs", not the field name, so anything reading this
		// setting must use that exact string.
		minimumRandomDelayMs = new IntegerFieldEditor("minRandomDelayMs",
				"Minimum random delay in ms", getFieldEditorParent());
		addField(minimumRandomDelayMs);

		httpTimeoutMs = new IntegerFieldEditor("httpTimeoutMs",
				"Maximum waiting time for http download in ms", getFieldEditorParent());
		addField(httpTimeoutMs);
	}

	/**
	 * Nothing to set up here because the constructor already assigns the store.
	 */
	public void init(IWorkbench workbench) {
	}

}
