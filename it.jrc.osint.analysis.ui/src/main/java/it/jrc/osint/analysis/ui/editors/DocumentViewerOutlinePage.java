/*
 * Shows the entities of an EntityContainer in the outline view as a tree: a root node that is not
 * itself shown, one node per entity type that has at least one entity, and one leaf per entity
 * under its type. The tree is built once, in createControl, by grouping the entities by type id
 * and then walking the extraction service's type list. Types therefore appear in that list's
 * order, and entities whose type id is not in the list are left out. The content and label
 * providers act only on TreeNode elements. If no type gets an entity, the viewer is given no
 * input.
 */
package it.jrc.osint.analysis.ui.editors;

import it.jrc.osint.analysis.EntityContainer;
import it.jrc.osint.analysis.ui.AnalysisUIPlugin;
import it.jrc.osint.extract.ExtractionService;
import it.jrc.osint.extract.entities.Entity;
import it.jrc.osint.extract.entities.EntityType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.jface.viewers.TreeNodeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

public class DocumentViewerOutlinePage extends ContentOutlinePage {
	private EntityContainer entityContainer;
			
	/**
	 * Delegates to TreeNodeContentProvider only for TreeNode elements; any other element gets no
	 * children, no parent and no expand arrow.
	 */
	private class EntityTreeContentProvider extends TreeNodeContentProvider {
		@Override
		public Object[] getChildren(Object parentElement) {
			if(parentElement instanceof TreeNode) {
				return super.getChildren(parentElement);
			}
			return new Object[0];
		}
				
		@Override
		public Object[] getElements(Object inputElement) {
			// The root node given as input is not shown itself; its children, the type nodes,
			// become the top-level rows.
			if( inputElement instanceof TreeNode ) {
				TreeNode input = (TreeNode) inputElement;
				return input.getChildren();
			}
			return new Object[]{};
		}
		
		@Override
		public Object getParent(Object element) {
			if(element instanceof TreeNode) {
				return super.getParent(element);
			}
			return null;
		}
		
		@Override
		public boolean hasChildren(Object element) {
			if(element instanceof TreeNode) {
				return super.hasChildren(element);
			}
			return false;
		}
	}

	private class EntityTreeLabelProvider extends LabelProvider {
		@Override
		public String getText(Object element) {
			if(element instanceof TreeNode) {
				TreeNode node = (TreeNode) element;
				// Type nodes hold an EntityType, shown through its toString, while entity leaves
				// show Entity.getName.
				Object nodeValue = node.getValue();
				if(nodeValue instanceof Entity) {
					return ((Entity)nodeValue).getName();
				}
				return nodeValue.toString();
			}
			return super.getText(element);
		}
	}

	
	public DocumentViewerOutlinePage(EntityContainer entityContainer) {
        this.entityContainer = entityContainer; 
	}
	
	@Override
	public void createControl( Composite parent ) {
		super.createControl( parent );
		TreeViewer treeViewer = getTreeViewer(); 		
		treeViewer.setContentProvider(new EntityTreeContentProvider());
		treeViewer.setLabelProvider( new EntityTreeLabelProvider());	
            		
		// The tree is built only here, so entities added to the container later do not appear in
		// this page.
		TreeNode contentTreeNode = getEntitiesSubTree(entityContainer.getEntities());	
        if(contentTreeNode != null ) {
            treeViewer.setInput( contentTreeNode );	
        }
	}
	
    /**
     * Example: entities A and B of type "x" and C of type "y", with the service listing types x, y
     * and z, give Entities -> x -> {A, B} and y -> {C}. Type z is dropped because it gets no
     * children. Null entities are skipped.
     */
    private TreeNode getEntitiesSubTree(Set<Entity> entitySet) {
        Map<String,Set<Entity>> entityTypeMap = new HashMap<String,Set<Entity>>();
        for(Entity entity:entitySet) {
        	if(entity != null) {
	            String typeId = entity.getType();
	            Set<Entity> typeEntitySet = entityTypeMap.get(typeId);
	            // The first entity of a type creates that type's set. Entities that are equal by
	            // equals collapse into one leaf.
	            if(typeEntitySet == null) {
	                typeEntitySet = new HashSet<Entity>();
	                entityTypeMap.put(typeId, typeEntitySet);
	            }
	            typeEntitySet.add(entity);
        	}
        }

        TreeNode rootNode = new TreeNode("Entities");
        List<TreeNode> typeNodes = new LinkedList<TreeNode>();
        // retrieve list of all the entity types
        ExtractionService es = AnalysisUIPlugin.getExtractionService();
        List<EntityType> entityTypeList = es.getEntityTypes();

        for(EntityType t: entityTypeList) {
            TreeNode typeNode = new TreeNode(t);
            createSubTreeForType( typeNode, entityTypeMap.get(t.getId()), t );
            if( typeNode.hasChildren()){
                typeNodes.add(typeNode);
            }
        }
        
        TreeNode[] entityTypeNodes = typeNodes.toArray(new TreeNode[0]);
        // A null return tells createControl to leave the viewer without input, rather than show a
        // root with no type nodes.
        if(entityTypeNodes.length == 0) {
            return null;
        }
        
        rootNode.setChildren(entityTypeNodes);
        return rootNode;
    }

	/**
	 * Leaves follow HashSet iteration order, so entities within a type are not sorted. For a null
	 * or empty set the parent gets no children and is later dropped by the hasChildren check.
	 */
	private void createSubTreeForType( TreeNode parent, Set<Entity> entitySet, EntityType entityType ) {
        if(entitySet == null || entitySet.size() == 0) {
            return;
        }
        
        TreeNode[] childNodes = new TreeNode[ entitySet.size() ];
        int i = 0;
        for(Entity entity:entitySet) {
            TreeNode newEntityNode = new TreeNode(entity);
            childNodes[i++] = newEntityNode;
        }
        parent.setChildren(childNodes);
	}
}
