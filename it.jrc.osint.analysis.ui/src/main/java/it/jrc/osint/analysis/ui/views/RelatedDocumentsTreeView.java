/*
 * Eclipse view that lists the documents related to the entities in the active editor's
 * EntityContainer. A part listener follows editors on the workbench page. When an editor that
 * adapts to EntityContainer is activated, opened while visible or brought to top, refreshData
 * moves the change listener to that container, copies its entities, fetches the project's
 * AnalysisDatamodel and rebuilds the tree: the root "Documents", then document nodes, then
 * entity-type nodes, then entity nodes. entitySet and relatedDocumentsMap are view state that each
 * refresh rebuilds and clearData empties. Double-clicking a document node posts an event that
 * opens the document viewer.
 */
package it.jrc.osint.analysis.ui.views;

import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.ResourceId;
import it.jrc.osint.analysis.AnalysisDatamodel;
import it.jrc.osint.analysis.AnalysisService;
import it.jrc.osint.analysis.EntityContainer;
import it.jrc.osint.analysis.EntityContainerChangeListener;
import it.jrc.osint.analysis.relation.DocumentEntityRelation;
import it.jrc.osint.analysis.ui.AnalysisUIEventImpl;
import it.jrc.osint.analysis.ui.AnalysisUIPlugin;
import it.jrc.osint.extract.ExtractionService;
import it.jrc.osint.extract.entities.Entity;
import it.jrc.osint.extract.entities.EntityType;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.ui.PartListenerAdapter;
import it.jrc.osint.workspace.CaseProject;
import it.jrc.osint.workspace.WorkspaceService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.jface.viewers.TreeNodeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;

public class RelatedDocumentsTreeView extends ViewPart {

    public final static String VIEW_ID = "it.jrc.osint.analysis.ui.views.RelatedDocumentsView"; //$NON-NLS-1$
    
    private static final Logger log = LogManager.getLogger(RelatedDocumentsTreeView.class.getName());
    
    private TreeViewer treeViewer;
    private PartListenerImpl partListener;
    /**
     * The container now on display, and the only one that has entitySetChangeListener registered;
     * refreshData and clearData keep these two facts in step.
     */
    private EntityContainer entityContainer;
    
    private class PartListenerImpl extends PartListenerAdapter {
	
