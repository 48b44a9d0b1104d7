/*
 * Preference page listing the entity extraction steps as check boxes, plus a combo for the default
 * entity guessing language. Every editor writes into the instance-scope preference node qualified
 * it.jrc.osint.extract, so code that reads these settings must use that qualifier and the same
 * keys. The combo's choices come from the extraction service's guessing languages, sorted and
 * shown by their locale display names.
 */
package it.jrc.osint.extract.ui.preferences;

import it.jrc.osint.extract.ui.ExtractUIPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class EntityExtractionPreferencePage extends FieldEditorPreferencePage
	implements IWorkbenchPreferencePage {
	
	private BooleanFieldEditor runVariantMatching;

	private BooleanFieldEditor runGeoCoding;
	
	private BooleanFieldEditor runExpressionTypes;

	private BooleanFieldEditor matchExpressionTypesHTML;
	
	private BooleanFieldEditor runEntityGuessing;
	
	private BooleanFieldEditor preloadExtractionTools;
	
	private ComboFieldEditor defaultGuessingLanguage;

	public EntityExtractionPreferencePage() {
		super(GRID);
	    setPreferenceStore(new ScopedPreferenceStore(InstanceScope.INSTANCE, "it.jrc.osint.extract"));
		setDescription("Enabled Extraction Steps");
	}	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
	}

	/**
	 * Each editor is created with its preference key and label and registered with addField. This
	 * makes the page load the stored value when it opens and write it back on OK. Fields appear on
	 * the page in the order they are added.
	 */
	protected void createFieldEditors() {
		runVariantMatching = new BooleanFieldEditor(
				"runVariantMatching", 
				"Match Name Variant Database", 
				getFieldEditorParent());
		addField(runVariantMatching);

		runGeoCoding = new BooleanFieldEditor(
			"runGeoCoding", 
			"Extract Geo Locations", 
			getFieldEditorParent());
		addField(runGeoCoding);
		
		runExpressionTypes = new BooleanFieldEditor(
			"runExpressionTypes", 
			"Extract Custom Entity Types (Regular Expression Types)", 
			getFieldEditorParent());
		addField(runExpressionTypes);
		
		runEntityGuessing = new BooleanFieldEditor(
			"runEntityGuessing", 
			"Perform Entity Guessing", 
			getFieldEditorParent());
		addField(runEntityGuessing);
		
		defaultGuessingLanguage = new ComboFieldEditor(
			"entityGuessingDefaultLanguage",
			"Entity Guessing Default Language", 
			getGuessingDefaultLanguageComboModel(),
			getFieldEditorParent());
		addField(defaultGuessingLanguage);
			
		preloadExtractionTools = new BooleanFieldEditor(
			"preloadExtractionTools", 
			"Pre-load Extraction Tools", 
			getFieldEditorParent());
		addField(preloadExtractionTools);
		
		matchExpressionTypesHTML = new BooleanFieldEditor(
			"matchExpressionTypesAgainstHTML",
			"Extract Custom Entity Types from HTML Source", 
			getFieldEditorParent());
		addField(matchExpressionTypesHTML);
	}
	
	private String[][] getGuessingDefaultLanguageComboModel(){		
		List<String> availableGuessingLanguages = new ArrayList<String>(
				ExtractUIPlugin.getExtractionService().getGuessingLanguages());
		
		Collections.sort(availableGuessingLanguages);
		
		// Each row pairs a shown label with a stored value, the form ComboFieldEditor expects; an
		// empty language set yields an empty combo.
		String[][] comboModel = new String[availableGuessingLanguages.size()][2];
		
		for (int i = 0; i < availableGuessingLanguages.size(); i++) {
			// The language code is stored and its Locale display name in the default locale is
			// shown: codes en and fr give rows English/en and French/fr on an English system.
			comboModel[i][0] = new Locale(availableGuessingLanguages.get(i)).getDisplayName();
			comboModel[i][1] = availableGuessingLanguages.get(i);
		}		
		
		return comboModel;
	}
}
