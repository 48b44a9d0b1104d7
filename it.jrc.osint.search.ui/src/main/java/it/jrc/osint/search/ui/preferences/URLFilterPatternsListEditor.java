/*
 * List editor for URL filter patterns. Entries are added and edited through text input dialogs on
 * the active window's shell. The whole list is stored as one preference string using the join and
 * split helpers of the link extraction preferences, which must stay inverses of each other.
 */
package it.jrc.osint.search.ui.preferences;

import it.jrc.osint.search.LinkExtractionPreferences;
import it.jrc.osint.util.ui.preferences.EntryModifiableListEditor;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class URLFilterPatternsListEditor extends EntryModifiableListEditor {

	public URLFilterPatternsListEditor(String name, String labelText,
			Composite parent) {
		super(name, labelText, parent);
	}

	/**
	 * Shows the current pattern prefilled. With no validator, any text, even empty, is accepted on
	 * OK, and cancel yields null.
	 */
	protected String getModifiedEntry(String original) {
		
		InputDialog entryDialog = new InputDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Edit pattern",
				"Edit pattern:", original, null);
		
		if (entryDialog.open() == InputDialog.OK) {
			return entryDialog.getValue();
		} else {
			return null;
		}
	}

	protected String createList(String[] items) {
		return LinkExtractionPreferences.joinPatterns(items);
	}

	protected String getNewInputObject() {
		
		// The new-pattern dialog opens with an empty field.
		String newPattern = "";
		
		InputDialog entryDialog = new InputDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "New pattern",
				"New pattern:", newPattern, null);
		
		if (entryDialog.open() == InputDialog.OK) {
			return entryDialog.getValue();
		} else {
			return null;
		}
	}

	protected String[] parseString(String stringList) {
		return LinkExtractionPreferences.splitPatterns(stringList);
	}

}
