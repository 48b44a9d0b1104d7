/*
 * Shows one name-variant profile in a resizable JFace dialog for editing: a profile name label, a
 * read-only entity-type combo, a two-column variant table and a column of action buttons. The
 * widgets only forward user actions to EditProfileController, which updates the database and model
 * and then calls back into the package-private methods here to refresh labels, buttons and the
 * table. Building the widgets ends with the controller filling them from its model, so the
 * controller needs a prepared model before open is called. Each enable, disable, set and refresh
 * method queues its widget change with Display.asyncExec, so it runs on the UI thread after the
 * current event handler returns.
 */
package it.jrc.osint.extract.ui.dialog;

import it.jrc.osint.extract.NameVariant;
import it.jrc.osint.extract.entities.EntityType;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class EditProfileDialog extends Dialog {
	private DataBindingContext m_bindingContext;
	/**
	 * Receives every user action and is the only source of the data shown; it is also handed to
	 * the table's editing supports.
	 */
	private EditProfileController controller;
	private Label profileNameLabel;
	private ComboViewer typeComboViewer;
	private Button variantAddButton;
	/**
	 * Labelled Delete Variant at first, but the controller relabels it Ignore Variant or Remove
	 * Variant through setIgnoreButtonLabel, which is why its getter is getIgnoreButton.
	 */
	private Button variantDeleteButton;
	private Button changeProfileNameButton;
	private Button variantLanguageButton;
	private TableViewer variantTableViewer;
	private Table variantTable;

	/**
	 * Create the dialog.
	 * 
	 * @param parentShell
	 */
	public EditProfileDialog(Shell parentShell, EditProfileController controller) {
		super(parentShell);
		// Replaces the default dialog shell style, giving a resizable window with a title bar.
		setShellStyle(SWT.RESIZE | SWT.TITLE);
		this.controller = controller;
	}

	/**
	 * Create contents of the dialog.
	 * 
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gl_container = new GridLayout(1, false);
		gl_container.marginBottom = 5;
		gl_container.marginTop = 5;
		gl_container.marginLeft = 5;
		container.setLayout(gl_container);

		Composite profileContainer = new Composite(container, SWT.NONE);
		profileContainer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		profileContainer.setLayout(new GridLayout(2, false));

		Label nameLabel = new Label(profileContainer, SWT.NONE);
		nameLabel.setSize(72, 15);
		nameLabel.setText("Profile Name:");
		profileNameLabel = new Label(profileContainer, SWT.NONE);
		profileNameLabel.setToolTipText("The profile name is taken from the canonical name variants (first in list)");
		profileNameLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		profileNameLabel.setText("-Profile Name-");

		Label typeLabel = new Label(profileContainer, SWT.NONE);
		typeLabel.setText("Profile Type:");

		// Read-only, so the user can pick only the entity types the controller supplies as input;
		// it starts empty and gets its items in onViewCreation.
		Combo typeCombo = new Combo(profileContainer, SWT.READ_ONLY);
		typeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		typeComboViewer = ComboViewers.createEntityTypeComboViewer(typeCombo);
		// Also fires when onViewCreation selects the profile's current type; the controller then
		// sees that the canonical variant already has that id and writes nothing. An empty
		// selection is skipped, so clearing the combo never reaches the controller.
		typeComboViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				if(!selection.isEmpty())
					controller.changeEntityTypeOfProfile ((EntityType) selection.getFirstElement());
			}
		});

		Label nameVariantsLabel = new Label(container, SWT.NONE);
		nameVariantsLabel.setText("Name Variants:");

		// Two columns: the variant table on the left and the button column on the right, with no
		// margins so the table lines up with the label above.
		Composite variantsContainerComposite = new Composite(container, SWT.NONE);
		variantsContainerComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout gl_variantsContainerComposite = new GridLayout(2, false);
		gl_variantsContainerComposite.verticalSpacing = 0;
		gl_variantsContainerComposite.marginWidth = 0;
		gl_variantsContainerComposite.marginHeight = 0;
		variantsContainerComposite.setLayout(gl_variantsContainerComposite);

		Composite variantsTableContainer = new Composite(variantsContainerComposite, SWT.NONE);
		GridData gd_variantsTableContainer = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_variantsTableContainer.widthHint = 438;
		gd_variantsTableContainer.verticalIndent = 5;
		variantsTableContainer.setLayoutData(gd_variantsTableContainer);
		TableColumnLayout tcl_variantsTableContainer = new TableColumnLayout();
		// TableColumnLayout sizes the columns from the weights set below instead of from fixed
		// widths.
		variantsTableContainer.setLayout(tcl_variantsTableContainer);

		variantTable = new Table(variantsTableContainer, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		variantTable.setLinesVisible(true);
		variantTable.setHeaderVisible(true);
		variantTableViewer = VariantTableViewerHelper.createVariantTableViewer(variantTable);

		TableColumn tableColumnName = new TableColumn(variantTable, SWT.NONE);
		tableColumnName.setToolTipText("Variant Name");
		tableColumnName.setText("Name");
		TableViewerColumn tvColumnName = VariantTableViewerHelper.createVariantTableViewerColumn(variantTableViewer,
				tableColumnName);
		// Weights 60 and 20 give the name column three quarters of the width: in a 400-pixel
		// table, names get 300 pixels and Ignored gets 100, and names never shrink below 150.
		ColumnWeightData cwd_tableColumnName = new ColumnWeightData(60);
		cwd_tableColumnName.minimumWidth = 150;
		tcl_variantsTableContainer.setColumnData(tableColumnName, cwd_tableColumnName);
		// Cell editing for each column comes from VariantTableViewerHelper, which receives the
		// controller so edits go through it.
		tvColumnName.setEditingSupport(
			new VariantTableViewerHelper.EditingSupportNameColumn(variantTableViewer, controller));

		TableColumn tableColumnIgnore = new TableColumn(variantTable, SWT.NONE);
		tableColumnIgnore.setToolTipText("Variant name is ignored by entity extraction");
		tableColumnIgnore.setText("Ignored");
		TableViewerColumn tvColumnIgnore = VariantTableViewerHelper.createVariantTableViewerColumn(variantTableViewer,
				tableColumnIgnore);
		tcl_variantsTableContainer.setColumnData(tableColumnIgnore, new ColumnWeightData(20));
		tvColumnIgnore.setEditingSupport(
				new VariantTableViewerHelper.EditingSupportIgnoreColumn(variantTableViewer, controller));

		Composite variantsButtonComposite = new Composite(variantsContainerComposite, SWT.NONE);
		GridData gd_variantsButtonComposite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_variantsButtonComposite.widthHint = 75;
		variantsButtonComposite.setLayoutData(gd_variantsButtonComposite);
		variantsButtonComposite.setBounds(0, 0, 64, 64);
		variantsButtonComposite.setLayout(new GridLayout(1, false));

		changeProfileNameButton = new Button(variantsButtonComposite, SWT.NONE);
		changeProfileNameButton.setToolTipText("Set the selected name variants as canonical to name the profile");
		changeProfileNameButton.setText("Change Profile Name");
		// Promotes the selected variant to canonical; the controller ignores the click when
		// nothing is selected or when the selection is already canonical.
		changeProfileNameButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				controller.changeCanonicalVariantOfProfile();
			}
		});

		// empty spacer label
		new Label(variantsButtonComposite, SWT.NONE);

		variantAddButton = new Button(variantsButtonComposite, SWT.NONE);
		variantAddButton.setToolTipText("Create a new name variant for this profile");
		variantAddButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				controller.addNewNameVariant();
			}
		});
		GridData gd_aliasAddButton = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_aliasAddButton.widthHint = 65;
		variantAddButton.setLayoutData(gd_aliasAddButton);
		variantAddButton.setBounds(0, 0, 75, 25);
		variantAddButton.setText("Add Variant");

		// The click deletes the selected variant. The controller refuses when the profile has only
		// one variant. When the canonical variant is deleted, it first moves canonical status to
		// another variant.
		variantDeleteButton = new Button(variantsButtonComposite, SWT.NONE);
		variantDeleteButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		variantDeleteButton.setText("Delete Variant");
		variantDeleteButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				controller.deleteNameVariant();
			}
		});

		variantLanguageButton = new Button(variantsButtonComposite, SWT.NONE);
		variantLanguageButton.setToolTipText("Change language settings for variant");
		variantLanguageButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			}
		});
		GridData gd_variantLanguageButton = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_variantLanguageButton.widthHint = 65;
		variantLanguageButton.setLayoutData(gd_variantLanguageButton);
		variantLanguageButton.setBounds(0, 0, 75, 25);
		variantLanguageButton.setText("Language Settings...");
		variantLanguageButton.setVisible(false);

		// Hash lookup must be switched on before the viewer gets its input, which happens in
		// initContent just below.
		variantTableViewer.setUseHashlookup(true);
		// Selecting a row lets the controller enable the delete and change-name buttons, and an
		// empty selection disables them again. Only the first selected element is used, and
		// elements that are not NameVariant are ignored.
		variantTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				if (selection.isEmpty()) 
					controller.deselectNameVariant();
				else {
					Object selectedElement = selection.getFirstElement();
					if (selectedElement instanceof NameVariant)  
						controller.selectNameVariant((NameVariant) selectedElement);
				}
			}
		});

		// Runs last so that every viewer and button the controller touches already exists; the
		// controller sets the combo and table input and the initial button states here.
		initContent();
		return container;
	}

	private void initContent() {
		controller.onViewCreation();
	}

	/**
	 * Create contents of the button bar.
	 * 
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Runs after createDialogArea, so the controller's initial setup has already happened when
		// OK and Cancel are added; OK is the default button.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		m_bindingContext = initDataBindings();
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		// Fixed starting size in pixels; SWT.RESIZE lets the user change it afterwards.
		return new Point(681, 549);
	}

	/**
	 * Configure the shell.
	 * 
	 * @param newShell
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Edit Entity Name Profile");
	}

	ComboViewer getEntityTypeComboViewer() {
		return typeComboViewer;
	}

	private Button getChangeProfileButton() {
		return changeProfileNameButton;
	}

	/**
	 * asyncExec defers the change to the UI thread's event loop, so a call made from a listener
	 * takes effect after that listener returns; the button is looked up when the task runs.
	 */
	void enableChangeProfileButton() {
		Display dsp = getShell().getDisplay();
		dsp.asyncExec(new Runnable() {
			@Override
			public void run() {
				getChangeProfileButton().setEnabled(true);
			}
		});
	}

	void disableChangeProfileButton() {
		Display dsp = getShell().getDisplay();
		dsp.asyncExec(new Runnable() {
			@Override
			public void run() {
				getChangeProfileButton().setEnabled(false);
			}
		});
	}

	private Button getAddButton() {
		return variantAddButton;
	}

	void enableAddButton() {
		Display dsp = getShell().getDisplay();
		dsp.asyncExec(new Runnable() {
			@Override
			public void run() {
				getAddButton().setEnabled(true);
			}
		});
	}

	void disableAddButton() {
		Display dsp = getShell().getDisplay();
		dsp.asyncExec(new Runnable() {
			@Override
			public void run() {
				getAddButton().setEnabled(false);
			}
		});
	}

	private Button getIgnoreButton() {
		return variantDeleteButton;
	}

	/**
	 * The label is captured by the queued task and applied later; calls made one after another
	 * apply in the order they were queued.
	 */
	void setIgnoreButtonLabel(String newLabel) {
		Display dsp = getShell().getDisplay();
		dsp.asyncExec(new Runnable() {
			@Override
			public void run() {
				getIgnoreButton().setText(newLabel);
			}
		});
	}

	void enableIgnoreButton() {
		Display dsp = getShell().getDisplay();
		dsp.asyncExec(new Runnable() {
			@Override
			public void run() {
				getIgnoreButton().setEnabled(true);
			}
		});
	}

	void disableIgnoreButton() {
		Display dsp = getShell().getDisplay();
		dsp.asyncExec(new Runnable() {
			@Override
			public void run() {
				getIgnoreButton().setEnabled(false);
			}
		});
	}

	/**
	 * The controller calls this after renaming a variant or changing the canonical one, since
	 * either can change the displayed profile name.
	 */
	void setProfileName(String profileName) {
		Display dsp = getShell().getDisplay();
		dsp.asyncExec(new Runnable() {
			@Override
			public void run() {
				profileNameLabel.setText(profileName);
			}
		});
	}

	TableViewer getNameVariantTableViewer() {
		return variantTableViewer;
	}

	/**
	 * refresh re-reads the model's variant list, so variants the controller added or removed
	 * appear; like the setters above, it runs on a later pass of the UI loop.
	 */
	void refreshNameVariantTableViewer() {
		Display dsp = getShell().getDisplay();
		dsp.asyncExec(new Runnable() {
			@Override
			public void run() {
				variantTableViewer.refresh();
			}
		});
	}

	/**
	 * Opens a blocking warning over the parent shell; the controller's validation goes on only
	 * after the user dismisses it, and a rejected edit stores nothing.
	 */
	void showWarningDialog(String message) {
		MessageDialog.openWarning(getParentShell(), "Warning", message);
	}

	void showInfoDialog(String message) {
		MessageDialog.openInformation(getParentShell(), "Info", message);

	}

	/**
	 * Creates the context kept in m_bindingContext; widget values in this dialog are set by the
	 * controller, not through bindings.
	 */
	protected DataBindingContext initDataBindings() {
		return new DataBindingContext();
	}
}