	/**
	 * A part qualifies only when it adapts to EntityContainer; the callbacks below ask for the
	 * adapter again to get the container itself.
	 */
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
		// The tree is rebuilt only when the activated part's container differs from the one shown,
		// so a focus change on the same editor costs nothing.
		if(entityContainer != part.getAdapter(EntityContainer.class)){
		    refreshData(part.getAdapter(EntityContainer.class), false);
		}
	    }
	}

	@Override
	public void partBroughtToTop(IWorkbenchPart part) {
	    if(isEntityContainerPart(part)){
		if(entityContainer != part.getAdapter(EntityContainer.class)) {
		    refreshData(part.getAdapter(EntityContainer.class), false);
		}
	    } else {
		// Unlike partActivated, bringing a part without a container to the top empties the view.
		clearData();
	    }
	}

	@Override
	public void partClosed(IWorkbenchPart part) {
	    if(isEntityContainerPart(part)){
		// The view is cleared only when the closed part's container is the one on display; closing
		// any other editor leaves the tree as it is.
		if(entityContainer == part.getAdapter(EntityContainer.class)) {
		    clearData();
		}
	    }
	}

	@Override
	public void partOpened(IWorkbenchPart part) {
	    if(isEntityContainerPart(part)){
		// Parts opened out of sight are not loaded, so an editor opened in the background does not
		// replace the data on display.
		if(getSite().getPage().isPartVisible(part)) {
		    refreshData(part.getAdapter(EntityContainer.class), false);
		}
	    }
	}
	
    }
    
    /**
     * Gathers, for one document id, the relations collected by calculateRelatedDocuments; the list
     * can hold the same relation or entity more than once.
     */
    private class DocumentEntitiesRelation {
	private String docId;
	private List<DocumentEntityRelation> entities = new ArrayList<DocumentEntityRelation>();
	
	public DocumentEntitiesRelation(String docId) {
	    this.docId = docId;
	}
	
	public String getDocumentId(){
	    return docId;
	}
	
	public void add(DocumentEntityRelation edr){
	    entities.add(edr);
	}
	
	/**
	 * Removes duplicates through a set: for example, three relations that name only two distinct
	 * entities give a set of two, by Entity's equals.
	 */
	public Set<Entity> getEntities(){
	    Set<Entity> entitySet = new HashSet<Entity>();
	    for(DocumentEntityRelation rel: entities){
		entitySet.add(rel.getEntity());
	    }
	    return entitySet;
	}
    }
    
    private class EntityTreeContentProvider extends TreeNodeContentProvider{
	@Override
	public Object[] getElements(Object inputElement) {
	    // The root node itself is never shown; its children, the document nodes, become the
	    // top-level items. Any other input, such as null, gives an empty tree.
	    if (inputElement instanceof TreeNode){
		TreeNode input = (TreeNode) inputElement;
		return input.getChildren();
	    } else {
		return new Object[0];
	    }
	}
    }
        
    /**
     * Provides labels and images for tree nodes; document nodes are labelled with the document title. 
     */
    private class EntityTreeLabelProvider extends LabelProvider{
	@Override
	public String getText(Object element) {
	    if (element instanceof TreeNode) {
		Object value = ((TreeNode)element).getValue();
		// Document nodes show the title from the project's meta item; when there is no meta item,
		// the label falls through to super.getText.
		if (value instanceof ResourceId) {
		    ResourceId resourceId = (ResourceId)value;
		    WorkspaceService ws = AnalysisUIPlugin.getWorkspaceService();
		    CaseProject cp = ws.getCaseProjectByDocumentId(resourceId);
		    DocumentMetaItem metaItem = cp.getMetaItem(resourceId);
		    if (metaItem != null) {
			return metaItem.getTitle();
		    } 
		} else {
		    // The root, type and entity nodes are labelled with their value's toString.
		    return ((TreeNode)element).getValue().toString();
		}
	    }
	    return super.getText(element);
	}
	
	@Override
    	public Image getImage(Object element) {
	    // Any error while finding an image is logged, and the node is then drawn with no image.
	    try {
		if(!(element instanceof TreeNode)){
		    return null;
		} 
		Object elementValue = ((TreeNode) element).getValue();
		if(elementValue instanceof EntityType){
		    EntityType type = (EntityType) elementValue;
		    String typeId = type.getId();
		    return AnalysisUIPlugin.getPlugin().getImageForEntityTypeId(typeId);
		} else if(elementValue instanceof Entity){
		    Entity entity = (Entity) elementValue;
		    // The entity's type string serves as the type id, so an entity shares the icon of its
		    // type node.
		    String typeId = entity.getType();
		    return AnalysisUIPlugin.getPlugin().getImageForEntityTypeId(typeId);
		} else if(elementValue instanceof ResourceId) {
		    return AnalysisUIPlugin.getPlugin().getImageRegistry().get("document");
		}
	    } catch (Throwable t) {
		log.error("Problem in EntityTreeLabelProvider", t);
		return null;
	    }

	    return null;
	}	
    }
     
    private class EntitySetChangeListenerImpl implements EntityContainerChangeListener {
	@Override
	public void entitiesChanged() {
	    // Reloads from the current container without forcing a datamodel reload, on the display's
	    // thread: the change may be reported on any thread.
	    Display.getDefault().asyncExec(new Runnable() {
		public void run() {
		    // The runnable can run after the view is disposed, and this check skips the refresh in
		    // that case.
		    if (!treeViewer.getControl().isDisposed()) {
			refreshData(entityContainer, false);
		    }
		}
	    });
	}
    }

    /**
     * Keyed by document id string; calculateRelatedDocuments clears and refills it on each refresh
     * that gets a datamodel.
     */
    private Map<String, DocumentEntitiesRelation> relatedDocumentsMap = new HashMap<String, DocumentEntitiesRelation>();
    /**
     * A copy of the container's entities taken at the last refresh, not a live reference to them.
     */
    private Set<Entity> entitySet = new HashSet<Entity>();
    private ResourceId projectId;
    
    /**
     * A single listener instance, so that removeChangeListener is given the same object that
     * addChangeListener received.
     */
    private EntitySetChangeListenerImpl entitySetChangeListener = new EntitySetChangeListenerImpl();

    public RelatedDocumentsTreeView() {
    }


    /**
     * Create contents of the view part.
     * @param parent
     */
    @Override
    public void createPartControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new FillLayout());

        treeViewer = new TreeViewer(container, SWT.NONE);
        
        treeViewer.addDoubleClickListener(new IDoubleClickListener(){

            @Override
            public void doubleClick(DoubleClickEvent event) {
                try {
                    IStructuredSelection selection = (IStructuredSelection) treeViewer.getSelection();
                    TreeNode node = (TreeNode) selection.getFirstElement();
                    Object nodeValue = node.getValue();
                    if(nodeValue instanceof ResourceId){
                        ResourceId docId = (ResourceId) nodeValue;
                        AnalysisUIPlugin.getEventBroker().postEvent(new AnalysisUIEventImpl("osint/analysis/ui/openDocumentViewer", docId));
                    }
                } catch (Throwable t){
                    log.error("Failed to open document view", t);
                }
            }
            
        });

        treeViewer.setContentProvider(new EntityTreeContentProvider());
        treeViewer.setLabelProvider(new EntityTreeLabelProvider());
        createActions();
        initializeToolBar();
        initializeMenu();
        
        // The listener is registered only after the viewer and its providers exist, because its
        // callbacks reach treeViewer through refreshData and clearData.
        partListener = new PartListenerImpl();
        getSite().getPage().addPartListener(partListener);
        
        // The part listener only hears of later changes, so this loads the editor that is already
        // active when the view opens.
        refresh(false);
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
     * Force a refresh of the data.
     */
    public void refresh(final boolean forceReload) {
	log.debug("Refresh requested");
	IEditorPart editorPart = getSite().getPage().getActiveEditor();
	if(editorPart == null){
	    return;
	}
	EntityContainer entityContainer = editorPart.getAdapter(EntityContainer.class);
	if(entityContainer != null){
	    refreshData(entityContainer, forceReload);
	}
    }
    
    private void clearData(){
	// The listener is removed first, so no later change report refreshes a cleared view.
	if(entityContainer != null){
	    entityContainer.removeChangeListener(entitySetChangeListener);
	}
	entityContainer = null;
	entitySet.clear();
	relatedDocumentsMap.clear();
	treeViewer.setInput(null);
    }
    
    private void refreshData(EntityContainer esProvider, boolean forceReload){
	if (esProvider == null) {
	    return;
	}
	// addChangeListener is called only when the container changes, so refreshing the same
	// container does not register it again.
	if (entityContainer != esProvider) {
	    if (entityContainer != null) {
		entityContainer.removeChangeListener(entitySetChangeListener);
	    }
	    esProvider.addChangeListener(entitySetChangeListener);
	}
	entityContainer = esProvider;
	this.entitySet.clear();
	this.entitySet.addAll(esProvider.getEntities());
	projectId = esProvider.getProjectId();
	
	TreeNode rootNode = new TreeNode("Documents");
	// When the datamodel reports isNull, the bare root node becomes the input and no documents are
	// built.
	AnalysisDatamodel adm = AnalysisUIPlugin.getAnalysisService().getAnalysisDatamodel(projectId, forceReload);
	if(adm.isNull() == false) {
	    calculateRelatedDocuments(entitySet, AnalysisUIPlugin.getAnalysisService(), adm);
	    
	    //construct the node structure
	    List<TreeNode> docNodesList = new LinkedList<TreeNode>();
	    // The documents follow the map's hash order and are not sorted.
	    for (String docId: relatedDocumentsMap.keySet()) {
		DocumentEntitiesRelation docERel = relatedDocumentsMap.get(docId);
		TreeNode docNode = new TreeNode(new ResourceId(docERel.getDocumentId()));
		
		// This local set hides the field and holds this document's entities only: every relation
		// the analysis service returned for the document, which can include entities that are not
		// in the container.
		Set<Entity> entitySet = docERel.getEntities();
		getEntitiesSubTree(docNode, entitySet);
	        
	        //collect the document node for the root
	        docNodesList.add(docNode);
	      
	    }
	    
	    TreeNode[] docNodes = null;
	    // When no documents were found, the input becomes null, the same as after clearData.
	    if (docNodesList.isEmpty() == false) {
		docNodes = docNodesList.toArray(new TreeNode[0]);
	        rootNode.setChildren(docNodes);
	    } else {
		rootNode = null;
	    }
	    treeViewer.setInput(rootNode);
	} else {
	    treeViewer.setInput(rootNode);
	}
    }

    /**
     * Groups the entities by type id and skips null entries, then fills rootNode in place; the
     * caller ignores the returned node.
     */
    private TreeNode getEntitiesSubTree(TreeNode rootNode, Set<Entity> entitySet) {
        //first create subgroups
        Map<String, Set<Entity>> entityTypeMap = new HashMap<String, Set<Entity>>();
        for (Entity entity: entitySet) {
            if (entity != null) {
        	String type = entity.getType();
        	Set<Entity> typeEntitySet = entityTypeMap.get(type);
        	if (typeEntitySet == null) {
        	    typeEntitySet = new HashSet<Entity>();
        	    entityTypeMap.put(type, typeEntitySet);
        	}
        	typeEntitySet.add(entity);
            }
        }
        
        //order treenode branches according to entity type list
        List<TreeNode> typeNodes = new LinkedList<TreeNode>();
	ExtractionService es = AnalysisUIPlugin.getExtractionService();
	// Type nodes follow the order of the extraction service's list. Types with no entities are
	// left out, and entities whose type id matches no listed type never appear.
	List<EntityType> entityTypeList = es.getEntityTypes();
	for (EntityType t: entityTypeList) {
	    TreeNode typeNode = new TreeNode(t);
            // get returns null for a type that has no entities, and createSubTreeForType treats
            // that as empty and leaves the node without children.
            createSubTreeForType(typeNode, entityTypeMap.get(t.getId()), t);
            if (typeNode.hasChildren()) {
        	//attach the sub node to the global node (if not empty)
        	typeNodes.add(typeNode);
            }
	}
	
        //attach type nodes to the root node
        TreeNode[] entityTypeNodes = typeNodes.toArray(new TreeNode[0]);
        rootNode.setChildren(entityTypeNodes);
        
        return rootNode;
    }
    
    private void createSubTreeForType(TreeNode parent, Set<Entity> entitySet, EntityType entityType) {
	TreeNode[] childNodes;
	
	//add child entity nodes								
	if (entitySet == null || entitySet.size() == 0) {
	    return;
	}
	// Entity nodes follow the HashSet's iteration order.
	childNodes = new TreeNode[entitySet.size()];								//the number of children is the size of the entity set
	int i=0;
	for (Entity entity: entitySet) {									//create the appropriate tree nodes 					
	    TreeNode newEntityNode = new TreeNode(entity);
	    childNodes[i++] = newEntityNode;
	}
	parent.setChildren(childNodes);			//attach the new entity nodes to the type node

    }

    
    private void calculateRelatedDocuments(Set<Entity> entitySet, AnalysisService as, AnalysisDatamodel ad) {
	//iterate over all the entities in the selection to get the set of related documents
	relatedDocumentsMap.clear();
	for (Entity entity: entitySet) {
	    
	    Set<ResourceId> relatedDocIds = ad.getRelatedDocumentIds(entity);	
	    for (ResourceId aDocId: relatedDocIds) {

		//add (entity,document) relation to document relations
		Set<DocumentEntityRelation> docRelations = as.getDocumentEntityRelations(aDocId);
		for(DocumentEntityRelation docRelation: docRelations){
		    addEntityDocumentRelation(docRelation);
		}
    	    }
	}
    }

    private void addEntityDocumentRelation(DocumentEntityRelation edr) {
	// Grouped by the relation's document id string; refreshData builds a ResourceId from that
	// string for the node.
	DocumentEntitiesRelation der = relatedDocumentsMap.get(edr.getDocumentId());
	if (der == null) {
	    der = new DocumentEntitiesRelation(edr.getDocumentId());
	    relatedDocumentsMap.put(edr.getDocumentId(), der);
	}
	der.add(edr);
    }

        
    @Override
    public void dispose() {
	// The page listener and the container listener are removed so that neither calls into the
	// disposed view.
	super.dispose();	 
	if(treeViewer != null && treeViewer.getTree() != null){
	    treeViewer.getTree().dispose();
	}
	if(partListener != null){
            getSite().getPage().removePartListener(partListener);
	}
	if(entityContainer != null){
	    entityContainer.removeChangeListener(entitySetChangeListener);
	}
    }
}
