/*
 * Builds and shows a three-column SWT tree of extracted entities grouped under their entity types,
 * where each entity row expands on demand into the documents it relates to. A caller first runs
 * createPartControl to create the Tree and TreeViewer, then builds a root node with
 * computeEntitiesTree or computeRelatedEntitiesTree and passes it to setInput, which applies it on
 * the UI thread. Entity counts come from an EntityRelationshipData, while document lists,
 * per-document counts, type objects and workspace labels come from the controller, which also
 * carries out the open, graph and related-entity actions. Both comparators read the shared orderBy
 * field at sort time, so a mode change only affects sorts done after it.
 */
package it.jrc.osint.analysis.ui.views;

import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.ResourceId;
import it.jrc.osint.analysis.EntityRelationshipData;
import it.jrc.osint.analysis.ui.AnalysisUIPlugin;
import it.jrc.osint.extract.entities.Entity;
import it.jrc.osint.extract.entities.EntityType;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.metadata.RepositoryMetaData;
import it.jrc.osint.util.concurrent.LoggingRunnable;
import it.jrc.osint.workspace.CaseProject;
import it.jrc.osint.workspace.WorkspaceService;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.jface.viewers.TreeNodeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IWorkbenchPartSite;

public class EntityTreeViewer {

	private static final Logger log = LogManager.getLogger(EntityTreeViewer.class.getName());

	/**
	 * These three strings are the modes setOrderByMode expects; for any other string, entities
	 * sort by occurrence count ascending (plain comparator, default branch) and documents sort by
	 * label.
	 */
	public static final String ORDER_BY_OCCURENCE_COUNT = "occurrencesCount";
	public static final String ORDER_BY_ALPHABETIC = "alphabetic";
	public static final String ORDER_BY_RELATED_DOCS_COUNT = "relatedDocsCount";

	
	
