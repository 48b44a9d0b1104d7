/*
 * An Eclipse workbench view for browsing entities. The user picks a case project from a combo,
 * runs a text search, and steps back through a trail of earlier navigation steps, while results
 * appear in a tree built by EntityTreeViewer. Every user event is forwarded to
 * EntityBrowserController, which answers through the package-private setters below; these queue
 * their widget updates on the display thread with asyncExec. The view starts in three steps: the
 * constructor wires the tree helper to the controller, init hands the saved memento to the
 * controller, and createPartControl builds the widgets and then calls controller.onViewCreation.
 */
package it.jrc.osint.analysis.ui.views;

import it.jrc.osint.ResourceId;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.concurrent.LoggingRunnable;
import it.jrc.osint.util.ui.LabelProviderAdapter;
import it.jrc.osint.util.ui.PartListenerAdapter;
import it.jrc.osint.util.ui.StructuredContentProviderAdapter;
import it.jrc.osint.workspace.CaseProject;

import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

public class EntityBrowserView extends ViewPart {

	public static final String ID = "it.jrc.osint.analysis.ui.views.EntityBrowserView";
	private static final Logger log = LogManager.getLogger(EntityBrowserView.class.getName());
	
	private Text entitySearchText;
	
	private Combo sourceProjectCombo;
	
	private ComboViewer sourceProjectComboViewer;
	
	private Combo userActionCombo;
	
	private ComboViewer userActionComboViewer;
	
	private TreeViewer resultTreeViewer;
	
	private Button entitySearchButton;
	
	private MenuManager menuMgr;
	
	private EntityTreeViewer entityTreeViewer;
	
	/**
	 * Built during field initialization, before the constructor body runs, so it already exists
	 * when the constructor passes it to EntityTreeViewer.
	 */
	private EntityBrowserController controller = new EntityBrowserController(this);
	
