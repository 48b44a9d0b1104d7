/*
 * A JFace dialog that lists document ids in a one-column table, labelled by document title, so the
 * user can pick documents to open. createDialogArea builds the table and then calls the
 * controller's onViewCreation, which sets the model as input and disables Open. Each selection
 * change copies the selected ids into a new set and hands it to the controller. Row labels are
 * looked up through the workspace service's case project meta items. Button enabling and table
 * refresh are posted asynchronously to the UI thread.
 */
package it.jrc.osint.analysis.ui.graph;

import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.ResourceId;
import it.jrc.osint.analysis.ui.AnalysisUIPlugin;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.metadata.RepositoryMetaData;
import it.jrc.osint.util.ui.StructuredContentProviderAdapter;
import it.jrc.osint.workspace.CaseProject;
import it.jrc.osint.workspace.WorkspaceService;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

class ConnectingDocumentsDialog extends Dialog {
	private static final Logger log = LogManager.getLogger( ConnectingDocumentsDialog.class.getName() );
	private ConnectingDocumentsController controller;
	private Table documentsTable;
	private TableViewer documentsTableViewer;	
	private Button openButton;
	
	/**
	 * Accepts either a String, giving a single row, or a Set of ResourceId, giving one row per id;
	 * any other input gives no rows.
	 */
	private class DocumentsContentProvider  extends StructuredContentProviderAdapter {

		@Override
		public Object[] getElements(Object input) {
			if( input instanceof String ) {
				// header row
				return new String[]{(String) input};
				
			} else	if( input instanceof Set<?> ) {				
				@SuppressWarnings("unchecked")
				Set<ResourceId> docIds = (Set<ResourceId>) input;
				return docIds.toArray();
				
			} else {
				// invalid input 
				return new Object[0];
			}
		}
	
	}
	
	
	/**
	 * For a String element, column 0 shows the string and column 1 is blank. For a ResourceId,
	 * column 0 shows the document label and every other column shows the id's text.
	 */
	private class DocumentsLabelProvider extends LabelProvider implements ITableLabelProvider {
			
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {			
			if(element instanceof String ) {
				// header
				switch( columnIndex ) {
					case 0: //document title column 
						return (String) element;
					
					case 1:
						return "";
						
					default:
						return "unknown idx " + columnIndex;
				}
				
			} else if( element instanceof ResourceId ) {
				ResourceId docId = (ResourceId) element;
				switch( columnIndex ) {
					case 0: // document title column
						return getDocumentLabel( docId );
						
					default:
						return docId.toString();
				}
				
			} else {
				// invalid input
				return null;
			}
		}
	}
	
	/**
	 * Built in setModel from the two entities and shown as the shell text.
	 */
	private String title = ""; 
	
	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	ConnectingDocumentsDialog(Shell parentShell) {
		super(parentShell);
	}
	
