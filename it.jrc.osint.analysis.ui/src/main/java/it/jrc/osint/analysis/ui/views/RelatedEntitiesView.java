/*
 * Eclipse view that shows the entities of the active editor's EntityContainer in a tree built by
 * EntityTreeViewer, with RelatedEntitiesViewController handling the data. A part listener passes
 * container activation, opening and closing to the controller's onRefreshData and onClearData, and
 * it uses isCurrentContainer to skip reloading the container already shown. When the view itself
 * closes, the listener unregisters itself and calls onViewClosed. The context menu is rebuilt each
 * time it is shown, with the tree viewer's entries first and then the text-location actions. The
 * tree is the site's selection provider.
 */
package it.jrc.osint.analysis.ui.views;

import it.jrc.osint.analysis.EntityContainer;
import it.jrc.osint.extract.entities.Entity;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.ui.PartListenerAdapter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;

public class RelatedEntitiesView extends ViewPart {

    public final static String VIEW_ID = "it.jrc.osint.analysis.ui.views.RelatedEntitiesView"; //$NON-NLS-1$
    private static final Logger log = LogManager.getLogger(RelatedEntitiesView.class.getName());
    
    private PartListenerImpl partListener;
    private TreeViewer treeViewer;  
    private EntityTreeViewer entityTreeViewer;
    /**
     * Created when the field is initialised, with this view; the constructor then hands it to
     * EntityTreeViewer, so the view and the tree share one controller.
     */
    private RelatedEntitiesViewController controller = new RelatedEntitiesViewController(this);
    
    private class PartListenerImpl extends PartListenerAdapter {
	
	protected boolean isEntityContainerPart(IWorkbenchPart part){
	    if(part == null){
		return false;
	    }
	    if(part.getAdapter(EntityContainer.class) != null){
		return true;
	    }
	    return false;
	}
	
	@Override
	public void partActivated(IWorkbenchPart part) {
	    if(isEntityContainerPart(part)){
		EntityContainer partEntityContainer = part.getAdapter(EntityContainer.class);
		if(controller.isCurrentContainer(partEntityContainer) == false){
		    controller.onRefreshData(partEntityContainer);
		}    
	    }
	}

	@Override
	public void partBroughtToTop(IWorkbenchPart part) {
	    if(isEntityContainerPart(part)){
		// Unlike partActivated there is no else branch, but bringing a part without a container to
		// the top still leaves the current data in place.
		if(controller.isCurrentContainer(part.getAdapter(EntityContainer.class)) == false) {
		    controller.onRefreshData(part.getAdapter(EntityContainer.class));
		}
	    } 
	}

	@Override
	public void partClosed(IWorkbenchPart part) {
	    if(isEntityContainerPart(part)){
		if(controller.isCurrentContainer(part.getAdapter(EntityContainer.class))) {
		    controller.onClearData();
		}
	    }
	    // The listener also hears about this view closing; it unregisters there and notifies the
	    // controller, since dispose below only calls super.
	    if(RelatedEntitiesView.this == part){
		getSite().getPage().removePartListener(partListener);
		controller.onViewClosed();
	    }
	}

	@Override
	public void partOpened(IWorkbenchPart part) {
	    if(isEntityContainerPart(part)){
		// Editors opened out of sight are not loaded.
		if(getSite().getPage().isPartVisible(part)) {
		    controller.onRefreshData(part.getAdapter(EntityContainer.class));
		}
	    }
	}
	
    }
        

    
    public RelatedEntitiesView() {
	entityTreeViewer = new EntityTreeViewer(controller);
    }

    /**
     * Create contents of the view part.
     * @param parent
     */
    @Override
    public void createPartControl(Composite parent) {
	Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new FillLayout());

        // The tree must exist before initializeMenu, which attaches the context menu to its
        // control.
        treeViewer = entityTreeViewer.createPartControl(container, getSite());
        // Makes the tree's selection available to other workbench parts through the site.
        getSite().setSelectionProvider(treeViewer);
        
        initializeToolBar();
        initializeMenu();
        
