package it.jrc.osint.index.ui.views;

import it.jrc.osint.ResourceId;
import it.jrc.osint.index.ui.IndexUIPlugin;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

/**
 * A View representing the local Index search results
 */
public class IndexSearchUIView extends ViewPart {

	/** The ID of the view as specified by the extension. */
	public static final String ID = "it.jrc.osint.index.ui.views.IndexSearchView";

	/** the logger. */
	private static final Logger log = LogManager.getLogger(IndexUIPlugin.class
			.getName());

	/** the Index Search UI controller for this view. */
	private IndexSearchUIController controller;

	/**
	 * These widgets are created in createPartControl and are null before it runs.
	 */
	private Composite srtitlecomposite;
	private Composite resultLocalSearchComposite;
	private Text querySearchText;
	private Button querySearchButton;
	private Label resultsLabel;
	private TreeViewer resultTreeViewer;

	/**
	 * c'tor
	 */
	public IndexSearchUIView() {

		// create a new controller for this view
		controller = new IndexSearchUIController(this);
	}

	@Override
	public void dispose() {
		controller.dispose();
		super.dispose();
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 * 
	 * @see ViewPart#createPartControl(Composite)
	 */
	public void createPartControl(Composite parent) {

		// create the main container
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(1, false));

		// create the composite for search
		Composite searchComposite = new Composite(container, SWT.NONE);
		searchComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false, 1, 1));
		// Four columns: the label, the text field spanning two, and the button.
		searchComposite.setLayout(new GridLayout(4, false));

		// create a label and its text field
		Label searchQueryLabel = new Label(searchComposite, SWT.NONE);
		GridData gd_searchQueryLabel = new GridData(SWT.LEFT, SWT.CENTER,
				false, false, 1, 1);
		gd_searchQueryLabel.horizontalIndent = 5;
		searchQueryLabel.setLayoutData(gd_searchQueryLabel);
		searchQueryLabel.setText("Search query:");

		querySearchText = new Text(searchComposite, SWT.BORDER);
		GridData gd_searchQueryText = new GridData(SWT.LEFT, SWT.LEFT, false,
				false, 2, 1);
		gd_searchQueryText.widthHint = 200;
		gd_searchQueryText.heightHint = 20;
		querySearchText.setLayoutData(gd_searchQueryText);

		// add focus listener to search text
		FocusListener focusListener = new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
			}
			@Override
			public void focusGained(FocusEvent e) {
				// Re-lays out the results title row so the count label is sized to its current
				// text.
				srtitlecomposite.layout();
			}
		};
		querySearchText.addFocusListener(focusListener);

		// add key listener to search text
		querySearchText.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				// Enter in the query field runs the same steps as the Search button.
				if (e.detail == SWT.TRAVERSE_RETURN) {
					controller.performLocalSearch(querySearchText.getText());
					srtitlecomposite.layout();
					resultTreeViewer.expandAll();
				}
			}
		});

		// create a search Button
		querySearchButton = new Button(searchComposite, SWT.NONE);
		querySearchButton.setText("Search");
		querySearchButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				controller.performLocalSearch(querySearchText.getText());
				srtitlecomposite.layout();
				resultTreeViewer.expandAll();
			}
		});

		// create the composite for search results
		resultLocalSearchComposite = new Composite(container, SWT.BORDER);
		resultLocalSearchComposite.setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, true, 1, 1));
		resultLocalSearchComposite.setLayout(new GridLayout(1, false));

		// create a composite for search title
		srtitlecomposite = new Composite(resultLocalSearchComposite, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		// Two columns: the bold heading and the count label beside it.
		gridLayout.numColumns = 2;

		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		srtitlecomposite.setLayout(gridLayout);
		srtitlecomposite.setLayoutData(gridData);

		// create a label for search results
		Label searchresultsLabel = new Label(srtitlecomposite, SWT.NONE);
		Font initialFont = searchresultsLabel.getFont();

		Device device = initialFont.getDevice();
		FontData[] fontData = initialFont.getFontData();

		for (int i = 0; i < fontData.length; i++) {
			// setStyle replaces the whole style, so an italic default font becomes plain bold.
			fontData[i].setStyle(SWT.BOLD);
		}

		final Font newFont = new Font(device, fontData);
		searchresultsLabel.setFont(newFont);
		searchresultsLabel.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				newFont.dispose();
			}
		});

		searchresultsLabel.setText("Search results:  ");

		// create a label for search results numbers
		resultsLabel = new Label(srtitlecomposite, SWT.NONE);
		resultsLabel.setText("");

		// create a composite for search results: Tree
		Composite resultTreeComposite = new Composite(
				resultLocalSearchComposite, SWT.NONE);
		GridData gd_resultTreeComposite = new GridData(SWT.FILL, SWT.FILL,
				true, true, 1, 1);
		gd_resultTreeComposite.horizontalIndent = 3;

		resultTreeComposite.setLayoutData(gd_resultTreeComposite);
		resultTreeComposite.setLayout(new FillLayout(SWT.HORIZONTAL));

		// SWT.SINGLE allows one selected node, so getFirstElement in the double-click handler is
		// the whole selection.
		resultTreeViewer = new TreeViewer(resultTreeComposite, SWT.SINGLE);
		resultTreeViewer.setLabelProvider(new DocumentTreeLabelProvider());
		resultTreeViewer.setContentProvider(new DocumentTreeContentProvider());
		resultTreeViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {

				// Errors from opening are logged here so a double-click never passes an exception
				// to the workbench.
				try {
					IStructuredSelection selection = (IStructuredSelection) event
							.getSelection();
					DocForTreeViewer doc = (DocForTreeViewer) selection
							.getFirstElement();

					// open a document only for leaves
					if (doc.isDocument()) {
						controller.openDocument(new ResourceId(doc
								.getResourceId()), getSite());
					}
				} catch (Throwable t) {
					log.error("Failed to open document view", t);
				}
			}
		});

		// register the Index TreeViewer as view's SelectionProvider
		getSite().setSelectionProvider(resultTreeViewer);

		// Set up the menu
		createActions();
		initializeToolBar();
		initializeMenu();

	}

	/**
	 * Create the actions
	 */
	private void createActions() {
	}

	/**
	 * Initialize the toolbar
	 */
	private void initializeToolBar() {
	}

	/**
	 * Initialize the menu
	 */
	private void initializeMenu() {
	}

	@Override
	public void setFocus() {
	}

	/**
	 * Get the Search results Label
	 * 
	 * @return search result label
	 */
	public Label getSearchResultLabel() {
		return resultsLabel;
	}

	/**
	 * Get the search results TreeViewer.
	 * 
	 * @return this TreeViewer.
	 */
	public TreeViewer getIndexSearchTreeViewer() {
		return resultTreeViewer;
	}

	/**
	 * Clean the search results label.
	 */
	public void cleanSearchResultLabel() {

		this.getSearchResultLabel().setText("");

		// make sure its visible or not
		srtitlecomposite.layout();
	}

	/**
	 * Show search results
	 * 
	 * @param dataset
	 *            the projects with their documents
	 */
	public void setSearchResults(final DocForTreeViewer[] dataset) {

		// Reached from the index event listener. asyncExec queues the update to run later on the
		// UI thread and returns at once.
		Display dsp = getSite().getShell().getDisplay();
		dsp.asyncExec(new Runnable() {

			@Override
			public void run() {

				try {
					// Only documents are counted, not project rows. Example: two projects holding
					// 1 and 4 hits show "5 documents found".
					getSearchResultLabel().setText(
							controller.getNumberDocumentsRetrieved(dataset)
									+ " documents found");
					// The project array becomes the input. ArrayContentProvider turns it into root
					// rows, and getChildren adds the documents.
					getIndexSearchTreeViewer().setInput(dataset);
					getIndexSearchTreeViewer().refresh();
					getIndexSearchTreeViewer().expandAll();
					srtitlecomposite.layout();
				} catch (Throwable t) {
					log.error("Failed to show the search results", t);
				}
			}
		});
	}

	/**
	 * Show message to TreeViewer
	 * 
	 * @param msg
	 *            the message to show
	 */
	public void showProgressMessage(final String msg) {
		
		// Messages sent before createPartControl are dropped, because the tree does not exist yet.
		if(this.resultTreeViewer == null)
			return;

		Display dsp = getSite().getShell().getDisplay();
		dsp.asyncExec(new Runnable() {

			@Override
			public void run() {

				try {

					// A single childless "message" node, which the label provider draws without an
					// icon.
					DocForTreeViewer[] temp = new DocForTreeViewer[1];
					temp[0] = new DocForTreeViewer(msg, "", "message");

					getIndexSearchTreeViewer().setInput(temp);
					getIndexSearchTreeViewer().refresh();

				} catch (Throwable t) {
					log.error("Failed to show message to TreeViewer", t);
				}
			}
		});
	}

	/**
	 * Disable the search
	 */
	public void disableSearch() {

		Display dsp = getSite().getShell().getDisplay();
		dsp.asyncExec(new Runnable() {

			public void run() {
				try {

					// Only the query field and button change; the result tree stays usable.
					querySearchText.setEnabled(false);
					querySearchButton.setEnabled(false);
					srtitlecomposite.layout();
				} catch (Throwable t) {
					log.error("Failed to disable the search", t);

				}
			}
		});
	}

	/**
	 * Enable the search
	 */
	public void enableSearch() {

		Display dsp = getSite().getShell().getDisplay();
		dsp.asyncExec(new Runnable() {

			public void run() {
				try {
					querySearchText.setEnabled(true);
					querySearchButton.setEnabled(true);
					srtitlecomposite.layout();
				} catch (Throwable t) {
					log.error("Failed to enable the search", t);
				}
			}
		});
	}

	/**
	 * The label provider for document viewer for Index search expanded tree.
	 */
	private class DocumentTreeLabelProvider extends LabelProvider {

		/** c'tor. */
		public DocumentTreeLabelProvider() {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.jface.viewers.LabelProvider#getText(java.lang.Object)
		 */
		public String getText(Object element) {
			// Every element in this tree is a DocForTreeViewer, so the cast holds for any input
			// this view sets.
			DocForTreeViewer docu = (DocForTreeViewer) element;
			return docu.getLabel();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.jface.viewers.BaseLabelProvider#getImage(java.lang.Object
		 * )
		 */
		public Image getImage(Object element) {

			Image fl;
			DocForTreeViewer docu = (DocForTreeViewer) element;

			// no images when showing progress messages
			if (docu.getDocType().equals("message"))
				return null;

			// icons for document and folder
			if (docu.children.length == 0) {

				// Type strings must equal the index "type" values exactly. Any unmatched type
				// falls through to the HTML icon.
				if (docu.getDocType().equals("html")) { // html

					fl = IndexUIPlugin.getPlugin().getImageRegistry().get(
							IndexUIPlugin.HTML_DOCUMENT_IMAGE);
					return fl;

				} else if (docu.getDocType().equals("txt")) { // txt

					fl = IndexUIPlugin.getPlugin().getImageRegistry().get(
							IndexUIPlugin.TXT_DOCUMENT_IMAGE);
					return fl;

				} else if (docu.getDocType().equals("pdf")) { // pdf

					fl = IndexUIPlugin.getPlugin().getImageRegistry().get(
							IndexUIPlugin.PDF_DOCUMENT_IMAGE);
					return fl;

				} else if (docu.getDocType().equals("doc")) { // doc (Word)

					fl = IndexUIPlugin.getPlugin().getImageRegistry().get(
							IndexUIPlugin.WORD_DOCUMENT_IMAGE);
					return fl;

				} else if (docu.getDocType().equals("ptx")) { // ptx
																// (Powerpoint)

					fl = IndexUIPlugin.getPlugin().getImageRegistry().get(
							IndexUIPlugin.POWERPOINT_DOCUMENT_IMAGE);
					return fl;

				} else if (docu.getDocType().equals("xls")) { // xls (Excel)

					fl = IndexUIPlugin.getPlugin().getImageRegistry().get(
							IndexUIPlugin.EXCEL_DOCUMENT_IMAGE);
					return fl;

				} else { // default document image

					fl = IndexUIPlugin.getPlugin().getImageRegistry().get(
							IndexUIPlugin.HTML_DOCUMENT_IMAGE);
					return fl;
				}

			} else { // because its folder

				// Any node with children gets the folder icon, whatever its type.
				fl = IndexUIPlugin.getPlugin().getImageRegistry().get(
						IndexUIPlugin.FOLDER_IMAGE);

				return fl;
			}
		}
	}

	/**
	 * The content provider for document viewer for Index search expanded tree.
	 */
	private class DocumentTreeContentProvider extends ArrayContentProvider
			implements ITreeContentProvider {

		/** c'tor. */
		public DocumentTreeContentProvider() {
		}

		/**
		 * Root rows come from ArrayContentProvider.getElements on the input array. This method
		 * adds the document level under each project.
		 */
		@Override
		public Object[] getChildren(Object parentElement) {

			DocForTreeViewer docu = (DocForTreeViewer) parentElement;
			return docu.children;
		}

		@Override
		public Object getParent(Object element) {
			DocForTreeViewer document = (DocForTreeViewer) element;
			// Null for root rows, since only the array constructor sets parent.
			return document.parent;
		}

		@Override
		public boolean hasChildren(Object element) {

			DocForTreeViewer docu = (DocForTreeViewer) element;
			// Must agree with getChildren, so expand arrows appear only on nodes that actually
			// have documents.
			if (docu.children.length > 0)
				return true;
			else
				return false;
		}
	}
}
