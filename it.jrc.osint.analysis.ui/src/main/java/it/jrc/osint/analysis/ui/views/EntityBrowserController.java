/*
 * Drives the entity browser view from user actions and workspace or analysis events, keeping all
 * browsing state in an EntityBrowserModel. Handlers first raise refresh signals on the model and
 * then call refreshView, which queues performRefreshView on a single worker thread. That pass
 * redraws the project list if asked, then builds or reuses the cached tree for the step on top of
 * the selected project's navigation stack and hands it to the view. onViewCreation subscribes to
 * the event topics, onPartOpened loads the projects and picks an initial one, and onPartClosed
 * drops the model, unsubscribes and shuts the executor down.
 */
package it.jrc.osint.analysis.ui.views;

import dk.brics.automaton.Automaton;
import dk.brics.automaton.RegExp;

import it.jrc.osint.ResourceId;
import it.jrc.osint.analysis.AnalysisDatamodel;
import it.jrc.osint.analysis.AnalysisPlugin;
import it.jrc.osint.analysis.AnalysisServiceEvent;
import it.jrc.osint.analysis.ui.AnalysisUIPlugin;
import it.jrc.osint.extract.entities.Entity;
import it.jrc.osint.extract.entities.EntityType;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.event.SystemEvent;
import it.jrc.osint.util.event.TopicEventListener;
import it.jrc.osint.util.event.TopicEventListenerAdapter;
import it.jrc.osint.workspace.CaseProject;
import it.jrc.osint.workspace.WorkspaceServiceEvent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.ui.IMemento;

public class EntityBrowserController extends EntityTreeViewerControllerImpl {

  private final static Logger log = LogManager.getLogger(EntityBrowserController.class.getName());

  /**
   * Memento key under which saveState writes the selected project's name and init reads it back.
   */
  private static final String MK_SELECTED_PROJECT_NAME = "selectedProjectName";

  private EntityBrowserView view;
  private EntityBrowserModel model;
  private TopicEventListener topicEventListener = new TopicEventListenerImpl();
  /**
   * One worker thread, so queued refreshes run one after another and never overlap; shut down in
   * onPartClosed.
   */
  private final ExecutorService executor = Executors.newSingleThreadExecutor();

  public EntityBrowserController(EntityBrowserView view) {
    super(AnalysisPlugin.getWorkspaceService(), AnalysisUIPlugin.getExtractionService(),
            AnalysisUIPlugin.getEventBroker());
    this.view = view;
    this.model = new EntityBrowserModel();
    // Raising the result-tree signal here lets the first non-forced refresh build the tree.
    model.signalRefreshResultTree();
  }

  private class TopicEventListenerImpl extends TopicEventListenerAdapter {

    /**
     * Each topic has its own branch that returns. The project-list and metadata branches only
     * raise signals, so they take effect on the next refreshView call, for example from
     * onPartActivated.
     */
    public void handleEvent(SystemEvent event) {
      if (event.getTopic() == null || "".equals(event.getTopic())) {
        return;
      }

      if ("osint/workspace/projectAdded".equals(event.getTopic())) {
        model.setSourceProjects(getWorkspaceService().getCaseProjects());
        model.signalRefreshProjectsList();

        return;
      }

      if ("osint/workspace/projectDeleted".equals(event.getTopic())) {
        // The list is reloaded before the deleted project is handled, so
        // selectNextAvailableProject chooses among the remaining projects only.
        model.setSourceProjects(getWorkspaceService().getCaseProjects());

        // The cast requires this topic to be published as a WorkspaceServiceEvent; any other event
        // type throws ClassCastException.
        WorkspaceServiceEvent wsEvent = (WorkspaceServiceEvent) event;
        ResourceId projectId = wsEvent.getProjectId();
        if (model.isSelectedProject(projectId)) {
          model.selectNextAvailableProject();
        }
        model.signalRefreshProjectsList();
        return;
      }

      if ("osint/workspace/projectMoved".equals(event.getTopic())) {
        model.signalRefreshProjectsList();
        return;
      }

      if ("osint/workspace/metaDataChanged".equals(event.getTopic())) {
        model.signalRefreshResultTree();
        return;
      }

      if ("osint/workspace/serviceStarted".equals(event.getTopic())) {
        // run the part opening on the display thread
        view.asyncExecInDisplayThread(new Runnable() {
          @Override
          public void run() {
            onPartOpened();
          }
        });
        return;
      }

      if ("osint/analysis/datamodelChanged".equals(event.getTopic())) {
        AnalysisServiceEvent asEvent = (AnalysisServiceEvent) event;
        ResourceId projectId = asEvent.getProjectId();
        // Changes to other projects are ignored; for the selected one, refreshView(true) reloads
        // the datamodel and drops every cached tree.
        if (model.isSelectedProject(projectId)) {
          model.signalReloadAnalysisDatamodel();
          model.signalRefreshResultTree();
          refreshView(true);
        }
        return;
      }

      if ("osint/analysis/ui/refreshBrowserView".equals(event.getTopic())) {
        refreshView(true);
        return;
      }
    }

  }

