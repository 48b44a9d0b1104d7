/*
 * Keeps one GraphViewModel per project in a map, created on first use, and shows the model of the
 * selected project, which is the project of the last entity added. addEntity puts an entity into
 * that project's relationship graph and asks the analysis service to compute its relationships to
 * the vertices already there. A broker listener then keeps the selected model in step. Datamodel
 * changes prune vertices that have left the project, and relationship events add edges; each event
 * ends with a view refresh. The controller also holds the visible entity types and opens the type
 * and connecting-document dialogs. onDispose must be called to unregister the listener.
 */
package it.jrc.osint.analysis.ui.graph;

import it.jrc.osint.ResourceId;
import it.jrc.osint.analysis.AnalysisDatamodel;
import it.jrc.osint.analysis.AnalysisService;
import it.jrc.osint.analysis.AnalysisServiceEvent;
import it.jrc.osint.analysis.graph.EntityEntityEdge;
import it.jrc.osint.analysis.ui.AnalysisUIEventImpl;
import it.jrc.osint.analysis.ui.AnalysisUIPlugin;
import it.jrc.osint.analysis.ui.dialogs.SelectEntityTypesController;
import it.jrc.osint.analysis.ui.dialogs.SelectEntityTypesModel;
import it.jrc.osint.extract.ExtractionService;
import it.jrc.osint.extract.entities.Entity;
import it.jrc.osint.extract.entities.EntityType;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.event.EventBroker;
import it.jrc.osint.util.event.SystemEvent;
import it.jrc.osint.util.event.TopicEventListener;
import it.jrc.osint.util.event.TopicEventListenerAdapter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.IParameter;
import org.eclipse.core.commands.Parameterization;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Controller for the graph view in the analysis plugin UI.
 */
class GraphViewController {
	
	private static final Logger log = LogManager.getLogger(GraphViewController.class.getName());
	
	private GraphView view;
	/**
	 * Set only by addEntity; while it is null, getContentModel returns the shared NULL_MODEL and
	 * most actions do nothing.
	 */
	private ResourceId selectedProject;
	private EventBroker eb;
	/**
	 * Built from the extraction service's entity types, then replaced whole after an OK in the
	 * type dialog or by resetVisibleEntityTypes.
	 */
	private SelectEntityTypesModel selectEntityTypesModel;
	
	private class TopicEventListenerImpl extends TopicEventListenerAdapter {
		@Override
		public void handleEvent(SystemEvent event) {
			
			try {
				if ("osint/analysis/datamodelChanged".equals(event.getTopic())) {
					AnalysisServiceEvent asEvent = (AnalysisServiceEvent) event;
					ResourceId projectId = asEvent.getProjectId();
					// Events for any other project are ignored, so models of projects that are not
					// selected are not updated by events.
					if (selectedProject == null || !selectedProject.equals(projectId)) {
						return;
					}
					AnalysisDatamodel adm = AnalysisUIPlugin.getAnalysisService().getAnalysisDatamodel(projectId, false);
					// A null datamodel drops the cached model, so the next getModel for this
					// project starts empty; the view gets a fresh model that is not stored.
					if (adm.isNull()) {
						if (contentModels.containsKey(projectId)) {
							contentModels.remove(projectId);
						}
						refreshView(new GraphViewModel());
						return;
					} else {
						GraphViewModel model = getModel(projectId);
						syncContentModel(model, adm);
						refreshView(model);
					}
				}
				if ("osint/analysis/entityRelationshipsCalculated".equals(event.getTopic())) {
					AnalysisServiceEvent asEvent = (AnalysisServiceEvent) event;
					ResourceId projectId = asEvent.getProjectId();
					if (selectedProject == null || !selectedProject.equals(projectId)) {
						return;
					}
					// An empty edge set leaves the model untouched and skips the refresh.
					if (!asEvent.getEntityEntityEdges().isEmpty()) {
						GraphViewModel model = getModel(projectId);
						Set<EntityEntityEdge> edges = asEvent.getEntityEntityEdges();
						for (EntityEntityEdge edge : edges) {
							model.getRelationshipGraph().addEdge(edge);
						}
						refreshView(model);
					}
				}
			} catch (Throwable t) {
				log.error("Error occurred in TopicEventListener#handleEvent", t);
			}
		}
	}
	
	/**
	 * Keyed by project id; entries are added by getModel and removed only when a project's
	 * datamodel turns null.
	 */
	private Map<ResourceId, GraphViewModel> contentModels = new HashMap<ResourceId,GraphViewModel>();
	private TopicEventListener topicEventListener = new TopicEventListenerImpl();
	
