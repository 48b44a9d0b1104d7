/*
 * Shows, in an Eclipse view, a read-only combo of category names, a label naming the active config
 * project, and a tree of matching documents. createPartControl builds the widgets and wires user
 * actions (picking a category, double-clicking a document) and this view's part lifecycle events
 * to a CategoryBrowserController, which is created together with the view. The controller in turn
 * calls the package-private methods such as setComboCategories, setActiveConfigProject and
 * showCategoryMatcherResults. Each of those queues its widget work with Display.asyncExec, so the
 * updates happen on the UI thread. Status and progress text is shown as tree rows of doctype
 * "message", built from DocForTreeViewer just like the result rows.
 */
package it.jrc.osint.cmatcher.ui.views;

import it.jrc.osint.ResourceId;
import it.jrc.osint.cmatcher.ui.CmatcherUIPlugin;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.ui.LabelProviderAdapter;
import it.jrc.osint.util.ui.PartListenerAdapter;
import it.jrc.osint.util.ui.StructuredContentProviderAdapter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;

public class CategoryBrowserView extends ViewPart {

	public static final String ID = "it.jrc.osint.cmatcher.ui.views.CategoryBrowserView";

	private static final Logger log = LogManager.getLogger(CategoryBrowserView.class.getName());

	/**
	 * Shows a String element as it is, and any other element as an empty string.
	 */
	private class SelectCategoryComboViewerLabelProvider extends LabelProviderAdapter {
		@Override
		public String getText(Object element) {
			if (element instanceof String) {
				return (String) element;
			}
			return "";
		}
	}

	/**
	 * Turns the combo input into its entries: a single String becomes a one-element array, a List
	 * is treated as a list of strings and copied into an array, and any other input, null
	 * included, yields null.
	 */
	private class SelectCategoryComboViewerContentProvider extends StructuredContentProviderAdapter {