  /**
   * Registers the listener for the seven topics handled above; onPartClosed unregisters it.
   */
  void onViewCreation() {
    AnalysisUIPlugin.getEventBroker().register(
            new String[] { "osint/workspace/projectAdded",
                "osint/workspace/projectDeleted", "osint/workspace/projectMoved",
                "osint/workspace/metaDataChanged", "osint/workspace/serviceStarted",
                "osint/analysis/datamodelChanged", "osint/analysis/ui/refreshBrowserView" },
            topicEventListener);
  }

  /**
   * A null project, or the project already selected, is ignored, so the current tree is not
   * rebuilt. A switch reuses the target project's existing navigation stack, because
   * model.selectProject keeps states that already exist.
   */
  void selectProject(CaseProject selectedProject) {

    if (selectedProject == null) {
      return;
    }

    CaseProject currentSelectedProject = model.getSelectedProject();
    if (currentSelectedProject != null && currentSelectedProject.equals(selectedProject)) {
      return;
    }

    model.selectProject(selectedProject);
    model.signalRefreshResultTree();
    refreshView(false);
  }

  @Override
  protected AnalysisDatamodel getAnalysisDatamodel() {
    return model.getAnalysisDatamodel();
  }

  /**
   * Starts the entity search with the search term entered in the view.
   */
  void performEntitySearch() {
    String searchTerm = view.getSearchTerm();
    EntityBrowserModel.NavigationStep searchAction =
            new EntityBrowserModel.NavigationStep(EntityBrowserModel.NavigationStepType.SEARCH);
    searchAction.setSearch(parseSearchTerm(searchTerm));

    // Steps compare by their text, so repeating the search on top of the stack does nothing. For
    // example, "bank" becomes "bank*", and if the top step is already "Entities matching bank*"
    // nothing is pushed.
    EntityBrowserModel.NavigationStep currentAction = model.getSelectedProjectUserActionData().peek();
    if (!currentAction.equals(searchAction)) {
      model.getSelectedProjectUserActionData().push(searchAction);
      model.signalRefreshResultTree();
      refreshView(false);
    }
  }

  /**
   * Turns user input into the stored search pattern. "foo" becomes "foo*", "foo*" is kept as
   * typed, and "\"foo\"" becomes the exact term foo. A lone quote has length 1, so it gets a '*'
   * added, and empty input becomes "*".
   */
  private String parseSearchTerm(String searchTerm) {
    String search = searchTerm.trim();
    if (search.endsWith("*")) {
      return search;
    }

    // check is search term has exact match search
    // marker " - if true do not add wildcard character *
    if (search.length() > 1) {
      if (search.startsWith("\"") && search.endsWith("\"")) {
        return search.substring(1, search.length() - 1);
      }
    }
    return search + "*";
  }