	/**
	 * Descends only into TreeNode objects; anything else is a leaf. getElements shows the children
	 * of a root TreeNode rather than the root itself, shows a String input as one row, and returns
	 * an empty array for null or for a root with no children, so an empty result draws an empty
	 * tree.
	 */
	private class EntityTreeContentProvider extends TreeNodeContentProvider {

		

		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof TreeNode) {
				return super.getChildren(parentElement);
			}
			return new Object[0];
		}

		public Object getParent(Object element) {
			if (element instanceof TreeNode) {
				return super.getParent(element);
			}
			return null;
		}

		public boolean hasChildren(Object element) {
			if (element instanceof TreeNode) {
				return super.hasChildren(element);
			}
			return false;
		}

		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof TreeNode) {
				TreeNode input = (TreeNode) inputElement;
				if (input.hasChildren())
					return input.getChildren();
			}
			if (inputElement instanceof String) {
				return new String[] { (String) inputElement };
			}
			return new Object[0];

		}


	}

	/**
	 * Lets the label provider draw the first column's text and icon without knowing whether a row
	 * is a type, entity or document.
	 */
	interface VisibleDomainNode {
		public String getText();
		public Image getImage();
	}

	/**
	 * Type group row; its label is the EntityType's own toString and its icon is looked up by the
	 * type id.
	 */
	private class EntityTypeNode extends TreeNode implements VisibleDomainNode {

		public EntityTypeNode(EntityType type) {
			super(type);
		}

		public String toString() {
			return getValue().toString();
		}

		public EntityType getEntityType() {
			return (EntityType) getValue();
		}

		@Override
		public String getText() {
			return toString();
		}

		@Override
		public Image getImage() {
			String typeId = getEntityType().getId();
			return AnalysisUIPlugin.getPlugin().getImageForEntityTypeId(typeId);
		}

	}
	
	
	/**
	 * Entity row whose document children are fetched from the controller the first time they are
	 * requested, then kept. The two counts are set by the tree builders and only drive the label
	 * columns and sorting.
	 */
	private class EntityNode extends TreeNode implements VisibleDomainNode {

		private boolean childrenLoaded = false;
		private int occurrenceCount;
		private int relatedDocsCount;

		public EntityNode(Entity entity) {
			super(entity);
		}

		/**
		 * Always reports children so the expand arrow appears before any documents are fetched; an
		 * entity with no related documents still shows an arrow and expands to nothing.
		 */
		public boolean hasChildren() {
			return true;
		}

		public TreeNode[] getChildren() {
			// The first call fills and sorts the document list; later calls return the same array,
			// so that list keeps the order mode that applied at first expansion.
			if (!childrenLoaded) {
				loadChildren();
			}
			return super.getChildren();
		}

		public Entity getEntity() {
			return (Entity) getValue();
		}

		private void loadChildren() {
			setChildren(getDocumentNodes(getEntity()));
			childrenLoaded = true;
		}

		public String toString() {
			return getEntity().getName();
		}

		@Override
		public String getText() {
			return toString();
		}

		@Override
		public Image getImage() {
			return AnalysisUIPlugin.getPlugin().getImageForEntityTypeId(getEntity().getType());
		}

		public int getOccurrenceCount() {
			return occurrenceCount;
		}

		public void setOccurrenceCount(int count) {
			occurrenceCount = count;
		}

		public int getRelatedDocsCount() {
			return relatedDocsCount;
		}

		public void setRelatedDocsCount(int count) {
			relatedDocsCount = count;
		}

		/**
		 * Equality and hash use only the wrapped Entity, ignoring the counts, so the per-type
		 * HashSet keeps a single node per entity.
		 */
		@Override
		public int hashCode() {
			return getEntity().hashCode();
		}

		@Override
		public boolean equals(Object other) {
			if (other == null)
				return false;
			if (other == this)
				return true;
			if (other instanceof EntityNode) {
				EntityNode otherNode = (EntityNode) other;
				return otherNode.getEntity().equals(this.getEntity());
			}
			return false;
		}

	}

	/**
	 * Column 0 shows icon and text of any VisibleDomainNode, or a plain String; column 1 shows an
	 * entity's occurrence count or a document's per-document occurrence count; column 2 shows only
	 * an entity's related-document count. Other cells get an empty string and no image.
	 */
	private class EntityTreeLabelProvider implements ITableLabelProvider {

		public Image getColumnImage(Object element, int columnIndex) {
			Image image = null;
			switch (columnIndex) {
			case 0:
				// first column
				try {
					if (element instanceof VisibleDomainNode) {
						VisibleDomainNode node = (VisibleDomainNode) element;
						image = node.getImage();
					} else
						return null;
				} catch (Throwable t) {
					log.error("Problem in EntityTreeLabelProvider", t);
				}
				break;
			case 1:
				// second column
				image = null;
				break;
			}
			return image;
		}

		public String getColumnText(Object element, int columnIndex) {
			String text = "";
			switch (columnIndex) {
			case 0:
				// first column
				if (element instanceof VisibleDomainNode) {
					VisibleDomainNode node = (VisibleDomainNode) element;
					text = node.getText();
				} else if (element instanceof String) {
					text = (String) element;
				}
				break;
			case 1:
				// second column
				if (element instanceof EntityNode) {
					EntityNode entityNode = (EntityNode) element;
					text = Integer.toString(entityNode.getOccurrenceCount());
				} else if (element instanceof DocumentNode) {
					DocumentNode docNode = (DocumentNode) element;
					int occurrences = docNode.getEntityOccurrences();
					text = Integer.toString(occurrences);
				}
				break;
			case 2:
				// third column
				if (element instanceof EntityNode) {
					EntityNode entityNode = (EntityNode) element;
					text = Integer.toString(entityNode.getRelatedDocsCount());
				}
				break;

			}
			return text;
		}

		/**
		 * Listeners are ignored and isLabelProperty is always false, so labels change only when
		 * the viewer is refreshed or given new input.
		 */
		public void addListener(ILabelProviderListener listener) {
		}

		public void dispose() {
		}

		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void removeListener(ILabelProviderListener listener) {
		}

	}

	private TreeViewer treeViewer;
	
	private EntityTreeViewerController controller;
	
	/**
	 * Read by both comparators and both comparator factories at the moment a sort runs.
	 */
	private String orderBy = ORDER_BY_OCCURENCE_COUNT;
	
	public EntityTreeViewer(EntityTreeViewerController controller) {
		this.controller = controller;
	}

	/**
	 * Must run before setInput or clear have any effect, since both return early while treeViewer
	 * is still null.
	 */
	public TreeViewer createPartControl(Composite parent, IWorkbenchPartSite site) 
	{

		final Tree searchResultTree = new Tree(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);

		searchResultTree.setHeaderVisible(true);
		searchResultTree.setLinesVisible(true);

		// Column widths come from the ColumnWeightData entries: spare width is split 50:25:25
		// across entity, freq and docs columns, with minimums of 180, 30 and 30 pixels.
		TreeColumnLayout tcl = new TreeColumnLayout();
		parent.setLayout(tcl);

		treeViewer = new TreeViewer(searchResultTree);

		TreeColumn entityColumn = new TreeColumn(searchResultTree, SWT.LEFT);
		entityColumn.setAlignment(SWT.LEFT);
		entityColumn.setText("Entities");
		entityColumn.setWidth(180);
		tcl.setColumnData(entityColumn, new ColumnWeightData(50, 180));

		TreeColumn entityFrequencyColumn = new TreeColumn(searchResultTree, SWT.RIGHT);
		entityFrequencyColumn.setAlignment(SWT.RIGHT);
		entityFrequencyColumn.setText("freq");
		entityFrequencyColumn.setWidth(30);
		entityFrequencyColumn.setToolTipText("Number of occurrences");
		tcl.setColumnData(entityFrequencyColumn, new ColumnWeightData(25, 30));

		TreeColumn docFrequencyColumn = new TreeColumn(searchResultTree, SWT.RIGHT);
		docFrequencyColumn.setAlignment(SWT.RIGHT);
		docFrequencyColumn.setText("docs");
		docFrequencyColumn.setWidth(30);
		docFrequencyColumn.setToolTipText("Number of related documents");
		tcl.setColumnData(docFrequencyColumn, new ColumnWeightData(25, 30));

		treeViewer.setContentProvider(new EntityTreeContentProvider());
		treeViewer.setLabelProvider(new EntityTreeLabelProvider());

		// Double-click acts only on document rows, whose value is a ResourceId; type and entity
		// rows are ignored here. Every error is logged so nothing escapes the listener.
		treeViewer.addDoubleClickListener(new IDoubleClickListener() {

			public void doubleClick(DoubleClickEvent event) {
				try {
					IStructuredSelection selection = (IStructuredSelection) treeViewer.getSelection();
					Object firstElement = selection.getFirstElement();
					if ((firstElement == null) || (!(firstElement instanceof TreeNode))) {
						return;
					}
					TreeNode node = (TreeNode) selection.getFirstElement();
					Object nodeValue = node.getValue();
					if (nodeValue instanceof ResourceId) {
						ResourceId resourceId = (ResourceId) nodeValue;
						controller.openDocument(resourceId);
					}

				} catch (Throwable t) {
					log.error("Failed to open document view", t);
				}
			}

		});

		return treeViewer; 
	}

	
	/**
	 * Menu items depend on the first selected element. If it holds an Entity, "Add to Graph" uses
	 * every Entity in the selection, and "Show Related Entities" is added only for a single
	 * selection when the controller enables it. If it holds a ResourceId, "Open Document" targets
	 * that one node. A type row first yields no items.
	 */
	public void fillContextMenu(IMenuManager manager) {
		IStructuredSelection ss = (IStructuredSelection) treeViewer.getSelection();
		if (ss == null || ss.isEmpty()) {
			return;
		}
		boolean multiSelection = false;
		if (ss.size() > 1) {
			multiSelection = true;
		}

		Object firstSelectedObject = ss.getFirstElement();
		if (firstSelectedObject instanceof TreeNode) {
			TreeNode tn = (TreeNode) firstSelectedObject;
			if (tn.getValue() instanceof Entity) {
				Set<Entity> entities = obtainEntitiesFromSelection(ss);
				IAction addToGraphAction = addToGraphAction(entities);
				manager.add(addToGraphAction);
				if (! multiSelection && controller.isShowRelatedEntitiesEnabled()) {
					IAction navigateToRelatedEntitiesAction = navigateToRelatedEntitiesAction(tn);
					manager.add(navigateToRelatedEntitiesAction);
				}
			}
			if (tn.getValue() instanceof ResourceId) {
				IAction openDocumentAction = openDocumentAction(tn);
				manager.add(openDocumentAction);
			}
		}
	}

	/**
	 * Only stores the mode; rows already shown are not re-sorted, but document lists loaded on
	 * later first expansions use the new mode.
	 */
	public void setOrderByMode(String newMode) {
		this.orderBy= newMode;
	}

	/**
	 * Gathers the Entity values of all selected nodes, skipping type and document rows; the set
	 * drops repeats of an equal Entity.
	 */
	private Set<Entity> obtainEntitiesFromSelection(IStructuredSelection ss) {
		Set<Entity> selectedEntities = new HashSet<Entity>();
		Iterator<Object> selIterator = ss.iterator();
		while (selIterator.hasNext()) {
			Object selObject = selIterator.next();
			if (selObject instanceof TreeNode) {
				TreeNode selTN = (TreeNode) selObject;
				if (selTN.getValue() instanceof Entity) {
					selectedEntities.add((Entity) selTN.getValue());
				}
			}
		}
		return selectedEntities;
	}


	/**
	 * The "Entities" root is not drawn itself, because the content provider shows its children;
	 * with no visible entities the root gets no children and the tree is empty. Counts here are
	 * each entity's totals from erd.
	 */
	public TreeNode computeEntitiesTree(
			Set<Entity> entities, 
			final Set<String> visibleEntityTypes,
			EntityRelationshipData erd
			) {
		TreeNode rootNode =  new TreeNode("Entities");
		TreeNode[] entityTypeNodes = computeEntityTypeNodes(entities, visibleEntityTypes, erd);
		if (entityTypeNodes != null && entityTypeNodes.length > 0) {
			rootNode.setChildren(entityTypeNodes);
		}
		return rootNode;

	}

	private TreeNode[] computeEntityTypeNodes(
			Set<Entity> inputEntities, 
			final Set<String> visibleEntityTypes,
			EntityRelationshipData erd
			) {

		// Entities are grouped by type id string, and any entity whose type id is not in
		// visibleEntityTypes is dropped before counts are looked up.
		Map<String, Set<EntityNode>> entityTypeMap = new HashMap<String, Set<EntityNode>>();
		for (Entity entity : inputEntities) {
			if (visibleEntityTypes.contains(entity.getType())) {
				EntityNode newEntityNode = new EntityNode(entity);
				newEntityNode.setOccurrenceCount(erd.getEntityOccurrenceCount(entity));
				newEntityNode.setRelatedDocsCount(erd.getRelatedDocsCount(entity));

				if (entityTypeMap.containsKey(entity.getType())) {
					entityTypeMap.get(entity.getType()).add(newEntityNode);
				} else {
					Set<EntityNode> nodeSet = new HashSet<EntityNode>();
					nodeSet.add(newEntityNode);
					entityTypeMap.put(entity.getType(), nodeSet);
				}
			}
		}

		// A type row is made only for types the controller returns whose id has a group, so a
		// group whose id matches none of those types is left out. Type rows come out in HashSet
		// iteration order, which this code does not sort.
		Set<EntityType> visibleEntityTypeObjects = controller.getEntityTypes();
		Set<EntityTypeNode> entityTypeNodes = new HashSet<EntityTypeNode>();
		for (EntityType entityType : visibleEntityTypeObjects) {
			if (entityTypeMap.containsKey(entityType.getId())) {
				EntityTypeNode etn = new EntityTypeNode(entityType);
				Set<EntityNode> typeNodes = entityTypeMap.get(entityType.getId());
				EntityNode[] typeNodesArray = typeNodes.toArray(new EntityNode[typeNodes.size()]);
				// Example in occurrence mode: entities with counts 3, 7 and 5 are placed 7, 5, 3
				// under their type.
				Arrays.sort(typeNodesArray, getEntityNodeComparator());
				etn.setChildren(typeNodesArray);
				entityTypeNodes.add(etn);
			}

		}
		return entityTypeNodes.toArray(new TreeNode[entityTypeNodes.size()]);
	}

	/**
	 * Same tree shape as computeEntitiesTree, but the freq and docs columns hold each entity's
	 * co-occurrence counts with rootEntity rather than its totals.
	 */
	public TreeNode computeRelatedEntitiesTree(
			Entity rootEntity, 
			Set<Entity> relatedEntities, 
			final Set<String> visibleEntityTypes,
			EntityRelationshipData erd 
			) {

		TreeNode rootNode =  new TreeNode("Entities");
		TreeNode[] entityTypeNodes = computeRelatedEntityTypeNodes(rootEntity, relatedEntities, visibleEntityTypes, erd);
		if (entityTypeNodes != null && entityTypeNodes.length > 0) {
			rootNode.setChildren(entityTypeNodes);
		}
		return rootNode;
	}

	

	private TreeNode[] computeRelatedEntityTypeNodes(
			Entity rootEntity, 
			Set<Entity> relatedEntities, 
			final Set<String> visibleEntityTypes, 
			EntityRelationshipData erd
	) {

		Map<String, Set<EntityNode>> entityTypeMap = new HashMap<String, Set<EntityNode>>();
		for (Entity entity : relatedEntities) {
			if (visibleEntityTypes.contains(entity.getType())) {
				EntityNode newEntityNode = new EntityNode(entity);
				// Counts are relative to rootEntity, so one entity can show different numbers here
				// than in the full tree.
				newEntityNode.setOccurrenceCount(erd.getCooccurrenceCount(rootEntity, entity));
				newEntityNode.setRelatedDocsCount(erd.getCooccurrenceDocsCount(rootEntity, entity));

				if (entityTypeMap.containsKey(entity.getType())) {
					entityTypeMap.get(entity.getType()).add(newEntityNode);
				} else {
					Set<EntityNode> nodeSet = new HashSet<EntityNode>();
					nodeSet.add(newEntityNode);
					entityTypeMap.put(entity.getType(), nodeSet);
				}
			}
		}

		Set<EntityType> visibleEntityTypeObjects = controller.getEntityTypes();
		Set<EntityTypeNode> entityTypeNodes = new HashSet<EntityTypeNode>();
		for (EntityType entityType : visibleEntityTypeObjects) {
			if (entityTypeMap.containsKey(entityType.getId())) {
				EntityTypeNode etn = new EntityTypeNode(entityType);
				Set<EntityNode> typeNodes = entityTypeMap.get(entityType.getId());
				EntityNode[] typeNodesArray = typeNodes.toArray(new EntityNode[typeNodes.size()]);
				Arrays.sort(typeNodesArray, getEntityNodeComparator());
				etn.setChildren(typeNodesArray);
				entityTypeNodes.add(etn);
			}

		}
		return entityTypeNodes.toArray(new TreeNode[entityTypeNodes.size()]);
	}
	
	/**
	 * Called from EntityNode on first expansion: one node per document the controller relates to
	 * the entity, each with that entity's occurrence count in the document, then sorted by the
	 * current mode. The array is sized from the set before iterating it, so the set must not
	 * change during the loop.
	 */
	private DocumentNode[] getDocumentNodes(Entity anEntity) {

		Set<ResourceId> documentSet = controller.getRelatedDocuments(anEntity);
		
		DocumentNode[] docNodes = new DocumentNode[documentSet.size()];

		int i = 0;
		for (ResourceId docId : documentSet) {
			DocumentNode newDocNode = new DocumentNode(docId);
			newDocNode.setEntityOccurrences(controller.getEntityOccurrences(anEntity, docId));
			docNodes[i++] = newDocNode;
		}
		Arrays.sort(docNodes, getDocumentNodeComparator());
		return docNodes;

	}

	/**
	 * Posts the update to the UI thread with asyncExec, so it can be called from any thread but
	 * returns before the tree changes; if the tree has been disposed by then, nothing happens.
	 */
	public void setInput(final TreeNode rootNode) {
		if (treeViewer == null)
			return;

		Display dsp = Display.getDefault();
		dsp.asyncExec(new LoggingRunnable(log) 
		{
			public void runWithLogging() {
				try {
					if (!treeViewer.getTree().isDisposed()) {
						treeViewer.setInput(rootNode);
						treeViewer.refresh();
					}
				} catch (Throwable t) {
					log.error("Failed to set input to TreeViewer", t);
				}

			}
		});
	}

	/**
	 * Clears through the same asynchronous path; a null input makes the content provider return no
	 * elements.
	 */
	public void clear() {
		if (treeViewer == null)
			return;

		Display dsp = Display.getDefault();
		dsp.asyncExec(new LoggingRunnable(log) {
			public void runWithLogging() {
				try {
					if (! treeViewer.getTree().isDisposed()) {
						treeViewer.setInput(null);
						treeViewer.refresh();
					}
				} catch (Throwable t) {
					log.error("Failed to clear TreeViewer", t);
				}

			}
		});
	}

	/**
	 * Ascending on the key chosen by orderBy; the count orders are flipped to descending by
	 * getEntityNodeComparator. Ties return 0, and Arrays.sort on objects is stable, so tied nodes
	 * keep their HashSet order.
	 */
	private class EntityNodeComparator implements Comparator<EntityNode> {

		public int compare(EntityNode n1, EntityNode n2) {
			if (orderBy.equals(ORDER_BY_ALPHABETIC)) {
				return compareAlphabetic(n1, n2);
			} else if (orderBy.equals(ORDER_BY_RELATED_DOCS_COUNT)) {
				return compareRelatedDocsCount(n1, n2);
			} else {
				return compareEntityOccurrences(n1, n2);
			}
		}

		private int compareAlphabetic(EntityNode n1, EntityNode n2) {
			Entity e1 = n1.getEntity();
			Entity e2 = n2.getEntity();
			// String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
			return e1.getName().compareTo(e2.getName());
		}

		private int compareEntityOccurrences(EntityNode n1, EntityNode n2) {
			Integer f1 = Integer.valueOf(n1.getOccurrenceCount());
			return f1.compareTo(Integer.valueOf(n2.getOccurrenceCount()));
		}

		private int compareRelatedDocsCount(EntityNode n1, EntityNode n2) {
			Integer f1 = Integer.valueOf(n1.getRelatedDocsCount());
			return f1.compareTo(Integer.valueOf(n2.getRelatedDocsCount()));
		}

	}

	/**
	 * Leaf row for one document; its text is recomputed through getDocumentLabel each time it is
	 * drawn or compared.
	 */
	private class DocumentNode extends TreeNode implements VisibleDomainNode {

		private int entityOccurrences;

		public DocumentNode(ResourceId docId) {
			super(docId);
		}

		public boolean hasChildren() {
			return false;
		}

		public ResourceId getId() {
			return (ResourceId) getValue();
		}

		@Override
		public String getText() {
			return getDocumentLabel(getId());
		}

		@Override
		public Image getImage() {
			// Icon comes from the plugin image registry under the key "document".
			return AnalysisUIPlugin.getPlugin().getImageRegistry().get("document");
		}

		public void setEntityOccurrences(int occurrences) {
			this.entityOccurrences = occurrences;
		}

		public int getEntityOccurrences() {
			return this.entityOccurrences;
		}

	}

	/**
	 * Documents have no related-document count, so only occurrence mode sorts by frequency and
	 * every other mode, including related-docs mode, sorts by label.
	 */
	private class DocumentNodeComparator implements Comparator<DocumentNode> {

		public int compare(DocumentNode n1, DocumentNode n2) {
			if (orderBy.equals(ORDER_BY_OCCURENCE_COUNT)) {
				return compareFrequency(n1, n2);
			} else {
				return compareAlphabetic(n1, n2);
			}
		}

		private int compareAlphabetic(DocumentNode n1, DocumentNode n2) {
			ResourceId id1 = n1.getId();
			ResourceId id2 = n2.getId();
			return getDocumentLabel(id1).compareTo(getDocumentLabel(id2));
		}

		private int compareFrequency(DocumentNode n1, DocumentNode n2) {
			return Integer.compare(n1.getEntityOccurrences(), n2.getEntityOccurrences());
		}

	}

	/**
	 * Both count modes are reversed so the largest counts come first; alphabetic stays ascending A
	 * to Z.
	 */
	private Comparator<EntityNode> getEntityNodeComparator() {
		if (orderBy.equals(ORDER_BY_OCCURENCE_COUNT)) {
			return Collections.reverseOrder(new EntityNodeComparator());
		} else if (orderBy.equals(ORDER_BY_RELATED_DOCS_COUNT)) {
			return Collections.reverseOrder(new EntityNodeComparator());
		} else {
			return new EntityNodeComparator();
		}
	}

	/**
	 * Occurrence mode yields most occurrences first; labels sort ascending otherwise.
	 */
	private Comparator<DocumentNode> getDocumentNodeComparator() {
		if (orderBy.equals(ORDER_BY_OCCURENCE_COUNT)) {
			return Collections.reverseOrder(new DocumentNodeComparator());
		} else {
			return new DocumentNodeComparator();
		}
	}

	/**
	 * Fallback chain: no case project for the id gives an empty string; no meta item gives the
	 * id's toString; otherwise the title, then the repository file name, then the meta item's own
	 * resource id. Example: an empty title with file name "report.pdf" yields "report.pdf".
	 */
	private String getDocumentLabel(ResourceId resourceId) {
		String label = null;
		
		WorkspaceService ws = controller.getWorkspaceService();
		
		CaseProject cp = ws.getCaseProjectByDocumentId(resourceId);
		if(cp==null)
			return "" ;
		
		
		DocumentMetaItem metaItem = cp.getMetaItem(resourceId);
		if (metaItem == null) {
			return resourceId.toString();
		}
		label = metaItem.getTitle();
		if (label == null || "".equals(label)) {
			// try get filename
			RepositoryMetaData rmd = new RepositoryMetaData(metaItem);
			label = rmd.getFileName();
		}
		if (label == null || "".equals(label)) {
			// label unavailable
			label = metaItem.getResourceId().toString();
		}
		return label;
	}

	/**
	 * Captures the node chosen when the menu opened and checks again that it holds an Entity when
	 * run.
	 */
	private IAction navigateToRelatedEntitiesAction(final TreeNode selectedNode) {
		// 'show related entities' action
		IAction navigateToRelatedEntitiesAction = new Action() {

			@Override
			public void run() {
				if (selectedNode.getValue() instanceof Entity) {
					Entity entity = (Entity) selectedNode.getValue();
					controller.showRelatedEntities(entity);
				}
			}

		};
		navigateToRelatedEntitiesAction.setText("Show Related Entities");
		return navigateToRelatedEntitiesAction;
	}

	/**
	 * Uses the entity set built when the menu opened, not the selection at run time.
	 */
	private IAction addToGraphAction(final Set<Entity> selectedEntities) {
		IAction addToGraphAction = new Action() {

			@Override
			public void run() {
				controller.addEntitiesToGraph(selectedEntities);
			}

		};
		addToGraphAction.setText("Add to Graph");
		return addToGraphAction;
	}
	
	/**
	 * Failures are logged without the exception, so the error text alone gives no cause.
	 */
	private IAction openDocumentAction(final TreeNode selectedNode) {
		IAction openDocumentAction = new Action() {

			@Override
			public void run() {
				try {
					Object nodeValue = selectedNode.getValue();
					if (nodeValue instanceof ResourceId) {
						ResourceId resourceId = (ResourceId) nodeValue;
						controller.openDocument(resourceId);
					}

				} catch (Throwable t) {
					log.error("Failed to open document");
				}

			}

		};
		openDocumentAction.setText("Open Document");
		return openDocumentAction;
	}

}