	GraphViewController(GraphView view) {
		this.view = view;
		eb = AnalysisUIPlugin.getEventBroker();
		// Subscribes to both topics the listener handles; onDispose undoes this.
		eb.register(new String[]{"osint/analysis/datamodelChanged","osint/analysis/entityRelationshipsCalculated"}, topicEventListener);
		ExtractionService es = AnalysisUIPlugin.getExtractionService();
		List<EntityType> availableEntityTypes = es.getEntityTypes();
		selectEntityTypesModel = new SelectEntityTypesModel(availableEntityTypes);
	}
	
	/**
	 * The entity is added before the vertex snapshot is taken, so the set passed to the service
	 * includes the new entity itself. The selected project switches only after the request, and
	 * then the view shows that project's model.
	 */
	synchronized void addEntity(Entity anEntity, ResourceId projectId) {
		GraphViewModel model = getModel(projectId);
		model.addEntity(anEntity);		
		AnalysisService as = AnalysisUIPlugin.getAnalysisService();
		Set<Entity> existingVerticesSet = new HashSet<Entity>();
		existingVerticesSet.addAll(model.getRelationshipGraph().getVertices());
		as.computeEntityEntityRelationships(projectId, existingVerticesSet, anEntity);
		selectedProject = projectId;
		view.refresh(getContentModel());
	}
	
	void setFocusedVertex(Entity vertex) {
		GraphViewModel model = getContentModel();
		// With no selected project the focus is not stored, and getFocusedVertex returns null.
		if (model != GraphViewModel.NULL_MODEL) {
			model.setFocusedVertex(vertex);
		}
	}
	
	Entity getFocusedVertex() {
		GraphViewModel model = getContentModel();
		if (model != GraphViewModel.NULL_MODEL) {
			return model.getFocusedVertex();
		}
		return null;
	}

	GraphViewModel getContentModel() {
		if (selectedProject == null) {
			return GraphViewModel.NULL_MODEL;
		}
		return getModel(selectedProject);
	}
	
	/**
	 * Never returns null: a missing project gets a new empty model, stored before it is returned.
	 */
	private GraphViewModel getModel(ResourceId projectId) {
		if (!contentModels.containsKey(projectId)) {
			GraphViewModel model = new GraphViewModel();
			contentModels.put(projectId, model);			
		}
		return contentModels.get(projectId);
	}
	
	void remove(Entity entityVertex) {
		getContentModel().remove(entityVertex);	
	}

	void showSelectEntityTypesDialog(Shell shell) {
		GraphViewModel model = getContentModel();
		if (model == GraphViewModel.NULL_MODEL) {
			return;
		}
		// The dialog starts from the currently selected types; only an OK result replaces the
		// model and refreshes the view, and cancel leaves both unchanged.
		SelectEntityTypesController controller = new SelectEntityTypesController(selectEntityTypesModel.getSelectedTypes());
		int result = controller.openView(shell);
		if (result == Window.OK) {
			SelectEntityTypesModel selectModel = controller.getModel();
			selectEntityTypesModel = selectModel;
			view.refresh(getContentModel());
		}
	}

	/**
	 * Does nothing unless both entities are given and the selected project's graph has an edge
	 * between them. Otherwise it lists the documents linking the two entities, and each document
	 * the user picks is opened through openDocumentEditor.
	 */
	void showConnectionDialog(Shell shell, Entity sourceVertex, Entity destVertex) {
		if (sourceVertex == null || destVertex == null) {
			return;
		}
		EntityEntityEdge edge = getGraphEdge(sourceVertex,destVertex);
		if (edge == null) {
			return;
		}
		if (edge instanceof EntityEntityEdge) {
			EntityEntityEdge eeEdge = edge;
			Entity sourceEntity = eeEdge.getSourceVertex();
			Entity targetEntity = eeEdge.getTargetVertex();
			AnalysisDatamodel ad = AnalysisUIPlugin.getAnalysisService().getAnalysisDatamodel(selectedProject,false);
			Set<ResourceId> connectingDocs = ad.getConnectingDocuments(sourceEntity, targetEntity);
			ConnectingDocumentsController controller = new ConnectingDocumentsController(sourceEntity, targetEntity, connectingDocs);
			int result = controller.openView(shell);
			if (result == Window.OK) {
				Set<ResourceId> selectedDocuments = controller.getSelectedDocuments();
				for (ResourceId docId : selectedDocuments) {
					openDocumentEditor(docId);
				}
			}
		}
	}

