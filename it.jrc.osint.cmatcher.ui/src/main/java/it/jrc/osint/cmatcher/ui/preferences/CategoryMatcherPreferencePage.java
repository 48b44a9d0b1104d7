/*
 * Builds a workbench preference page with two checkboxes and a directory chooser, each bound to a
 * category matcher preference key. init points the page at the plugin's instance-scope preference
 * store, through which the base class loads and saves every field editor's value.
 */
package it.jrc.osint.cmatcher.ui.preferences;

import it.jrc.osint.cmatcher.CategoryMatcherPreferences;
import it.jrc.osint.cmatcher.CmatcherPlugin;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * A page for configuring the preferences specific to the category matcher plugin.
 */
public class CategoryMatcherPreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	private BooleanFieldEditor 		runCategoryMatcher;
	private BooleanFieldEditor		loadExternalFolder;
	/**
	 * Nothing on this page turns this editor off when the external-folder checkbox is cleared.
	 */
	private DirectoryFieldEditor	folderAlerts;

	public CategoryMatcherPreferencePage() {
		// GRID lays field editors out in a grid whose column count follows the widest editor.
		super(FieldEditorPreferencePage.GRID);
		setDescription("Select if Category Matching is enabled");

	}

	@Override
	protected void createFieldEditors() {
		runCategoryMatcher = new BooleanFieldEditor(CategoryMatcherPreferences.P_RUN_CATEGORY_MATCHER,
				"Run category matching", getFieldEditorParent());
		loadExternalFolder = new BooleanFieldEditor(CategoryMatcherPreferences.LOAD_EXTERNAL_FOLDER,
				"Load categories from an external folder", getFieldEditorParent());
		folderAlerts = new DirectoryFieldEditor(CategoryMatcherPreferences.CATEGORY_FOLDER,
				"Categories folder:", getFieldEditorParent());
		// Each added editor is loaded, checked and stored by the base class, and the editors are
		// laid out in the order they are added.
		addField(runCategoryMatcher);
		addField(loadExternalFolder);
		addField(folderAlerts);
	}

	public void init(IWorkbench workbench) {
		// The store must be set here, before the controls are created, because the base class
		// reads each editor's starting value from it.
		setPreferenceStore(new ScopedPreferenceStore(InstanceScope.INSTANCE, CmatcherPlugin.PLUGIN_ID));
	}

	
}