  /**
   * Refresh result tree, optionally reloading the underlying analysis datamodel. If the
   * "forceReload" flag is false, this method does nothing if no signal to refresh the result tree
   * or the projects list has been set.
   * 
   * @param forceReload
   *          if the analysis datamodel must be reloaded from the analysis service
   */
  private void refreshView(final boolean forceReload) {

    // Without force, a call only does work when a signal is pending. The rebuild runs on the
    // controller's single-thread executor, off the calling thread.
    if (forceReload || model.hasSignalRefreshResultTree() || model.hasSignalRefreshProjectsList()) {
      executor.execute(new Runnable() {
        @Override
        public void run() {
          // The reload flag is set on the worker thread just before use, so the following
          // getAnalysisDatamodel call fetches with reload=true. Cached trees are cleared for every
          // project, so each step rebuilds when it is shown.
          if (forceReload) {
            model.signalReloadAnalysisDatamodel();
            model.clearCachedViewRootNodes();
          }
          performRefreshView();
        }
      });
    }
  }

  /**
   * Runs on the executor thread. The project combo is updated first and its signal cleared. With
   * no project selected, the tree is emptied and nothing else is done.
   */
  private void performRefreshView() {

    // first update projects combo
    if (model.hasSignalRefreshProjectsList()) {
      view.setSourceProjects(model.getSourceProjects());
      view.selectSourceProject(model.getSelectedProject());
      model.clearSignalRefreshProjectsList();
    }

    if (!model.hasSelectedProject()) {
      view.getEntityTreeViewer().clear();
      return;
    }

    // The result-tree flag is read and cleared before the tree is built, so a signal raised during
    // the build stays set for the next pass.
    final boolean refreshResultTree = model.hasSignalRefreshResultTree();
    model.clearSignalRefreshResultTree();

    view.showProgressMessage("Loading Data - please wait...");

    // This is null when the selected project no longer exists in the workspace.
    AnalysisDatamodel ad = model.getAnalysisDatamodel();
    if (ad == null) {
      view.showProgressMessage("Please select a different source project.");
      return;
    }

    // Each of the three step types rebuilds its tree only if none is cached or a refresh was
    // signalled. Otherwise the cached tree is reused, which makes navigating back cheap. The
    // view's breadcrumb stack is updated in every branch.
    EntityBrowserModel.NavigationStep currentAction = model.getSelectedProjectUserActionData().peek();
    if (EntityBrowserModel.NavigationStepType.ALL_ENTITIES == currentAction.getType()) {
      view.setSearch("");
      view.getEntityTreeViewer().setOrderByMode(model.getOrderByMode());

      if (currentAction.getCachedViewTreeRootNode() == null || refreshResultTree) {
        Set<Entity> allEntities = ad.getEntities();
        TreeNode viewRootNode =
                view.getEntityTreeViewer().computeEntitiesTree(allEntities, getVisibleEntityTypes(),
                        model.getAnalysisDatamodel());
        currentAction.cacheViewRootNode(viewRootNode);
      }
      view.getEntityTreeViewer().setInput(currentAction.getCachedViewTreeRootNode());
      view.setUserActionStack(model.getSelectedProjectUserActionData().getUserActionStack());
    }

    if (EntityBrowserModel.NavigationStepType.RELATED_ENTITIES == currentAction.getType()) {
      view.getEntityTreeViewer().setOrderByMode(model.getOrderByMode());

      if (currentAction.getCachedViewTreeRootNode() == null || refreshResultTree) {
        Entity rootEntity = currentAction.getEntity();
        Set<Entity> relatedEntities = ad.getRelatedEntities(rootEntity);
        // The root entity is taken out of the related set and passed separately to
        // computeRelatedEntitiesTree.
        relatedEntities.remove(rootEntity);
        TreeNode viewRootNode =
                view.getEntityTreeViewer().computeRelatedEntitiesTree(rootEntity, relatedEntities,
                        getVisibleEntityTypes(), model.getAnalysisDatamodel());
        currentAction.cacheViewRootNode(viewRootNode);
      }

      view.setSearch("");
      view.getEntityTreeViewer().setInput(currentAction.getCachedViewTreeRootNode());
      view.setUserActionStack(model.getSelectedProjectUserActionData().getUserActionStack());
    }

    if (EntityBrowserModel.NavigationStepType.SEARCH == currentAction.getType()) {
      view.getEntityTreeViewer().setOrderByMode(model.getOrderByMode());

      String searchTerm = currentAction.getSearch();
      if (currentAction.getCachedViewTreeRootNode() == null || refreshResultTree) {
        Set<Entity> filteredEntities = filterEntities(searchTerm, ad.getEntities());
        TreeNode viewRootNode =
                view.getEntityTreeViewer().computeEntitiesTree(filteredEntities,
                        getVisibleEntityTypes(), model.getAnalysisDatamodel());
        currentAction.cacheViewRootNode(viewRootNode);
      }

      // The stored pattern, including any '*' added by parseSearchTerm, is written back into the
      // search field.
      view.setSearch(searchTerm);
      view.getEntityTreeViewer().setInput(currentAction.getCachedViewTreeRootNode());
      view.setUserActionStack(model.getSelectedProjectUserActionData().getUserActionStack());
    }
  }