	void openDocumentEditor(ResourceId docId) {
		if (docId == null) {
			return;
		}
		// Opening is requested by posting an event on the openDocumentViewer topic, not by opening
		// an editor here.
		eb.postEvent(new AnalysisUIEventImpl("osint/analysis/ui/openDocumentViewer", docId));
	}

	/**
	 * Runs the ShowRelatedEntities command with two string parameters: the entity id in decimal
	 * (id 42 becomes "42") and the selected project id. Any failure is logged and not rethrown.
	 */
	void showRelatedEntities(Entity anEntity) {
		if (anEntity == null) {
			return;
		}
		try {
			ICommandService cmdService = view.getSite().getService(ICommandService.class);
			IHandlerService handlerService = view.getSite().getService(IHandlerService.class);
			Command addEntityCmd = cmdService.getCommand("osint.analysis.command.ShowRelatedEntities");
			IParameter entityIdParam = addEntityCmd.getParameter("entityId");
			Parameterization entityIdParameter = new Parameterization(entityIdParam, Long.toString(anEntity.getId()));
			IParameter projectIdParam = addEntityCmd.getParameter("projectId");
			Parameterization projectIdParameter = new Parameterization(projectIdParam, selectedProject.toString());
			
			//build the parameterized command
			ParameterizedCommand parmCommand = new ParameterizedCommand(addEntityCmd, 
				new Parameterization[] {entityIdParameter, projectIdParameter});
			
			handlerService.executeCommand(parmCommand, null);
		} catch (Throwable t) {
			log.error("Failed to add entity to graph view", t);
		}
	}
	
	private EntityEntityEdge getGraphEdge(Entity sourceVertex,Entity destVertex) {
		GraphViewModel model = getModel(selectedProject);
		if (model == null || GraphViewModel.NULL_MODEL == model) {
			return null;
		} else {
			return model.getRelationshipGraph().getEdge(sourceVertex, destVertex);
		}
	}

	/**
	 * Returns -1 when the selected graph has no such edge, otherwise the edge's weight.
	 */
	int getEdgeWeight(Entity sourceVertex, Entity destVertex) {
		EntityEntityEdge edge = getGraphEdge(sourceVertex, destVertex);
		if (edge == null) {
			return -1;
		} else {
			return edge.getWeight();
		}
	}

	/**
	 * Rebuilds the type selection from the extraction service without refreshing the view.
	 */
	void resetVisibleEntityTypes() {
		ExtractionService es = AnalysisUIPlugin.getExtractionService();
		selectEntityTypesModel = new SelectEntityTypesModel(es.getEntityTypes());
	}

	boolean isTypeVisible(String aType) {
		return selectEntityTypesModel.isSelected(aType);
	}

	/**
	 * Removes from the view graph every vertex that the project's document-entity graph no longer
	 * contains. Removals are gathered in a separate set first, so the vertex set is not changed
	 * while it is being iterated.
	 */
	private void syncContentModel(GraphViewModel graphModel, AnalysisDatamodel adm) {
		Set<Entity> vertices = graphModel.getRelationshipGraph().getVertices();
		Set<Entity> removeVertices = new HashSet<Entity>();
		for (Entity v : vertices) {
			if (!adm.getDocumentEntityRelationshipGraph().contains(v)) {
				removeVertices.add(v);
			}
		}
		for (Entity v : removeVertices) {
			graphModel.getRelationshipGraph().removeVertex(v);
		}
	}

	void refresh() {
		if (selectedProject != null) {
			GraphViewModel model = getModel(selectedProject);
			// Unlike the event listener, this passes true when fetching the datamodel; it does
			// nothing if no project is selected.
			AnalysisDatamodel adm = AnalysisUIPlugin.getAnalysisService().getAnalysisDatamodel(selectedProject, true);
			syncContentModel(model, adm);
			refreshView(model);
		}
	}
	
	private void refreshView(GraphViewModel graphModel) {
		view.refresh(graphModel);
	}

	public void clearGraph() {
		if (view.showConfirmationDialog("Clear graph confirmation", "Do you want to clear the graph?")) {
			// clear swaps in a new empty graph and drops the focus inside the same model object,
			// which stays in the map.
			getContentModel().clear();
			view.refresh(getContentModel());
		}
	}

	public void onDispose() {
		eb.unregister(topicEventListener);
	}
}
