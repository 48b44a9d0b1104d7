/*
 * Preference page with two field editors laid out in a grid: a maximum link count and a list of
 * URL patterns to filter out. Both editors read and write the instance-scope preferences of the
 * search bundle, so values are stored under that node rather than under this UI bundle.
 */
package it.jrc.osint.search.ui.preferences;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.ListEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class LinkExtractionPreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	private IntegerFieldEditor maxExtractedLinkCount;
	private ListEditor urlFilterPatternsEditor;
	
	public LinkExtractionPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
		// The store must be set here, before createFieldEditors runs, so that both field editors
		// bind to the search bundle's node.
		setPreferenceStore(new ScopedPreferenceStore(InstanceScope.INSTANCE, "it.jrc.osint.search"));
		setDescription("Preferences for link extraction");
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors()
	 */
	public void createFieldEditors() {
		maxExtractedLinkCount = new IntegerFieldEditor("maxExtractedLinkCount", "Maximum link count", getFieldEditorParent());
		addField(maxExtractedLinkCount);
		
		
		// The patterns are kept as one string under the filterOutPatterns key, joined and split by
		// this list editor.
		urlFilterPatternsEditor = new URLFilterPatternsListEditor("filterOutPatterns", "Filter out URL patterns", getFieldEditorParent());
		addField(urlFilterPatternsEditor);
		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
	
	}

}