		@Override
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof String) {
				return new String[] { (String) inputElement };
			}
			if (inputElement instanceof List) {
				List<String> categories = (List<String>) inputElement;
				return categories.toArray(new String[0]);
			}
			return null;
		}
	}

	/**
	 * Each row shows its label, and its icon is chosen by doctype. Message rows get no icon, rows
	 * with children get the folder image, and leaf rows get a registry image keyed by doctype,
	 * with unknown types falling back to the html image; for example a leaf with doctype "pdf"
	 * gets "pdf_document".
	 */
	private class DocumentTreeLabelProvider extends LabelProvider {
		@Override
		public String getText(Object element) {
			DocForTreeViewer row = (DocForTreeViewer) element;
			return row.getLabel();
		}

		@Override
		public Image getImage(Object element) {
			DocForTreeViewer row = (DocForTreeViewer) element;
			// Tested before the child count, so message rows get no icon even though they are
			// leaves.
			if (row.getDocType().equals("message"))
				return null;
			if (row.children.length == 0) {
				if (row.getDocType().equals("html")) {
					return CmatcherUIPlugin.getPlugin().getImageRegistry().get("html_document");
				} else if (row.getDocType().equals("txt")) {
					return CmatcherUIPlugin.getPlugin().getImageRegistry().get("txt_document");
				} else if (row.getDocType().equals("pdf")) {
					return CmatcherUIPlugin.getPlugin().getImageRegistry().get("pdf_document");
				} else if (row.getDocType().equals("doc")) {
					return CmatcherUIPlugin.getPlugin().getImageRegistry().get("word_document");
				} else if (row.getDocType().equals("ptx")) {
					return CmatcherUIPlugin.getPlugin().getImageRegistry().get("powerpoint_document");
				} else if (row.getDocType().equals("xls")) {
					return CmatcherUIPlugin.getPlugin().getImageRegistry().get("excel_document");
				} else {
					return CmatcherUIPlugin.getPlugin().getImageRegistry().get("html_document");
				}
			} else {
				return CmatcherUIPlugin.getPlugin().getImageRegistry().get("folder");
			}
		}
	}

	/**
	 * Walks the parent and children links of DocForTreeViewer directly, while the root rows come
	 * from ArrayContentProvider, so the tree input must be an array or collection of rows.
	 */
	private class DocumentTreeContentProvider extends ArrayContentProvider implements ITreeContentProvider {

		@Override
		public Object[] getChildren(Object parentElement) {
			DocForTreeViewer row = (DocForTreeViewer) parentElement;
			return row.children;
		}

		@Override
		public Object getParent(Object element) {
			DocForTreeViewer document = (DocForTreeViewer) element;
			return document.parent;
		}

		@Override
		public boolean hasChildren(Object element) {
			DocForTreeViewer row = (DocForTreeViewer) element;
			if (row.children.length > 0)
				return true;
			else
				return false;
		}
	}

	/**
	 * The listener is registered on the whole workbench page and hears every part, so each event
	 * is passed on to the controller only when the part is this view.
	 */
	private class PartListenerImpl extends PartListenerAdapter {

		@Override
		public void partClosed(IWorkbenchPart part) {
			super.partClosed(part);
			if (CategoryBrowserView.this == part) {
				controller.onPartClosed();
			}
		}

		@Override
		public void partDeactivated(IWorkbenchPart part) {
			super.partDeactivated(part);
			if (CategoryBrowserView.this == part) {
				controller.onPartDeactivated();
			}
		}

		@Override
		public void partActivated(IWorkbenchPart part) {
			super.partActivated(part);
			if (CategoryBrowserView.this == part) {
				controller.onPartActivated();
			}
		}

		@Override
		public void partBroughtToTop(IWorkbenchPart part) {
			super.partBroughtToTop(part);
			if (CategoryBrowserView.this == part) {
				controller.onPartBroughtToTop();
			}
		}

		@Override
		public void partOpened(IWorkbenchPart part) {
			super.partOpened(part);
			if (CategoryBrowserView.this == part) {
				controller.onPartOpened();
			}
		}

	}

	/**
	 * Built in a field initializer, before createPartControl runs, so the controller is already
	 * there for the listeners and callbacks set up below.
	 */
	private CategoryBrowserController controller = new CategoryBrowserController(this);

	private PartListenerImpl partListener;
	private Composite categoriesComposite;
	private Composite resultCatComposite;
	private Label activeConfigProjectLabel;
	private Combo selectCategoryCombo;
	private ComboViewer selectCategoryComboViewer;
	private Composite resultsTitleComposite;
	private Label resultsLabel;
	private TreeViewer resultTreeViewer;
	/**
	 * A bold font, created on the first call to setActiveConfigProject and disposed together with
	 * the label it is set on.
	 */
	private Font activeConfigProjectFont;

	/**
	 * Create contents of the view part.
	 * 
	 * @param parent
	 */
	@Override
	public void createPartControl(Composite parent) {

		partListener = new PartListenerImpl();

		// The listener stays registered on the page until removeListeners is called.
		getSite().getPage().addPartListener(partListener);

		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(1, false));

		categoriesComposite = new Composite(container, SWT.NONE);
		categoriesComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		categoriesComposite.setLayout(new GridLayout(3, false));

		Label sourceConfigProjectLabel = new Label(categoriesComposite, SWT.READ_ONLY);
		GridData gd_sourceConfigProjectLabel = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_sourceConfigProjectLabel.horizontalIndent = 5;
		sourceConfigProjectLabel.setLayoutData(gd_sourceConfigProjectLabel);
		sourceConfigProjectLabel.setSize(74, 15);
		sourceConfigProjectLabel.setText("Active Config Project:");

		activeConfigProjectLabel = new Label(categoriesComposite, SWT.READ_ONLY);
		// Spans the two remaining columns of the three-column grid, which fills the first row; the
		// combo below spans two columns in the same way.
		GridData gd_activeConfigProjectLabel = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
		gd_activeConfigProjectLabel.horizontalIndent = 5;
		activeConfigProjectLabel.setLayoutData(gd_activeConfigProjectLabel);
		activeConfigProjectLabel.setSize(74, 15);
		activeConfigProjectLabel.setText("");

		Label selectCategoryLabel = new Label(categoriesComposite, SWT.NONE);
		GridData gd_selectCategoryLabel = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_selectCategoryLabel.horizontalIndent = 5;
		selectCategoryLabel.setLayoutData(gd_selectCategoryLabel);
		selectCategoryLabel.setSize(74, 15);
		selectCategoryLabel.setText("Select Category:");

		selectCategoryComboViewer = new ComboViewer(categoriesComposite, SWT.READ_ONLY);

		selectCategoryComboViewer.setContentProvider(new SelectCategoryComboViewerContentProvider());
		selectCategoryComboViewer.setLabelProvider(new SelectCategoryComboViewerLabelProvider());

		selectCategoryCombo = selectCategoryComboViewer.getCombo();
		selectCategoryCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// Reads the viewer's selection instead of the combo index, so the controller gets the
		// category string itself; selections that are not Strings are ignored.
		selectCategoryCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection sel = (IStructuredSelection) selectCategoryComboViewer.getSelection();
				Object selectedObject = sel.getFirstElement();
				if (selectedObject instanceof String) {
					String category = (String) selectedObject;
					getController().setSelectedCategory(category);
				}

			}
		});

		categoriesComposite.layout(true);

		resultCatComposite = new Composite(container, SWT.BORDER);
		resultCatComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		resultCatComposite.setLayout(new GridLayout(1, false));

		// search results subtitle composite
		resultsTitleComposite = new Composite(resultCatComposite, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		resultsTitleComposite.setLayout(gridLayout);
		resultsTitleComposite.setLayoutData(gridData);

		// Makes a bold copy of the label's default font. The new Font is a system resource created
		// here, so it is disposed when the label is disposed.
		Label categoryMatchResultsLabel = new Label(resultsTitleComposite, SWT.NULL);
		Font initialFont = categoryMatchResultsLabel.getFont();
		Device device = initialFont.getDevice();

		FontData[] fontData = initialFont.getFontData();
		for (int i = 0; i < fontData.length; i++) {
			fontData[i].setStyle(SWT.BOLD);
		}

		Font newFont = new Font(device, fontData);
		categoryMatchResultsLabel.setFont(newFont);
		categoryMatchResultsLabel.addDisposeListener(e -> newFont.dispose());
		categoryMatchResultsLabel.setText("Category matching results: ");

		resultsLabel = new Label(resultsTitleComposite, SWT.NONE);
		resultsLabel.setText("");

		Composite resultTreeComposite = new Composite(resultCatComposite, SWT.NONE);
		GridData gd_resultTreeComposite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_resultTreeComposite.horizontalIndent = 3;
		resultTreeComposite.setLayoutData(gd_resultTreeComposite);
		resultTreeComposite.setLayout(new FillLayout(SWT.HORIZONTAL));
		// SWT.SINGLE allows only one selected row, so the first selected element in the
		// double-click handler is the row that was clicked.
		resultTreeViewer = new TreeViewer(resultTreeComposite, SWT.SINGLE);

		resultTreeViewer.setLabelProvider(new DocumentTreeLabelProvider());
		resultTreeViewer.setContentProvider(new DocumentTreeContentProvider());
		resultTreeViewer.addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {
				try {
					IStructuredSelection selection = (IStructuredSelection) event.getSelection();
					DocForTreeViewer doc = (DocForTreeViewer) selection.getFirstElement();
					// Only rows without children are opened. Any exception, such as the one from
					// an empty selection, is logged here and does not reach the SWT event loop.
					if (doc.isDocument()) {
						controller.openDocument(new ResourceId(doc.getResourceId()), getSite());
					}
				} catch (Throwable t) {
					log.error("Failed to open document view", t);
				}
			}
		});

		// Publishes tree selections to the workbench selection service, so that other parts can
		// react to them.
		getSite().setSelectionProvider(resultTreeViewer);

		createActions();
		initializeToolBar();
		initializeMenu();
		// Called last, once every widget the controller may touch has been built.
		controller.onViewCreation();
	}

	public void refresh() {

	}

	public void removeListeners() {
		getSite().getPage().removePartListener(partListener);
	}

	/**
	 * Create the actions.
	 */
	private void createActions() {

	}

	/**
	 * Initialize the toolbar.
	 */
	private void initializeToolBar() {

	}

	/**
	 * Initialize the menu.
	 */
	private void initializeMenu() {

	}

	@Override
	public void setFocus() {

	}

	/**
	 * Queues an update that shows the model's active config project name in black, or "Not found"
	 * in red when it is null. The model is read when the queued task runs, so the label shows the
	 * state at that moment, not at the time of this call.
	 */
	void setActiveConfigProject() {

		Display dsp = getSite().getShell().getDisplay();
		dsp.asyncExec(new Runnable() {
			@Override
			public void run() {

				try {
					Color red = dsp.getSystemColor(SWT.COLOR_RED);
					Color black = dsp.getSystemColor(SWT.COLOR_BLACK);
					// Created once and reused on later calls; the dispose listener ties the font's
					// lifetime to the label.
					if (activeConfigProjectFont == null) {
						activeConfigProjectFont = new Font(dsp, "Tahoma", 9, SWT.BOLD);
						getActiveConfigProjectLabel().addDisposeListener(e -> activeConfigProjectFont.dispose());
					}
					Font font = activeConfigProjectFont;

					getActiveConfigProjectLabel().setFont(font);
					if (getController().getModel().getActiveConfigProject() == null) {
						getActiveConfigProjectLabel().setForeground(red);
						getActiveConfigProjectLabel().setText("Not found");
					} else {
						getActiveConfigProjectLabel().setForeground(black);
						getActiveConfigProjectLabel()
								.setText(getController().getModel().getActiveConfigProject().getName());
					}
					getCategoriesComposite().layout();
				} catch (Throwable t) {
					log.error("Failed to get colors from the system", t);
				}

			}
		});
	}

	/**
	 * Queues disabling of the combo on the UI thread, so any thread may call this.
	 */
	void disableComboCategories() {

		Display dsp = getSite().getShell().getDisplay();
		dsp.asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					getCategoryComboViewer().getCombo().setEnabled(false);
				} catch (Throwable t) {
					log.error("Failed to disable combo viewer", t);
				}
			}
		});
	}

	/**
	 * Queues enabling of the combo on the UI thread, so any thread may call this.
	 */
	void enableComboCategories() {
		Display dsp = getSite().getShell().getDisplay();
		dsp.asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					getCategoryComboViewer().getCombo().setEnabled(true);
				} catch (Throwable t) {
					log.error("Failed to disable combo viewer", t);
				}
			}
		});
	}

	/**
	 * Queues setting the combo selection to the model's current category. The controller and model
	 * are checked for null when the task runs.
	 */
	void setSelectCategory() {
		Display dsp = getSite().getShell().getDisplay();
		dsp.asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					if (getController() != null && getController().getModel() != null) {
						StructuredSelection selection = new StructuredSelection(
								getController().getModel().getSelectedCategory());
						getCategoryComboViewer().setSelection(selection);
					}

				} catch (Throwable t) {
					log.error("Failed to set the selected category", t);
				}
			}
		});
	}

	void setComboCategories(List<String> categories) {
		Display dsp = getSite().getShell().getDisplay();
		dsp.asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					// The input is first reset to an empty list, then set to the given list and
					// refreshed, after which the composite is laid out again.
					getCategoryComboViewer().setInput(new ArrayList<String>());
					getCategoryComboViewer().setInput(categories);
					getCategoryComboViewer().refresh();
					getCategoriesComposite().layout();
				} catch (Throwable t) {
					log.error("Failed to show message to TreeViewer", t);
				}
			}
		});
	}

	/**
	 * Replaces the whole tree with a single message row. It returns at once when the tree has not
	 * been built yet, meaning before createPartControl.
	 */
	void showOneLineProgressMessage(String msg) {

		if (resultTreeViewer == null) {
			return;
		}

		Display dsp = getSite().getShell().getDisplay();
		dsp.asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					DocForTreeViewer[] messageRows = { new DocForTreeViewer(msg, "", "message") };
					getResultTreeViewer().setInput(messageRows);
					getResultTreeViewer().refresh();
				} catch (Throwable t) {
					log.error("Failed to show message to TreeViewer", t);
				}
			}
		});

	}

	/**
	 * Works like showOneLineProgressMessage, but each newline-separated line becomes its own
	 * message row; "Loading\nStep 2" shows two rows. String.split drops trailing empty strings, so
	 * a trailing newline adds no blank row.
	 */
	void showSeveralLinesProgressMessage(String msg) {

		if (resultTreeViewer == null) {
			return;
		}

		Display dsp = getSite().getShell().getDisplay();
		dsp.asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					String[] lines = msg.split("\n");
					DocForTreeViewer[] messageRows = new DocForTreeViewer[lines.length];
					for (int i = 0; i < lines.length; i++) {
						messageRows[i] = new DocForTreeViewer(lines[i], "", "message");
					}
					getResultTreeViewer().setInput(messageRows);
					getResultTreeViewer().refresh();
				} catch (Throwable t) {
					log.error("Failed to show message to TreeViewer", t);
				}
			}
		});
	}

	public Label getResultLabel() {
		return resultsLabel;
	}

	public TreeViewer getResultTreeViewer() {
		return resultTreeViewer;
	}

	public ComboViewer getCategoryComboViewer() {
		return selectCategoryComboViewer;
	}

	public Label getActiveConfigProjectLabel() {
		return activeConfigProjectLabel;
	}

	public CategoryBrowserController getController() {
		return controller;
	}

	public Composite getCategoriesComposite() {
		return categoriesComposite;
	}

	/**
	 * Picks one of three cases from the model's selected category. An empty dataset with a
	 * non-empty category shows "No documents found for such category". A non-empty category with
	 * rows shows the rows. A null or empty category shows "Please select a category" whatever the
	 * dataset holds, so three rows with category "" take that last branch. dataset must not be
	 * null, because its length is read first.
	 */
	public void showCategoryMatcherResults(final DocForTreeViewer[] dataset) {

		if (dataset.length == 0 && this.getSelectedCategory() != null && this.getSelectedCategory().length() > 0) {

			showOneLineProgressMessage("No documents found for such category");

		} else if (this.getSelectedCategory() != null && this.getSelectedCategory().length() != 0) {
			Display dsp = getSite().getShell().getDisplay();
			dsp.asyncExec(new Runnable() {
				@Override
				public void run() {
					try {
						// The array becomes the tree input: its elements are the root rows, and
						// their children arrays give the deeper levels.
						getResultTreeViewer().setInput(dataset);
						getResultTreeViewer().refresh();
					} catch (Throwable t) {
						log.error("Failed to show the search results", t);
					}
				}
			});
		}
		else {
			showOneLineProgressMessage("Please select a category");
		}
	}

	/**
	 * Reads the model on the calling thread, not inside a queued UI task.
	 */
	private String getSelectedCategory() {
		return getController().getModel().getSelectedCategory();
	}
}
