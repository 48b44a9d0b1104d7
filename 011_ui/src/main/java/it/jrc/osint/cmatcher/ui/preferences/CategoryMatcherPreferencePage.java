package it.jrc.osint.cmatcher.ui.preferences;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * A page for configuring the preferences specific to the category matcher plugin.
 */
public class CategoryMatcherPreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	private BooleanFieldEditor 		runCategoryMatcher;
	private BooleanFieldEditor		loadExternalFolder;
	private DirectoryFieldEditor	folderAlerts;

	public CategoryMatcherPreferencePage() {
		// GRID lays field editors out in a grid whose column count follows the widest editor.
		super(FieldEditorPreferencePage.GRID);
		setDescription("Select if Category Matching is enabled");

	}

	@Override
	protected void createFieldEditors() {
	
	}

	public void init(IWorkbench workbench) {

	}

	
}
