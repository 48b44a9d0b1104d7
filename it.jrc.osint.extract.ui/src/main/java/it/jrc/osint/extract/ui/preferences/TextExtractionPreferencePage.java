/*
 * Preference page with one combo that chooses how HTML is turned into text. The chosen value is
 * stored under the key htmlExtractionMode in the instance-scope node it.jrc.osint.extract.text,
 * separate from the entity extraction node.
 */
package it.jrc.osint.extract.ui.preferences;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class TextExtractionPreferencePage extends FieldEditorPreferencePage
	implements IWorkbenchPreferencePage {
	
	private ComboFieldEditor html2TextExtractionMode;

	public TextExtractionPreferencePage() {
		super(GRID);
		setPreferenceStore(new ScopedPreferenceStore(InstanceScope.INSTANCE, "it.jrc.osint.extract.text"));
		setDescription("Select HTML to Text extraction mode");
	}

	public void init(IWorkbench workbench) {
		
	}

	protected void createFieldEditors() {
		html2TextExtractionMode = new ComboFieldEditor(
				"htmlExtractionMode",
				"HTML to Text Extraction Mode", 
				getHTML2TextExtractionModeComboModel(),
				getFieldEditorParent());
		addField(html2TextExtractionMode);
	}
	
	private String[][] getHTML2TextExtractionModeComboModel(){		
		// Two fixed rows of label and stored value: content targeted extraction stores
		// emmHTMLExtractionMode, and full page extraction stores completeHTMLExtractionMode.
		String[][] comboModel = new String[2][2];
		comboModel[0][0] = "Content Targeted Extraction";
		comboModel[0][1] = "emmHTMLExtractionMode";
		
		comboModel[1][0] = "Full Page Extraction";
		comboModel[1][1] = "completeHTMLExtractionMode";
		return comboModel;
	}
}
