/*
 * Builds a resizable dialog for searching name variants by a wildcard pattern, narrowed by an
 * entity-type filter. Matches show in one table and the selected variant's profile in a second,
 * beside Edit, New and Delete buttons. Every user action is forwarded to SearchProfileController.
 * The controller drives the view back through the package-private methods below, most of which
 * queue their widget changes with Display.asyncExec and check for disposal, so they can be called
 * from any thread and take effect later. createDialogArea builds the widgets and ends by calling
 * the controller's onViewCreation. createButtonsForButtonBar then adds OK and Cancel and binds the
 * search text and the filter combo to controller properties.
 */
package it.jrc.osint.extract.ui.dialog;

import it.jrc.osint.extract.NameVariant;
import it.jrc.osint.extract.entities.EntityType;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoObservables;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.databinding.viewers.ViewersObservables;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class SearchProfileDialog extends Dialog {
	/**
	 * Null until createButtonsForButtonBar has run.
	 */
	private DataBindingContext m_bindingContext;

	/**
	 * Receives every user action and calls back into the package-private methods below; it also
	 * backs the two data bindings.
	 */
	private SearchProfileController controller;
	/**
	 * Read only in configureShell, so a new value must be set before the shell is created.
	 */
	private String titleText;

	private Text text;
	private ComboViewer filterTypeComboViewer;
	private Button editButton;
	private Button newButton;
	private Button deleteButton;
	private Table variantsTable;
	private TableViewer variantsTableViewer;

	private Table profileTable;
	private TableViewer profileTableViewer;
	/**
	 * Last filter created by applyEntityTypeFilter; the NULL_TYPE branch removes whatever this
	 * holds at the moment its queued task runs.
	 */
	private EntityTypeFilter tableTypeFilter;

	private Button searchButton;

	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	public SearchProfileDialog(Shell parentShell, SearchProfileController controller) {
		super(parentShell);
		// Replaces rather than adds to Dialog's default shell style, so the window gets a title
		// bar and can be resized, but SWT.CLOSE is not requested.
		setShellStyle(SWT.TITLE | SWT.RESIZE);
		this.controller = controller;
		titleText = "Edit Name Variant Database";
	}

	/**
	 * Takes effect only if called before the shell is created, since configureShell copies the
	 * title into the shell once.
	 */
	public void setTitleText(String newTitle){
		titleText = newTitle;
	}
	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(1, false));

		Composite searchComposite = new Composite(container, SWT.NONE);
		searchComposite.setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		searchComposite.setLayout(new GridLayout(3, false));

		Label lblNameanyString = new Label(searchComposite, SWT.NONE);
		GridData gd_lblNameanyString = new GridData(
				SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblNameanyString.horizontalIndent = 3;
		lblNameanyString.setLayoutData(gd_lblNameanyString);
		lblNameanyString.setText("Name (*=any string, ?=any character):");

		text = new Text(searchComposite, SWT.BORDER | SWT.SEARCH);
		text.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
				// Focusing the pattern field greys out OK through a queued call; the disposal
				// check skips this once the search button is gone.
				if (!getSearchButton().isDisposed()){
					disableOkButton();
				}
			}

			@Override
			public void focusLost(FocusEvent e) {
			}
		});
		
		text.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				// Return in the field runs the search only while the Search button is enabled, so
				// the keyboard path obeys the same state the controller sets on the button.
				if (e.detail == SWT.TRAVERSE_RETURN && 
						getSearchButton().isEnabled()){
					controller.performSearch();
				}
			}
		});
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		searchButton = new Button(searchComposite, SWT.NONE);
		searchButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				controller.performSearch();
			}
		});
		GridData gd_searchButton = new GridData(
				SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_searchButton.widthHint = 60;
		searchButton.setLayoutData(gd_searchButton);
		searchButton.setText("Search");

		Composite filterComposite = new Composite(container, SWT.NONE);
		filterComposite.setLayout(new GridLayout(2, false));
		filterComposite.setLayoutData(
				new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));

		Label filterLabel = new Label(filterComposite, SWT.NONE);
		GridData gd_filterLabel = new GridData(
				SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_filterLabel.horizontalIndent = 3;
		filterLabel.setLayoutData(gd_filterLabel);
		filterLabel.setText("Filter:");

		Combo filterTypeCombo = new Combo(filterComposite, SWT.READ_ONLY);
		GridData gd_filterTypeCombo = new GridData(
				SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_filterTypeCombo.minimumWidth = 100;
		filterTypeCombo.setLayoutData(gd_filterTypeCombo);
		filterTypeComboViewer = ComboViewers.createEntityTypeComboViewer(filterTypeCombo);
		// Pushes the chosen type to the controller directly; the binding in initDataBindings sets
		// the same property, so one change can reach the controller twice.
		filterTypeComboViewer.addSelectionChangedListener(
				new ISelectionChangedListener() {
					@Override
					public void selectionChanged(SelectionChangedEvent event) {
						IStructuredSelection sel = 
								(IStructuredSelection)event.getSelection();
						EntityType type = (EntityType)sel.getFirstElement();
						controller.setFilterEntityType(type);
					}
				});
		filterTypeComboViewer.setInput(controller.getEntityTypes());

		Composite resultComposite = new Composite(container, SWT.NONE);
		GridData gd_resultComposite = new GridData(
				SWT.FILL, SWT.FILL, false, true, 1, 1);
		gd_resultComposite.widthHint = 658;
		resultComposite.setLayoutData(gd_resultComposite);
		resultComposite.setLayout(new GridLayout(3, false));



		SashForm resultSashForm = new SashForm(resultComposite, SWT.HORIZONTAL);
		resultSashForm.setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		resultSashForm.setLayout(new FillLayout());

		Composite resultNameVariantComposite = new Composite(resultSashForm, SWT.NONE);
		resultNameVariantComposite.setLayout(new GridLayout(1, false));

		Label lblNameVariants = new Label(resultNameVariantComposite, SWT.NONE);
		lblNameVariants.setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		lblNameVariants.setText("Matching Name Variants:");

		Composite tableContainer = new Composite(resultNameVariantComposite, SWT.NONE);
		tableContainer.setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		TableColumnLayout tableColumnLayout =  new TableColumnLayout(); 
		tableContainer.setLayout(tableColumnLayout);

		// VIRTUAL lets the viewer create rows as they scroll into view; column widths come from
		// the TableColumnLayout on the container, not from the table.
		variantsTable = new Table(tableContainer, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		variantsTable.setLinesVisible(true);
		variantsTable.setHeaderVisible(true);

		variantsTableViewer = 
				VariantTableViewerHelper.createVariantTableViewer(variantsTable);

		// Create column: name
		TableColumn tableColumnName = new TableColumn(variantsTable, SWT.NONE);
		tableColumnName.setToolTipText("Variant Name");
		tableColumnName.setText("Name");
		VariantTableViewerHelper.createVariantTableViewerColumn(variantsTableViewer, tableColumnName); 

		// Weights split the width proportionally: 75 against the type column's 25 gives the name
		// column three quarters of the table.
		tableColumnLayout.setColumnData(tableColumnName, new ColumnWeightData(75)); 


		// Create column: type
		TableColumn tableColumnType = new TableColumn(variantsTable, SWT.NONE);
		tableColumnType.setToolTipText("Type");
		tableColumnType.setText("Type");
		VariantTableViewerHelper.createVariantTableViewerColumn(variantsTableViewer, tableColumnType); 

		tableColumnLayout.setColumnData(tableColumnType, new ColumnWeightData(25)); 

		variantsTableViewer.addSelectionChangedListener(
				new ISelectionChangedListener() {
					@Override
					public void selectionChanged(SelectionChangedEvent event) {
						IStructuredSelection selection = 
								(IStructuredSelection)event.getSelection();
						// An empty selection clears the controller's choice; a non-empty one is
						// forwarded only if its first element is a NameVariant, anything else is
						// ignored.
						if (selection.isEmpty()){
							controller.deselectNameVariant();
						} else {
							Object selectedElement = selection.getFirstElement();
							if (selectedElement instanceof NameVariant){
								controller.selectNameVariant((NameVariant)selectedElement);
							}
						}
					}
				});

		Composite resultEntityProfileComposite = new Composite(resultSashForm, SWT.NONE);
		resultEntityProfileComposite.setLayout(new GridLayout(1, false));

		Label lblProfiles = new Label(resultEntityProfileComposite, SWT.NONE);
		lblProfiles.setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		lblProfiles.setText("Name Variant Profile:");

		Composite profileTableContainer = new Composite(resultEntityProfileComposite, SWT.NONE);
		profileTableContainer.setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		TableColumnLayout tcl_profileTableContainer = new TableColumnLayout();
		profileTableContainer.setLayout(tcl_profileTableContainer);

		profileTable = new Table(profileTableContainer, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		profileTable.setLinesVisible(true);
		profileTable.setHeaderVisible(true);

		profileTableViewer = 
				VariantTableViewerHelper.createNameVariantProfileTableViewer(profileTable);

		final TableColumn profileTableColumnName = new TableColumn(profileTable, SWT.NONE);
		profileTableColumnName.setToolTipText("Name Variant");
		profileTableColumnName.setText("Name");
		VariantTableViewerHelper.createVariantTableViewerColumn(profileTableViewer, profileTableColumnName);
		tcl_profileTableContainer.setColumnData(profileTableColumnName, new ColumnWeightData(80));
		// Splits the sash between the matches pane and the profile pane in the ratio 292:304,
		// close to half each; the profile column added next does not change this.
		resultSashForm.setWeights(new int[] {292, 304});

		final TableColumn profileTableColumnIgnore = new TableColumn(profileTable, SWT.NONE);
		profileTableColumnIgnore.setToolTipText("Variant name is ignored by entity extraction");
		profileTableColumnIgnore.setText("Ignored");
		VariantTableViewerHelper.createVariantTableViewerColumn(profileTableViewer, profileTableColumnIgnore);
		tcl_profileTableContainer.setColumnData(profileTableColumnIgnore, new ColumnWeightData(20));

		Composite resultProfileEditingComposite = new Composite(resultComposite, SWT.NONE);	
		resultProfileEditingComposite.setLayout(new RowLayout(SWT.VERTICAL));
		resultProfileEditingComposite.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, true, 1, 1));

		editButton = new Button(resultProfileEditingComposite, SWT.NONE);
		editButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				controller.openEditExistingProfileDialog();
			}
		});
		editButton.setLayoutData(new RowData(60, SWT.DEFAULT));
		editButton.setText("Edit...");

		newButton = new Button(resultProfileEditingComposite, SWT.NONE);
		newButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				controller.openEditNewProfileDialog();
			}
		});
		newButton.setLayoutData(new RowData(60, SWT.DEFAULT));
		newButton.setText("New...");

		deleteButton = new Button(resultProfileEditingComposite, SWT.NONE);
		deleteButton.setLayoutData(new RowData(60, SWT.DEFAULT));
		deleteButton.setText("Delete...");
		deleteButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				controller.deleteProfile();
			}
		});

		// Runs last so every widget exists when the controller configures the view;
		// SelectProfileController, for example, hides the Edit and New buttons at this point.
		initContent();

		return container;
	}

	/**
	 * Blocks until the user answers and returns true only for OK; it is not queued, so it must be
	 * called on the UI thread.
	 */
	boolean showConfirmationDialog(String message){
		return MessageDialog.openConfirm(getParentShell(), "Please Confirm", message);
	}
	private void initContent(){
		controller.onViewCreation();
	}
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(titleText);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is created first under id OK, which is 0, the index getOkButton relies on.
		createButton(parent, OK, IDialogConstants.OK_LABEL, true);
		createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);

		// Bindings are made here because this runs after createDialogArea, when the text field and
		// the combo viewer already exist.
		m_bindingContext = initDataBindings();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(706, 510);
	}

	/**
	 * Queued with asyncExec so a worker thread can call it; the rows change only when the UI
	 * thread runs the task, and the disposal check drops it if the dialog closed meanwhile.
	 * getShell() is dereferenced at once, so the shell must still exist.
	 */
	void setVariantsTableInput(Object newInput){
		Display dsp = getShell().getDisplay();
		dsp.asyncExec(new Runnable() {
			@Override
			public void run() {
				if (!variantsTable.isDisposed()){
					variantsTableViewer.setInput(newInput);
				}
			}
		});
	}
	/**
	 * Same queued, disposal-checked update as setVariantsTableInput, applied to the profile table.
	 */
	void setNameVariantProfileTableInput(Object newInput){
		Display dsp = getShell().getDisplay();
		dsp.asyncExec(new Runnable() {
			@Override
			public void run() {
				if (!profileTable.isDisposed()){
					profileTableViewer.setInput(newInput);
				}
			}
		});
	}

	/**
	 * Unlike the enable and disable methods these act immediately, so they must run on the UI
	 * thread after createDialogArea.
	 */
	void hideEditButton(){
		editButton.setVisible(false);
	}

	void hideNewButton(){
		newButton.setVisible(false);
	}

	void enableDeleteButton(){
		setButtonEnabled(getDeleteButton(), true);
	}

	void disableDeleteButton(){
		setButtonEnabled(getDeleteButton(), false);
	}

	private Button getDeleteButton() {
		return deleteButton;
	}

	void enableEditButton(){
		setButtonEnabled(getEditButton(), true);
	}

	void disableEditButton(){
		setButtonEnabled(getEditButton(), false);
	}

	private Button getEditButton() {
		return editButton;
	}

	void enableOkButton(){
		setButtonEnabled(getOkButton(), true);
	}
	void disableOkButton(){
		setButtonEnabled(getOkButton(), false);
	}
	Button getOkButton(){
		// Before the button bar is built this returns null, which setButtonEnabled tolerates.
		return this.getButton(0); 
	}
	void enableSearchButton(){
		setButtonEnabled(getSearchButton(), true);
	}
	void disableSearchButton(){
		setButtonEnabled(getSearchButton(), false);
	}

	/**
	 * Every enable and disable request funnels through here; the null check covers the OK button
	 * before the button bar exists, the disposal check a dialog closed before the task runs.
	 * Requests apply in the order they were queued, so the last call wins.
	 */
	private void setButtonEnabled(final Button aButton, final boolean enabled){
		Display dsp = getShell().getDisplay();
		dsp.asyncExec(new Runnable() {
			@Override
			public void run() {
				if (aButton!=null && !aButton.isDisposed()){
					aButton.setEnabled(enabled);
				}
			}
		});
	}

	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		// Tracks SWT.Modify, so the controller's searchPattern follows the field on every
		// keystroke.
		IObservableValue textObserveTextObserveWidget = SWTObservables.observeText(text, SWT.Modify);
		// Pojo observables do not listen to the controller, so after the initial copy made when
		// binding, values flow from the widgets to the controller only; the reverse needs explicit
		// calls such as setEntityTypeFilter.
		IObservableValue controllerSearchPatternObserveValue = PojoObservables.observeValue(controller, "searchPattern");
		bindingContext.bindValue(textObserveTextObserveWidget, controllerSearchPatternObserveValue, null, null);
		IObservableValue filterTypeComboViewerObserveSingleSelection = ViewersObservables.observeSingleSelection(filterTypeComboViewer);
		IObservableValue controllerSelectedEntityTypeObserveValue = PojoObservables.observeValue(controller, "filterEntityType");
		bindingContext.bindValue(filterTypeComboViewerObserveSingleSelection, controllerSelectedEntityTypeObserveValue, null, null);
		return bindingContext;
	}

	/**
	 * Selecting the type in the combo fires the combo's selection listener, which forwards it to
	 * the controller; this is not queued and must run on the UI thread.
	 */
	public void setEntityTypeFilter(EntityType entityType){	
		filterTypeComboViewer.setSelection(
				new StructuredSelection(entityType));
	}

	/**
	 * Null is ignored, NULL_TYPE removes the last installed filter, and any other type replaces
	 * all viewer filters with one new EntityTypeFilter. Both queued tasks read tableTypeFilter
	 * when they run: calling with a type t and then with NULL_TYPE installs t's filter and then
	 * removes it, leaving the table unfiltered.
	 */
	public void applyEntityTypeFilter(EntityType entityType){
		if (entityType == null){
			return;
		}
		if (entityType.equals(EntityType.NULL_TYPE)){
			// Nothing to filter: remove the current filter if any
			if (tableTypeFilter!=null){
				// tableTypeFilter is not cleared, so a later NULL_TYPE call queues another removal
				// of the same filter.
				Display dsp = getShell().getDisplay();
				dsp.asyncExec(new Runnable() {
					@Override
					public void run() {
						if (!variantsTable.isDisposed()){
							variantsTableViewer.removeFilter(tableTypeFilter);
						}
					}
				});
			}
			return;
		}
		tableTypeFilter = new EntityTypeFilter(entityType);
		Display dsp = getShell().getDisplay();
		dsp.asyncExec(new Runnable() {
			@Override
			public void run() {
				if (!variantsTable.isDisposed()){
					variantsTableViewer.setFilters(new ViewerFilter[]{tableTypeFilter});
				}
			}
		});
		
	}
	/**
	 * Queued so it can be called off the UI thread; the message box then blocks inside the queued
	 * task until it is dismissed.
	 */
	public void showEmptyResultDialog(){
		Display dsp = getShell().getDisplay();
		dsp.asyncExec(new Runnable() {
			@Override
			public void run() {
				MessageDialog.openInformation(getShell(), "Search for Entities", "No results found");
			}
		});
	}
	public Button getSearchButton() {
		return searchButton;
	}
	/**
	 * Re-reads the current input, for changes made to it in place; queued and disposal-checked
	 * like the other updates.
	 */
	void refreshVariantsTableViewer() {
		Display dsp = getShell().getDisplay();
		dsp.asyncExec(new Runnable() {
			@Override
			public void run() {
				if (!variantsTable.isDisposed()){
					variantsTableViewer.refresh();
				}
			}
		});	
	}
	/**
	 * Same as refreshVariantsTableViewer, for the profile table.
	 */
	void refreshProfileTableViewer() {
		Display dsp = getShell().getDisplay();
		dsp.asyncExec(new Runnable() {
			@Override
			public void run() {
				if (!profileTable.isDisposed()){
					profileTableViewer.refresh();
				}
			}
		});		
	}
}