  /**
   * A null or empty term returns the input set itself. Otherwise the term becomes a dk.brics
   * regular expression, and an entity is kept only if its whole name matches, case-sensitively.
   * For example, "ba?k*" becomes "ba.k.*", which matches "bank of x" but not "the bank". A term
   * the RegExp parser rejects is logged and yields an empty set.
   */
  private Set<Entity> filterEntities(String filterTerm, Set<Entity> entities) {

    if (filterTerm == null || "".equals(filterTerm)) {
      return entities;
    }

    String filterRegex = createFilterRegex(filterTerm);
    Automaton a;
    try {
      RegExp r = new RegExp(filterRegex);
      a = r.toAutomaton();
    } catch (IllegalArgumentException e) {
      log.error("Invalid search term: " + filterTerm);
      return new HashSet<Entity>();
    }

    Set<Entity> filteredEntities = new HashSet<Entity>();
    for (Entity anEntity : entities) {
      if (a.run(anEntity.getName())) {
        filteredEntities.add(anEntity);
      }
    }

    return filteredEntities;
  }

  /**
   * Maps the wildcard '?' to one character and '*' to any run of characters. Every other character
   * keeps its regular-expression meaning.
   */
  private String createFilterRegex(String filterTerm) {
    String regexTerm = filterTerm.replace("?", ".");
    regexTerm = regexTerm.replace("*", ".*");
    return regexTerm;
  }

  // ---------------------------------------------------------------------------------------------
  // Part methods
  // ---------------------------------------------------------------------------------------------

  public void onPartActivated() {

    boolean forceReload = false;
    // A pending project-list signal, set by onPartOpened or a workspace event, turns this
    // activation into a full reload.
    if (model.hasSignalRefreshProjectsList()) {
      forceReload = true;
    }

    refreshView(forceReload);
  }

  /**
   * Leaves the model null, removes the view and event listeners, and stops the executor from
   * accepting further refreshes.
   */
  public void onPartClosed() {
    model = null;
    view.removeListeners();
    AnalysisUIPlugin.getEventBroker().unregister(topicEventListener);
    executor.shutdown();
  }

  public void onPartDeactivated() {
  }

  public void onPartBroughtToTop() {
  }

  /**
   * Only prepares the model and raises the project-list signal; the actual drawing waits for a
   * refreshView call.
   */
  public void onPartOpened() {

    // prepare the data model containing projects and load information last selected project
    List<CaseProject> projects = getWorkspaceService().getCaseProjects();
    model.setSourceProjects(projects);
    model.selectInitialProject();

    // set the signal so that the next onPartActivated() redraws the projects combo
    model.signalRefreshProjectsList();
  }