        partListener = new PartListenerImpl();
        getSite().getPage().addPartListener(partListener);
        
        // Loads the editor that is already active, because the part listener only reports later
        // events.
        refresh();
    }
    
    private MenuManager menuMgr;

    /**
     * Initialize the menu.
     */
    private void initializeMenu() {
	//create the menu manager
	menuMgr = new MenuManager("#PopupMenu");    //$NON-NLS-1$
	// Old items are dropped before each showing, so the listener below refills the menu from the
	// current selection.
	menuMgr.setRemoveAllWhenShown(true);
		
	//refill the menu each time it is shown
	menuMgr.addMenuListener(new IMenuListener() {
			
	    @Override
	    public void menuAboutToShow(IMenuManager manager) {
	        RelatedEntitiesView.this.entityTreeViewer.fillContextMenu(manager);
	        fillContextMenu(manager);
	    }
	});

	//create the associated menu in the entity tree view
	Menu menu = menuMgr.createContextMenu(treeViewer.getControl());
	treeViewer.getControl().setMenu(menu);
    }

    private void fillContextMenu(IMenuManager manager) {

	//get the current selection
	IStructuredSelection ss = (IStructuredSelection)treeViewer.getSelection();
		
	//create the actions by first defining flags
	if ((ss == null) || ss.isEmpty()) return;

	boolean multiSelection = false;
	if (ss.size() > 1) {
	    multiSelection = true;
	}
	Object firstSelectedObject = ss.getFirstElement();

	// Only the first selected element is checked; when it is not an entity node, none of these
	// entries are added.
	if ((firstSelectedObject instanceof TreeNode) == false) return;
	
        TreeNode tn = (TreeNode) firstSelectedObject; 
        if(!(tn.getValue() instanceof Entity)) return;
        
	// A single selection also gets the per-entity action; a multiple selection gets only the
	// show-all entry.
	if (!multiSelection) {
		
	    manager.add(new Separator());
    	
	    IAction showEntityTextLocations = showEntityTextLocationAction((Entity)tn.getValue());
	    manager.add(showEntityTextLocations);
	
	}
	
	//finally the show all entities text locations action
	manager.add(new Separator());  
	IAction showAllEntitiesTextLocationAction = showAllEntitiesTextLocationAction();
	manager.add(showAllEntitiesTextLocationAction);
    }
    
    private IAction showEntityTextLocationAction(final Entity anEntity) {
	IAction highlightEntityAction = new Action() {
	    @Override
	    public void run() {
		try {
		    controller.showEntityTextLocations(anEntity);
		} catch (Throwable t){
		    log.error("Failed to highlight entity", t);
		}
	    }
	};
	highlightEntityAction.setText("Show Text Locations");
	return highlightEntityAction;
    }
    
    private IAction showAllEntitiesTextLocationAction() {
	IAction highlightEntityAction = new Action() {
	    @Override
	    public void run() {
		try {
		    // The show-all entry works by resetting the text markup through the controller.
		    controller.resetTextMarkup();
		} catch (Throwable t){
		    log.error("Failed to reset text markup", t);
		}
	    }
	};
	highlightEntityAction.setText("Show All Entities Text Locations");
	return highlightEntityAction;
    }
    
    /**
     * Initialize the toolbar.
     */
    private void initializeToolBar() {
        getViewSite().getActionBars().getToolBarManager();
    }


    @Override
    public void setFocus() {
    }
    
    EntityTreeViewer getEntityTreeViewer(){
	return entityTreeViewer;
    }
    
    public void refresh(){
	// Does nothing when there is no active editor or when it does not adapt to EntityContainer;
	// otherwise the controller loads that container.
	log.debug("Refresh requested");
	IEditorPart editorPart = getSite().getPage().getActiveEditor();
	if(editorPart == null){
	    return;
	}
	EntityContainer entityContainer = editorPart.getAdapter(EntityContainer.class);
	if(entityContainer != null){
	    controller.onRefreshData(entityContainer);
	}
    }
    
    @Override
    public void dispose() {
	super.dispose();	 
    }    
}