	private PartListenerImpl partListener;
	
	
	/**
	 * Accepts either a single String, shown as the only entry, or a List of CaseProject; any other
	 * input yields null elements.
	 */
	private class SourceProjectComboViewerContentProvider extends StructuredContentProviderAdapter {

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
		 */
		@Override
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof String) {
				return new String[] { (String)inputElement };
			}
			if (inputElement instanceof List) {
				// The cast is unchecked, so a list holding anything other than CaseProject fails
				// with an ArrayStoreException at toArray.
				List<CaseProject> projects = (List<CaseProject>)inputElement;
				return projects.toArray(new CaseProject[0]);
			}
			return null;
		}
		
	}
	
	
	/**
	 * Strings are shown as they are and projects by name; any other element gets an empty label.
	 */
	private class SourceProjectComboViewerLabelProvider extends LabelProviderAdapter {

		/*
		 * (non-Javadoc)
		 * @see it.jrc.osint.util.ui.LabelProviderAdapter#getText(java.lang.Object)
		 */
		@Override
		public String getText(Object element) {
			if (element instanceof String) {
				return (String)element;
			} else if (element instanceof CaseProject) {
				return ((CaseProject)element).getName();
			}
			return "";
		}
		
	}


	/**
	 * Mirrors the project provider: a single String placeholder, or the List of navigation steps
	 * the controller supplies through setUserActionStack.
	 */
	private class UserActionComboViewerContentProvider extends StructuredContentProviderAdapter {

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
		 */
		@Override
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof String) {
				return new String[] { (String)inputElement };
			}
			if (inputElement instanceof List) {
				List<EntityBrowserModel.NavigationStep> actionTrail = 
						(List<EntityBrowserModel.NavigationStep>)inputElement;
				return actionTrail.toArray(new EntityBrowserModel.NavigationStep[0]);
			}
			return null;
		}
		
	}


	/**
	 * Unlike the project label provider, this one returns null rather than an empty string for
	 * elements it does not recognise.
	 */
	private class UserActionComboViewerLabelProvider extends LabelProviderAdapter {

		/*
		 * (non-Javadoc)
		 * @see it.jrc.osint.util.ui.LabelProviderAdapter#getText(java.lang.Object)
		 */
		public String getText(Object element) {
			if (element instanceof String) {
				return (String)element;
			} else if (element instanceof EntityBrowserModel.NavigationStep) {
				return ((EntityBrowserModel.NavigationStep)element).toString();
			}
			return null;
		}
		
	}


	
	/**
	 * The page reports events for every part it holds, so each method checks identity against this
	 * view and forwards only this view's own lifecycle events to the controller.
	 */
	private class PartListenerImpl extends PartListenerAdapter {

		@Override
		public void partClosed(IWorkbenchPart part) {
			super.partClosed(part);
			if (EntityBrowserView.this==part) {
				EntityBrowserView.this.controller.onPartClosed();
			}
		}

		@Override
		public void partDeactivated(IWorkbenchPart part) {
			super.partDeactivated(part);
			if (EntityBrowserView.this==part) {
				EntityBrowserView.this.controller.onPartDeactivated();
			}
		}
		
		@Override
		public void partActivated(IWorkbenchPart part) {
			super.partActivated(part);
			if (EntityBrowserView.this==part) {
				EntityBrowserView.this.controller.onPartActivated();
			}
		}

		@Override
		public void partBroughtToTop(IWorkbenchPart part) {
			super.partBroughtToTop(part);
			if (EntityBrowserView.this==part) {
				EntityBrowserView.this.controller.onPartBroughtToTop();
			}
		}

		@Override
		public void partOpened(IWorkbenchPart part) {
			super.partOpened(part);
			if (EntityBrowserView.this==part) {
				EntityBrowserView.this.controller.onPartOpened();
			}
		}

	}



	public EntityBrowserView() {
		entityTreeViewer = new EntityTreeViewer(this.controller);
	}

	
	public EntityTreeViewer getEntityTreeViewer() {
		return entityTreeViewer;
	}


	/**
	 * Builds, from top to bottom, the project selector row, a bordered area holding the search
	 * field and button, the navigation combo, and the result tree, which takes all spare height.
	 */
	@Override
	public void createPartControl(Composite parent) {

		partListener = new PartListenerImpl();
		// Registered on the page before any widget exists; it stays registered until
		// removeListeners is called.
		getSite().getPage().addPartListener(partListener);

		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(1, false));

		Composite searchComposite = new Composite(container, SWT.NONE);
		searchComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		searchComposite.setLayout(new GridLayout(3, false));

		Label sourceProjectLabel = new Label(searchComposite, SWT.NONE);
		GridData gd_sourceProjectLabel = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_sourceProjectLabel.horizontalIndent = 5;
		sourceProjectLabel.setLayoutData(gd_sourceProjectLabel);
		sourceProjectLabel.setSize(74, 15);
		sourceProjectLabel.setText("Select Project:");

		// READ_ONLY limits the user to listed entries; SWT.NONE is zero, so OR-ing it in changes
		// nothing.
		sourceProjectComboViewer = new ComboViewer(searchComposite, SWT.NONE|SWT.READ_ONLY);
		sourceProjectComboViewer.setContentProvider(new SourceProjectComboViewerContentProvider());
		sourceProjectComboViewer.setLabelProvider(new SourceProjectComboViewerLabelProvider());

		sourceProjectCombo = sourceProjectComboViewer.getCombo();
		sourceProjectCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		sourceProjectCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// get the selection from the viewer
				IStructuredSelection sel = (IStructuredSelection)sourceProjectComboViewer.getSelection();
				Object selectedObject = sel.getFirstElement();
				// A String placeholder selection is ignored, so only a real CaseProject reaches
				// the controller.
				if (selectedObject instanceof CaseProject) {
					controller.selectProject((CaseProject)selectedObject);
				}
			}
		});

		Composite searchResultComposite = new Composite(container, SWT.BORDER);
		searchResultComposite.setLayout(new GridLayout(1, false));
		searchResultComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		Composite entitySearchComposite = new Composite(searchResultComposite, SWT.NONE);
		entitySearchComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		entitySearchComposite.setLayout(new GridLayout(2, false));

		entitySearchText = new Text(entitySearchComposite, SWT.BORDER|SWT.SEARCH);
		entitySearchText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		entitySearchText.setSize(522, 21);

		entitySearchButton = new Button(entitySearchComposite, SWT.NONE);
		entitySearchButton.setText("Search");
		entitySearchButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				controller.performEntitySearch();
			}
		});
		// Pressing Return in the search field starts the same search as the button, but only while
		// the button is enabled, so disabling the button also blocks this path.
		entitySearchText.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				if (e.detail==SWT.TRAVERSE_RETURN) {
					if (entitySearchButton.isEnabled()) {
						controller.performEntitySearch();
					}
				}
			}
		});
		

		Composite navigateComposite = new Composite(searchResultComposite, SWT.NONE);
		navigateComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		GridLayout gl_navigateComposite = new GridLayout(1, false);
		gl_navigateComposite.verticalSpacing = 2;
		gl_navigateComposite.marginWidth = 0;
		navigateComposite.setLayout(gl_navigateComposite);

		userActionComboViewer = new ComboViewer(navigateComposite, SWT.READ_ONLY);
		userActionCombo = userActionComboViewer.getCombo();
		userActionCombo.setToolTipText("Navigate back to list of entities or search result");
		GridData gd_userActionCombo = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_userActionCombo.horizontalIndent = 5;
		userActionCombo.setLayoutData(gd_userActionCombo);

		userActionComboViewer.setContentProvider(new UserActionComboViewerContentProvider());
		userActionComboViewer.setLabelProvider(new UserActionComboViewerLabelProvider());

		userActionCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection sel = (IStructuredSelection)userActionComboViewer.getSelection();
				Object selectedObject = sel.getFirstElement();
				// Picking any step in the trail asks the controller to return to that step.
				if (selectedObject instanceof EntityBrowserModel.NavigationStep) {
					controller.navigateBack((EntityBrowserModel.NavigationStep)selectedObject);
				}
			}
		});

		Composite resultTreeComposite = new Composite(searchResultComposite, SWT.NONE);
		GridData gd_resultTreeComposite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_resultTreeComposite.horizontalIndent = 5;
		resultTreeComposite.setLayoutData(gd_resultTreeComposite);
		resultTreeComposite.setLayout(new FillLayout(SWT.HORIZONTAL));

		// EntityTreeViewer owns the tree; the viewer it returns is made the site's selection
		// provider so other workbench parts can track what is selected in the results.
		resultTreeViewer = entityTreeViewer.createPartControl(resultTreeComposite, getSite());

		getSite().setSelectionProvider(resultTreeViewer);

		createActions();
		initializeToolBar();
		initializeMenu();
		
		// Called last so that any data the controller pushes back finds every widget already
		// created.
		controller.onViewCreation();

	}

	
	/**
	 * Undoes the registration made in createPartControl; without it the page keeps a reference to
	 * this view's listener.
	 */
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
		// Create the menu manager
		menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied before each display and refilled by fillContextMenu, so its entries
		// are built afresh every time it opens.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				entityTreeViewer.fillContextMenu(manager);
			}
		});

		// Create the menu and add it for entityTreeViewer
		Menu menu = menuMgr.createContextMenu(resultTreeViewer.getControl());
		resultTreeViewer.getControl().setMenu(menu);
	}
	

	/**
	 * Set the focus.
	 */
	public void setFocus() { }
	
	
	
	public void showRelatedEntities(long anEntity, ResourceId projectId) {
		controller.showRelatedEntities(anEntity, projectId);
	}
	
	
	public Set<String> getVisibleEntityTypes() {
		return controller.getVisibleEntityTypes();
	}
	
	
	public void setVisibleEntityTypes(Set<String> visibleTypes) {
		controller.setVisibleEntityTypes(visibleTypes);
	}
	
	
	public void setOrderByMode(String mode) {
		controller.setOrderByMode(mode);
	}

	

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.ViewPart#init(org.eclipse.ui.IViewSite, org.eclipse.ui.IMemento)
	 */
	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		// The superclass runs first so the site is set; the memento may be null when no state was
		// saved, and the controller receives it as it is.
		super.init(site, memento);
		controller.init(memento);		
	}

	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.ViewPart#saveState(org.eclipse.ui.IMemento)
	 */
	@Override
	public void saveState(IMemento memento) {
		super.saveState(memento);
		// The controller writes its own state into the same memento that the superclass has just
		// handled.
		controller.saveState(memento);
	}


	/**
	 * Safe to call from a non-UI thread: it returns at once, and the combo changes later on the
	 * display thread, with any failure logged rather than thrown.
	 */
	void setSourceProjects(final List<CaseProject> projects) {
		Display dsp = getSite().getShell().getDisplay();
		dsp.asyncExec(new LoggingRunnable(log) {
			public void runWithLogging() {
				try {
					sourceProjectComboViewer.setInput(projects);
				} catch (Throwable t) {
					log.error("Failed to set list of source projects", t);
				}
			}
		});
	}
	

	void selectSourceProject(final CaseProject project) {
		Display dsp = getSite().getShell().getDisplay();
		dsp.asyncExec(new LoggingRunnable(log) {
			public void runWithLogging() {
				try {
					StructuredSelection selection;
					// A null project clears the combo's selection instead of selecting nothing.
					if (project==null) {
						selection = StructuredSelection.EMPTY;
					} else {
						selection = new StructuredSelection(project);
					}
					sourceProjectComboViewer.setSelection(selection);
				} catch (Throwable t) {
					log.error("Failed to set selected project", t);
				}
			}
		});
	}

	
	void showProgressMessage(final String msg) {
		// Before createPartControl has run there is no tree, so the message is dropped silently.
		if (resultTreeViewer==null) {
			return;
		}
		Display dsp = getSite().getShell().getDisplay();
		dsp.asyncExec(new LoggingRunnable(log) {
			public void runWithLogging() {
				try {
					// The whole tree input is replaced by the message String, so any earlier
					// results are no longer shown.
					resultTreeViewer.setInput(msg);
					resultTreeViewer.refresh();
				} catch (Throwable t) {
					log.error("Failed to set input to TreeViewer", t);
				}
			}
		});
	}
	
	
	/**
	 * Unlike the other setters, the runnable is posted unwrapped, so it gets no logging or catch
	 * from this class.
	 */
	void asyncExecInDisplayThread(Runnable runnable) {
		Display dsp = getSite().getShell().getDisplay();
		dsp.asyncExec(runnable);
	}

	
	void setSearch(final String searchTerm) {
		Display dsp = getSite().getShell().getDisplay();
		dsp.asyncExec(new LoggingRunnable(log) {
			public void runWithLogging() {
				try {
					entitySearchText.setText(searchTerm);
					// Places the caret after the last character; for example, a term of 5
					// characters gives a selection at offset 5.
					entitySearchText.setSelection(searchTerm.length());
				} catch (Throwable t) {
					log.error("Failed to set search term", t);
				}
			}
		});
	}


	/**
	 * Reads the widget directly, so it must be called on the display thread; SWT rejects widget
	 * access from other threads.
	 */
	String getSearchTerm() {
		return entitySearchText.getText();
	}


	void setUserActionStack(final List<EntityBrowserModel.NavigationStep> entityStack) {
		Display dsp = getSite().getShell().getDisplay();
		dsp.asyncExec(new LoggingRunnable(log) {
			public void runWithLogging() {
				// An empty trail leaves the combo as it was; otherwise the first step is shown as
				// selected. Setting the selection from code does not fire the combo's selection
				// listener, so navigateBack is not called by this.
				if (!entityStack.isEmpty()) {
					userActionComboViewer.setInput(entityStack);
					StructuredSelection selection = new StructuredSelection(entityStack.get(0));
					userActionComboViewer.setSelection(selection);
				}
			}
		});
	}


}