  @Override
  public void showRelatedEntities(Entity anEntity) {
    // Unlike performEntitySearch, this pushes without comparing to the top step, then forces the
    // tree for the new step to be built.
    EntityBrowserModel.NavigationStep ua =
            new EntityBrowserModel.NavigationStep(EntityBrowserModel.NavigationStepType.RELATED_ENTITIES);
    ua.setEntity(anEntity);

    model.getSelectedProjectUserActionData().push(ua);
    model.signalRefreshResultTree();
    refreshView(false);
  }

  /**
   * Used for outside navigation from other views.
   * 
   * @param entityId
   * @param newProjectId
   */
  public void showRelatedEntities(long entityId, ResourceId newProjectId) {

    // Switches project without a refresh signal of its own. The entity is then looked up in the
    // newly selected project's datamodel, and the overload above raises the signal and refreshes.
    CaseProject selectedProject = model.getSelectedProject();
    ResourceId selectedProjectId = selectedProject.getId();

    if (!newProjectId.equals(selectedProjectId)) {
      CaseProject newProject = getWorkspaceService().getCaseProjectByProjectId(newProjectId);
      if (newProject == null) {
        log.error("Failed to obtain case project for project id");
        return;
      }
      model.selectProject(newProject);
    }

    Entity entity = model.getAnalysisDatamodel().getEntity(entityId);
    if (entity == null) {
      log.error("Failed to obtain entity for its id");
      return;
    }

    showRelatedEntities(entity);
  }

  void navigateBack(EntityBrowserModel.NavigationStep selectedAction) {
    // Drops every step above the chosen one so that it becomes the top. If it is not on the stack
    // at all, the stack empties and reverts to "All entities".
    model.getSelectedProjectUserActionData().pop(selectedAction);
    model.signalRefreshResultTree();
    refreshView(false);
  }

  @Override
  public boolean isShowRelatedEntitiesEnabled() {
    return true;
  }

  /**
   * Default visibility: the ids of every entity type from getEntityTypes.
   */
  Set<String> loadVisibleEntityTypes() {
    Set<String> entityTypes = new HashSet<String>();
    for (EntityType t : getEntityTypes()) {
      entityTypes.add(t.getId());
    }
    return entityTypes;
  }

  /**
   * Lazily fills the model with all types on first use; later calls return the model's set
   * unchanged.
   */
  Set<String> getVisibleEntityTypes() {
    Set<String> visibleTypes = model.getVisibleEntityTypes();
    if (visibleTypes == null) {
      model.setVisibleEntityTypes(loadVisibleEntityTypes());
    }
    return model.getVisibleEntityTypes();
  }

  void setVisibleEntityTypes(Set<String> visibleTypes) {
    // The model raises the result-tree signal only when the set really changes, so an unchanged
    // set normally makes the refreshView call below do nothing.
    model.setVisibleEntityTypes(visibleTypes);
    refreshView(false);
  }

  public void setOrderByMode(String mode) {
    // As with the visible types, only a different mode raises the signal that makes this refresh
    // rebuild the tree.
    model.setOrderByMode(mode);
    refreshView(false);
  }

  public void init(IMemento memento) {

    if (memento == null) {
      return;
    }

    String selectedProjectName = memento.getString(MK_SELECTED_PROJECT_NAME);
    if (selectedProjectName != null) {
      // The stored name is used later by selectInitialProject, called from onPartOpened.
      model.setPreviousSessionProjectName(selectedProjectName);
    }
  }

  public void saveState(IMemento memento) {
    if (memento == null) {
      return;
    }

    // Without a selection, null is written under the key instead of a project name.
    if (model.hasSelectedProject()) {
      memento.putString(MK_SELECTED_PROJECT_NAME, model.getSelectedProject().getName());
    } else {
      memento.putString(MK_SELECTED_PROJECT_NAME, null);
    }
  }
}
