/*
 * Shows entity types in a two-column table whose Visible column can be edited, and reads and
 * writes visibility only through the controller. createDialogArea builds the table with its
 * content provider, label providers and checkbox editing support, then asks the controller for the
 * rows. Editing a cell sends the new value to the controller, which updates the model at once and
 * asks the view to refresh. The refresh is queued on the display. Because the model changes as
 * each cell is edited, choosing Cancel does not undo those edits in the shown code.
 */
package it.jrc.osint.analysis.ui.dialogs;

import it.jrc.osint.extract.entities.EntityType;
import it.jrc.osint.util.ui.StructuredContentProviderAdapter;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Select Entity Types Dialog 
 * 
 * It acts as a View for the Entity types selection dialog. This class uses the controller
 * {@link SelectEntityTypesController} to access the model {@link SelectEntityTypesModel}.
 * 
 *   
 *
 */
class SelectEntityTypesDialog extends Dialog {

	// the controller
	private SelectEntityTypesController controller; 
	/**
	 * Both are created in createDialogArea and stay null until the dialog area exists.
	 */
	private Table typesTable;
	private TableViewer typesTableViewer;
	
	/**
	 * A String input gives one row, a List gives its sorted elements, and any other input gives no
	 * rows.
	 */
	private class EntityTypesListContentProvider extends StructuredContentProviderAdapter {
		
		@SuppressWarnings("unchecked")
		public Object[] getElements(Object input) {
			if (input instanceof String) {
				return new String[] { (String) input };
			}
			if (input instanceof List<?>) {
				List<EntityType> typesList = (List<EntityType>) input;
				// Sorts the input list in place by EntityType's natural ordering, so the
				// controller's list is reordered too.
				Collections.sort(typesList);
				return typesList.toArray();
			}
			return new Object[0];
		}
		
	}
	
	private class EntityTypeLabelProvider extends LabelProvider implements ITableLabelProvider {

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			switch (columnIndex) {
			case 0:
				if (element instanceof String) return (String) element;
				return element.toString();
			// A non-EntityType element in column 1 falls through to the default case and reads
			// "unknown idx 1".
			case 1:
				if (element instanceof EntityType) return typeVisibleLabel((EntityType) element);
			default:
				return "unknown idx " + columnIndex;
			}
		}
	}
	
	private class VisibleColumnEditingSupport extends EditingSupport {

		public VisibleColumnEditingSupport(TableViewer viewer) {
			super(viewer);
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			// The checkbox editor flips the Boolean from getValue and passes the result to
			// setValue.
			return new CheckboxCellEditor(null, SWT.CHECK);
		}

		@Override
		protected boolean canEdit(Object element) {
			return true;
		}

		@Override
		protected Object getValue(Object element) {
			// A type shows as visible exactly when its id is in the model's selected set.
			return controller.isTypeVisible((EntityType) element);
		}

		@Override
		protected void setValue(Object element, Object value) {
			// The controller stores the new state in the model and then schedules a refresh of
			// this table.
			controller.changeVisibleStateOfType((EntityType) element, (Boolean) value);
		}
		
	}
	
	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	SelectEntityTypesDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * The controller must be supplied, because createDialogArea and the editing support call it;
	 * the one-argument constructor leaves it null.
	 */
	SelectEntityTypesDialog(Shell parentShell, SelectEntityTypesController controller) {
		this(parentShell);	
		this.controller = controller;
	}
	
	/**
	 * Configure the shell.
	 * @param newShell
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Select Visible Entity Types");
	}
	
	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(1, false));
		
		Label lblSelectVisibleEntity = new Label(container, SWT.NONE);
		lblSelectVisibleEntity.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblSelectVisibleEntity.setText("Filter visible entity types:");
		
		// The table gets its own composite because TableColumnLayout must be the layout of the
		// table's parent, with the table as its only child.
		Composite typesTableContainer = new Composite(container, SWT.NONE);
		typesTableContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		TableColumnLayout columnLayout = new TableColumnLayout();
		typesTableContainer.setLayout(columnLayout);
		
		// The table for entity types
		typesTable = new Table(typesTableContainer, SWT.FULL_SELECTION | SWT.BORDER);
		typesTable.setHeaderVisible(true);
		typesTable.setLinesVisible(true);
		typesTableViewer = new TableViewer(typesTable);
		typesTableViewer.setContentProvider(new EntityTypesListContentProvider());
		typesTableViewer.setLabelProvider(new EntityTypeLabelProvider());

		// Create first column
		TableColumn nameColumn = new TableColumn(typesTable, SWT.NONE);
		nameColumn.setText("Entity Type");
		TableViewerColumn nameColumnViewer = new TableViewerColumn(typesTableViewer, nameColumn);
		nameColumnViewer.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The placeholder String row gets an empty name; EntityType rows show their name.
				if (element instanceof String)
					return "";
				if (element instanceof EntityType) {
					return ((EntityType) element).getName();
				}
				return "";
			}
		});
		// Extra width is split 80:20 between the name and visible columns, with minimum widths of
		// 150 and 100 pixels.
		ColumnWeightData nameColumnWeightData = new ColumnWeightData(80);
		nameColumnWeightData.minimumWidth = 150;
		columnLayout.setColumnData(nameColumn, nameColumnWeightData);

		// Second column
		TableColumn visibleColumn = new TableColumn(typesTable, SWT.NONE);
		visibleColumn.setText("Visible");
		TableViewerColumn visibleColumnViewer = new TableViewerColumn(typesTableViewer, visibleColumn);
		visibleColumnViewer.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element == null) return "";
				if (element instanceof EntityType) {
					EntityType t = (EntityType) element;
					return typeVisibleLabel(t);
				}
				return "";
			}
		});
		ColumnWeightData visibleColumnWeigthData = new ColumnWeightData(20);
		visibleColumnWeigthData.minimumWidth = 100;
		columnLayout.setColumnData(visibleColumn, visibleColumnWeigthData);

		// set editable second column support
		visibleColumnViewer.setEditingSupport(new VisibleColumnEditingSupport(typesTableViewer));

		// Runs last because the controller calls setEntityTypesTableInput, which needs
		// typesTableViewer to exist.
		controller.onViewCreation();
		return container;
	}
	
	/**
	 * Create contents of the button bar.
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(495, 388);
	}

	///////////////////////// View private methods /////////////////////////
	
	private String typeVisibleLabel(EntityType aType) {
		// The label is read from the model through the controller, so a refresh after a toggle
		// shows the new state.
		if (controller.isTypeVisible(aType))
			return "visible";
		return "not visible";
	}
	
	void setEntityTypesTableInput(List<EntityType> availableTypes) {
		typesTableViewer.setInput(availableTypes);
	}
	
	void refreshEntityTypesTable() {
		Display dsp = getShell().getDisplay();
		// The refresh is queued on the UI thread and runs after the current editing callback
		// returns, not inside it. getShell() must be non-null, so the dialog has to be open.
		dsp.asyncExec(new Runnable() {
			@Override
			public void run() {
				typesTableViewer.refresh();		
			}			
		});
	}
}