	/**
	 * The controller must be set before createDialogArea runs, because that method and the
	 * selection listener call it.
	 */
	ConnectingDocumentsDialog(Shell parentShell, ConnectingDocumentsController controller) {
		this(parentShell);
		this.controller = controller;
	}

	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(1, false));
		
		Label lblSelectVisibleEntity = new Label(container, SWT.NONE);
		lblSelectVisibleEntity.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblSelectVisibleEntity.setText("Select documents to open:");
		
		Composite typesTableContainer = new Composite(container, SWT.NONE);
		typesTableContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		TableColumnLayout columnLayout = new TableColumnLayout();
		typesTableContainer.setLayout(columnLayout);
		
		// SWT.MULTI lets several rows be selected at once, so the selection handed to the
		// controller can hold many ids.
		documentsTable = new Table(typesTableContainer, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		documentsTable.addSelectionListener(new SelectionAdapter() {
			@SuppressWarnings("unchecked")
			@Override
			public void widgetSelected( SelectionEvent e ) {
				// The viewer's selection holds the input elements, the ResourceIds. They are
				// copied into a fresh set, so each change replaces the model's selection with a
				// new object.
				IStructuredSelection sel = (IStructuredSelection) documentsTableViewer.getSelection();
				Set<ResourceId> selectedDocs = new HashSet<ResourceId>();
				selectedDocs.addAll( sel.toList() );
				controller.setSelectedDocs( selectedDocs);
			}
		});
		documentsTable.setHeaderVisible(true);
		documentsTable.setLinesVisible(true);
			
		documentsTableViewer = new TableViewer(documentsTable);
		documentsTableViewer.setContentProvider( new DocumentsContentProvider());
		documentsTableViewer.setLabelProvider( new DocumentsLabelProvider());
		
		TableColumn nameColumn = new TableColumn(documentsTable, SWT.NONE);
		nameColumn.setText("Title");
		TableViewerColumn nameColumnViewer = new TableViewerColumn(documentsTableViewer, nameColumn);
		nameColumnViewer.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Returns an empty string for a String element, unlike DocumentsLabelProvider,
				// which shows the string itself.
				if(element instanceof String ) {
					// header row
					return "";
				} else if( element instanceof ResourceId ){
					// document row
					return getDocumentLabel(( ResourceId) element );
				} else {
					// invalid input
					return "";
				}
				
			}
		});
		// Weight 80 with a 150-pixel minimum; as the table's only column, it takes the table's
		// width.
		ColumnWeightData nameColumnWeightData = new ColumnWeightData(80);
		nameColumnWeightData.minimumWidth = 150;
		columnLayout.setColumnData(nameColumn, nameColumnWeightData);
		
		// This call must follow the viewer's creation, because the controller's setModel call sets
		// the viewer's input and the shell text.
		controller.onViewCreation();
		
		return container;
	}

	/**
	 * Create contents of the button bar.
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The default OK button is relabelled Open, so pressing it closes the dialog with OK_ID,
		// which openView returns to its caller.
		openButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		openButton.setText( "Open" );
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point( 495, 388 );
	}

	void setModel( ConnectingDocumentsModel model ) {
		// The model's id set itself becomes the input, and DocumentsContentProvider turns it into
		// one row per id.
		documentsTableViewer.setInput( model.getDocumentIds() );		
		// Entities are joined through their toString. Example: entities "A" and "B" give the title
		// Documents connecting "A" and "B".
		title = "Documents connecting \"" + model.getSourceEntity() + "\" and \"" + model.getDestEntity() + "\"";
		getShell().setText(title);
	}

	void refreshEntityTypesTable() {
		// The refresh is posted to the shell's display and runs later on the UI thread, so it can
		// be requested from any thread.
		Display dsp = this.getShell().getDisplay();
		dsp.asyncExec( new Runnable() {
			public void run() {
				documentsTableViewer.refresh();
			}
		});
	}
	
	/**
	 * Fallback order: the meta item title, then the file name from RepositoryMetaData, then the
	 * id's string. Example: an empty title with file name "report.pdf" gives "report.pdf". A
	 * missing meta item is logged and shown as an error label instead.
	 */
	private String getDocumentLabel( ResourceId resourceId ) {
		String label = null;		

		WorkspaceService ws = AnalysisUIPlugin.getWorkspaceService();
		CaseProject cp = ws.getCaseProjectByDocumentId( resourceId );
		DocumentMetaItem metaItem = cp.getMetaItem( resourceId );
		
		if(metaItem == null) {		
			log.error( "Connecting document not found");
			return "error: Document not found" ;
		}
		
		label = metaItem.getTitle();
		if(label == null || "".equals(label)   ) {
			RepositoryMetaData rmd = new RepositoryMetaData(metaItem);
			label = rmd.getFileName();
		}
		
		if(label == null || "".equals(label)  )
			label = resourceId.toString();
		
		return label;
	}
	
	/**
	 * The change is posted to the UI thread. When it is called from createDialogArea, the runnable
	 * runs after the button bar, which is built after the dialog area, has been created. The null
	 * check covers the case where no button exists yet.
	 */
	public void setOpenButtonEnabled( final boolean enabled ) {
		Display.getDefault().asyncExec( new Runnable() {
			public void run() {
				if( openButton != null ) {
					openButton.setEnabled(enabled);
				}
			}
		});
	}
}
