package it.jrc.osint.util.ui.preferences;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.ListEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;

/**
 * A {@link ListEditor} with an extra "Edit..." button that replaces the selected entry with the
 * value returned by {@link #getModifiedEntry(String)}.
 */
public abstract class EntryModifiableListEditor extends ListEditor {

	/*
	 * Set while the super constructor builds the controls, so it must have no initializer: an
	 * initializer would run after the super constructor and reset it.
	 */
	private Button editButton;

	/**
	 * @param name the name of the preference this field editor works on
	 * @param labelText the label text of the field editor
	 * @param parent the parent of the field editor's control
	 */
	protected EntryModifiableListEditor(String name, String labelText, Composite parent) {
		super(name, labelText, parent);
	}

	/**
	 * Asks for a new value of an entry, typically with a dialog.
	 *
	 * @param original the selected entry
	 * @return the new value, or null to leave the entry unchanged
	 */
	protected abstract String getModifiedEntry(String original);

	@Override
	public Composite getButtonBoxControl(Composite parent) {
		Composite buttonBox = super.getButtonBoxControl(parent);
		if (editButton == null) {
			editButton = createEditButton(buttonBox);
			selectionChanged();
		}
		return buttonBox;
	}

	@Override
	protected void selectionChanged() {
		super.selectionChanged();
		if (editButton != null) {
			editButton.setEnabled(getList().getSelectionIndex() >= 0);
		}
	}

	private Button createEditButton(Composite buttonBox) {
		Button button = new Button(buttonBox, SWT.PUSH);
		button.setText("Edit...");
		// Sized like the ListEditor's own buttons and placed right below Add.
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		int widthHint = convertHorizontalDLUsToPixels(button, IDialogConstants.BUTTON_WIDTH);
		data.widthHint = Math.max(widthHint, button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
		button.setLayoutData(data);
		button.moveBelow(getAddButton());
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				editPressed();
			}
		});
		button.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				editButton = null;
			}
		});
		return button;
	}

	private void editPressed() {
		List list = getList();
		int index = list.getSelectionIndex();
		if (index < 0) {
			return;
		}
		String modified = getModifiedEntry(list.getItem(index));
		if (modified != null) {
			setPresentsDefaultValue(false);
			list.setItem(index, modified);
			selectionChanged();
		}
	}

}
