/*
 * Mirrors the entities of one selected entity container into a tree view. onRefreshData switches
 * containers by moving a change listener onto the new one and copying its entities into a local
 * set. Each refresh, whether from a selection or a container change event, rebuilds the whole tree
 * from that set, the visible type ids and the container's project datamodel. Markup requests go
 * out as events on the plugin's event broker.
 */
package it.jrc.osint.analysis.ui.views;

import it.jrc.osint.analysis.AnalysisDatamodel;
import it.jrc.osint.analysis.AnalysisPlugin;
import it.jrc.osint.analysis.AnalysisService;
import it.jrc.osint.analysis.EntityContainer;
import it.jrc.osint.analysis.EntityContainerChangeListener;
import it.jrc.osint.analysis.ui.AnalysisUIEventImpl;
import it.jrc.osint.analysis.ui.AnalysisUIPlugin;
import it.jrc.osint.extract.entities.Entity;
import it.jrc.osint.extract.entities.EntityType;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.TreeNode;

public class RelatedEntitiesViewController extends EntityTreeViewerControllerImpl {
	private static final Logger log = LogManager.getLogger(RelatedEntitiesViewController.class.getName());
	/**
	 * Runs on each container change notification and reloads the set from the container before
	 * rebuilding the tree.
	 */
	private class EntitySetChangeListenerImpl implements EntityContainerChangeListener {
		public void entitiesChanged() {
			// The container is already the current one, so reload its entities directly
			entitySet.clear();
			entitySet.addAll(entityContainer.getEntities());
			refreshView();
		}
	}

	private RelatedEntitiesView view;
	private EntityContainer entityContainer;
	private Set<Entity> entitySet = new HashSet<Entity>();
	private EntityContainerChangeListener entitySetChangeListener = new EntitySetChangeListenerImpl();
	/**
	 * Starts with every type id that getEntityTypes returns when the controller is built, so no
	 * type is filtered out at first.
	 */
	private Set<String> visibleEntityTypes = new HashSet<String>();
	
	public RelatedEntitiesViewController(RelatedEntitiesView view) {
		super(AnalysisUIPlugin.getWorkspaceService(), AnalysisUIPlugin.getExtractionService(), AnalysisUIPlugin.getEventBroker());
		this.view = view;
		for (EntityType t : getEntityTypes()) {
			visibleEntityTypes.add(t.getId());
		}
	}
	
	/**
	 * Gives null while no container has been selected; otherwise it looks up the datamodel by the
	 * container's project id.
	 */
	protected AnalysisDatamodel getAnalysisDatamodel() {
		if (entityContainer != null) {
			AnalysisService analysisService = AnalysisPlugin.getAnalysisService();
			return analysisService.getAnalysisDatamodel(entityContainer.getProjectId(), false);
		}
		return null;
	}

	/**
	 * Compares by reference, so an equal but distinct container does not count as current.
	 */
	boolean isCurrentContainer(EntityContainer aContainer) {
		if (entityContainer == aContainer) {
			return true;
		}
		return false;
	}

	void onRefreshData(EntityContainer esProvider) {
		if (esProvider == null) return;
		// Re-selecting the current container only rebuilds the tree and returns early, so the
		// listener is never added twice.
		if (entityContainer == esProvider) {
			refreshView();
			return;
		}
		if (entityContainer != esProvider) {
			if (entityContainer != null) {
				entityContainer.removeChangeListener(entitySetChangeListener);
			}
			esProvider.addChangeListener(entitySetChangeListener);
		}
		// The set is a copy, so later changes in the container reach the tree only through the
		// listener.
		entityContainer = esProvider;
		entitySet.clear();
		entitySet.addAll(esProvider.getEntities());
		refreshView();
	}

	void onClearData() {
		// Shows an empty root but keeps the container, its listener and the set, so a later change
		// event redraws the full tree.
		TreeNode viewRootNode = new TreeNode("Entities");
		if (view == null) {
			return;
		}
		EntityTreeViewer treeViewer = view.getEntityTreeViewer();
		if (treeViewer != null) {
			treeViewer.setInput(viewRootNode);
		}
	}

	private void refreshView() {
		if (view == null) {
			return;
		}
		if (view.getEntityTreeViewer()!=null) {
			// Passes null as the datamodel when no container is set.
			TreeNode viewRootNode = view.getEntityTreeViewer().computeEntitiesTree(entitySet, visibleEntityTypes, getAnalysisDatamodel());
			view.getEntityTreeViewer().setInput(viewRootNode);
		}
	}
	
	void onViewClosed() {
		if (entityContainer != null) {
			entityContainer.removeChangeListener(entitySetChangeListener);
		}
		// With the view gone, refreshView and onClearData return early if a late change event or
		// call arrives.
		this.view = null;
	}
	
	void showEntityTextLocations(Entity anEntity) {
		// Tags the event with the current container's project id, so a container must have been
		// selected first.
		AnalysisUIPlugin.getEventBroker().postEvent(
				new AnalysisUIEventImpl("osint/analysis/ui/showEntityMarkup", anEntity, getAnalysisDatamodel().getProjectId()));		
	}

	void resetTextMarkup() {
		AnalysisUIPlugin.getEventBroker().postEvent(
				new AnalysisUIEventImpl("osint/analysis/ui/resetEntityMarkup"));		
	}
}
