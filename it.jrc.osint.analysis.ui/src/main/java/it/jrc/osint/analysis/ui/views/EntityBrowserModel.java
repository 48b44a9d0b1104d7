/*
 * Holds the entity browser's state: the source projects, the selected project, one navigation
 * stack per project, the visible entity types, the ordering mode and three boolean signals.
 * Setters that change what the tree shows raise signalRefreshResultTree, and the controller reads
 * and clears the signals while redrawing. Steps compare by their display text and each one caches
 * the tree built for it. getAnalysisDatamodel asks the analysis service for the selected project's
 * datamodel and consumes the reload signal. The model does no locking.
 */
package it.jrc.osint.analysis.ui.views;

import com.google.common.collect.Sets;

import it.jrc.osint.ResourceId;
import it.jrc.osint.analysis.AnalysisDatamodel;
import it.jrc.osint.analysis.AnalysisService;
import it.jrc.osint.analysis.ui.AnalysisUIPlugin;
import it.jrc.osint.extract.entities.Entity;
import it.jrc.osint.workspace.CaseProject;
import it.jrc.osint.workspace.WorkspaceService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.TreeNode;

/**
 * <p>
 * Simple model class for browsing entities from the analysis model of the selected project. A
 * navigation state is kept for each project, so a user can switch between projects and still
 * return to the same location in the entity browser.
 * <p>
 * A users location in the browser is represented by a stack of navigation steps.
 */
public class EntityBrowserModel {

  /**
   * Each kind selects a different tree-building branch in the controller's performRefreshView.
   */
  enum NavigationStepType {
    ALL_ENTITIES, RELATED_ENTITIES, SEARCH
  }

  /**
   * The entity is used only by RELATED_ENTITIES steps and the search pattern only by SEARCH steps.
   */
  static class NavigationStep {

    private NavigationStepType type;
    private Entity entity;
    private String search;
    /**
     * Tree built for this step, reused when the step is shown again; it takes no part in equality.
     */
    private TreeNode cachedViewRootNode;

    public NavigationStep(NavigationStepType type) {
      this.type = type;
    }

    public NavigationStepType getType() {
      return type;
    }

    public void setEntity(Entity anEntity) {
      entity = anEntity;
    }

    public Entity getEntity() {
      return entity;
    }

    public void setSearch(String search) {
      this.search = search;
    }

    public String getSearch() {
      return search;
    }

    public void cacheViewRootNode(TreeNode rootNode) {
      this.cachedViewRootNode = rootNode;
    }

    public TreeNode getCachedViewTreeRootNode() {
      return cachedViewRootNode;
    }

    /**
     * Equality and hash both come from toString, so they stay consistent. Two RELATED_ENTITIES
     * steps for different entities with the same name count as equal.
     */
    @Override
    public int hashCode() {
      return toString().hashCode();
    }

    @Override
    public boolean equals(Object other) {
      if (other instanceof NavigationStep) {
        NavigationStep otherAction = (NavigationStep) other;
        return otherAction.toString().equals(this.toString());
      }
      return false;
    }

    @Override
    public String toString() {
      // For example, a SEARCH step with pattern "bank*" gives "Entities matching bank*". A
      // RELATED_ENTITIES step needs setEntity first, or this throws NullPointerException.
      if (type == NavigationStepType.ALL_ENTITIES) {
        return "All entities of project";
      } else if (type == NavigationStepType.SEARCH) {
        return "Entities matching " + search;
      } else if (type == NavigationStepType.RELATED_ENTITIES) {
        return "Entities related to \"" + this.entity.getName() + "\"";
      }
      return "invalid type";
    }

    public void clearCachedViewRootNode() {
      cachedViewRootNode = null;
    }
  }

  // ---------------------------------------------------------------------------------------------
  // Navigation action stack
  // ---------------------------------------------------------------------------------------------

  static class ProjectNavigationState {

    /**
     * <p>
     * the actions stack holds the latest action at index zero, the "All entities" action is at the
     * bottom of the stack.
     */
    private List<NavigationStep> navigationActionStack = new ArrayList<NavigationStep>();

    /**
     * An empty stack gets an ALL_ENTITIES step here, so it is never empty once read through this
     * method, and that step ends up at the bottom.
     */
    public List<NavigationStep> getUserActionStack() {
      if (navigationActionStack.isEmpty()) {
        navigationActionStack.add(new NavigationStep(NavigationStepType.ALL_ENTITIES));
      }
      return navigationActionStack;
    }

    public void clearEntityStack() {
      navigationActionStack.clear();
    }

    public void clearCachedViewRootNodes() {
      for (NavigationStep ua : navigationActionStack) {
        ua.clearCachedViewRootNode();
      }
    }

    public void push(NavigationStep userAction) {
      // Index 0 is the top; going through getUserActionStack makes a push on an empty stack land
      // above the default step.
      getUserActionStack().add(0, userAction);
    }

    public NavigationStep peek() {
      return getUserActionStack().get(0);
    }

    public NavigationStep pop() {
      // The bottom step is never removed; null is returned when one step or none remains.
      if (navigationActionStack.size() > 1) {
        return getUserActionStack().remove(0);
      }
      return null;
    }

    /**
     * Removes steps from the top until it meets one equal to the selected step, which is kept. For
     * example, [Search b*, Related "X", All] popped to Related "X" leaves [Related "X", All]. With
     * no match the list empties.
     */
    public void pop(NavigationStep selectedAction) {
      Iterator<NavigationStep> uaIterator = navigationActionStack.iterator();
      while (uaIterator.hasNext()) {
        NavigationStep ua = uaIterator.next();
        if (ua.equals(selectedAction)) {
          return;
        }
        uaIterator.remove();
      }
    }

  }

  // ---------------------------------------------------------------------------------------------
  // -------------- EntityBrowserModel fields ------------------------------------------
  // ---------------------------------------------------------------------------------------------

  private String previousSessionProjectName;

  /**
   * Null until selectProject is called, and again after selectNextAvailableProject finds no
   * projects.
   */
  private CaseProject selectedProject;

  private List<CaseProject> sourceProjects = Collections.emptyList();
  /**
   * Keys rely on CaseProject equality; setSourceProjects prunes the entries of projects that are
   * no longer listed.
   */
  private Map<CaseProject, ProjectNavigationState> projectModelMap =
          new HashMap<CaseProject, ProjectNavigationState>();

  /**
   * Raised by event handlers and setters and cleared by the controller's redraw, except the reload
   * flag, which getAnalysisDatamodel consumes.
   */
  private boolean signalRefreshProjectsList;
  private boolean signalRefreshResultTree;
  private boolean signalReloadAnalysisDatamodel;

  private Set<String> visibleEntityTypes;

  /**
   * Passed to the tree viewer on every redraw; changing it through setOrderByMode forces a
   * rebuild.
   */
  private String orderByMode = "occurrencesCount";

  void selectProject(CaseProject selectedProject) {
    this.selectedProject = selectedProject;

    // An existing state is kept, so returning to a project restores its stack.
    if (!projectModelMap.containsKey(selectedProject)) {
      projectModelMap.put(selectedProject, new ProjectNavigationState());
    }
  }

  CaseProject getSelectedProject() {
    return selectedProject;
  }

  void setPreviousSessionProjectName(String selectedProjectName) {
    this.previousSessionProjectName = selectedProjectName;
  }

  boolean hasSelectedProject() {
    if (selectedProject != null) {
      return true;
    }
    return false;
  }

  /**
   * Returns null when no project is selected.
   */
  ProjectNavigationState getSelectedProjectUserActionData() {
    return projectModelMap.get(selectedProject);
  }

  /**
   * Returns null when no project is selected or the workspace no longer has it. In that case the
   * reload flag stays set, because it is only cleared on the path that actually requests a
   * reloaded datamodel.
   */
  AnalysisDatamodel getAnalysisDatamodel() {

    if (this.selectedProject == null) {
      return null;
    }

    AnalysisService as = AnalysisUIPlugin.getAnalysisService();
    WorkspaceService ws = AnalysisUIPlugin.getWorkspaceService();
    if (!ws.hasCaseProject(selectedProject.getId())) {
      return null;
    }

    if (signalReloadAnalysisDatamodel) {
      signalReloadAnalysisDatamodel = false;
      return as.getAnalysisDatamodel(selectedProject.getId(), true);
    }
    return as.getAnalysisDatamodel(selectedProject.getId(), false);
  }

  void signalReloadAnalysisDatamodel() {
    this.signalReloadAnalysisDatamodel = true;
  }

  void signalRefreshProjectsList() {
    this.signalRefreshProjectsList = true;
  }

  void clearSignalRefreshProjectsList() {
    this.signalRefreshProjectsList = false;
  }

  boolean hasSignalRefreshProjectsList() {
    return signalRefreshProjectsList;
  }

  void signalRefreshResultTree() {
    this.signalRefreshResultTree = true;
  }

  void clearSignalRefreshResultTree() {
    this.signalRefreshResultTree = false;
  }

  boolean hasSignalRefreshResultTree() {
    return signalRefreshResultTree;
  }

  /**
   * Check if project with given project id is the selected project.
   * 
   * @param projectId
   * @return true, if project id is the id of the selected project.
   */
  boolean isSelectedProject(ResourceId projectId) {

    if (selectedProject == null) {
      return false;
    }

    return selectedProject.getId().equals(projectId);
  }

  /**
   * A null list is ignored. Navigation states of projects missing from the new list are dropped,
   * so a project that comes back starts with a fresh stack. The selection itself is left
   * unchanged.
   */
  void setSourceProjects(List<CaseProject> projects) {

    if (projects == null) {
      return;
    }

    sourceProjects = projects;

    Iterator<CaseProject> pIterator = projectModelMap.keySet().iterator();
    while (pIterator.hasNext()) {
      CaseProject p = pIterator.next();
      if (!sourceProjects.contains(p)) {
        pIterator.remove();
      }
    }
  }

  List<CaseProject> getSourceProjects() {
    return sourceProjects;
  }

  /**
   * Clears the cached trees of every project, not only the selected one.
   */
  void clearCachedViewRootNodes() {
    for (ProjectNavigationState p : projectModelMap.values()) {
      p.clearCachedViewRootNodes();
    }
  }

  Set<String> getVisibleEntityTypes() {
    return visibleEntityTypes;
  }

  /**
   * The first call only stores the set. Later calls store it and raise the signal only if the two
   * sets differ in their elements: {a, b} to {b, a} changes nothing, while {a, b} to {a} does.
   */
  void setVisibleEntityTypes(Set<String> visibleTypes) {
    if (visibleEntityTypes == null) {
      visibleEntityTypes = visibleTypes;
    } else {
      Sets.SetView<String> diff = Sets.symmetricDifference(visibleEntityTypes, visibleTypes);
      if (!diff.isEmpty()) {
        visibleEntityTypes = visibleTypes;
        signalRefreshResultTree = true;
      }
    }
  }

  public void setOrderByMode(String newMode) {
    if (!orderByMode.equals(newMode)) {
      orderByMode = newMode;
      signalRefreshResultTree = true;
    }
  }

  public String getOrderByMode() {
    return orderByMode;
  }

  /**
   * Selects the project named in the previous session if available, otherwise the first of the
   * sourceProjects is selected. If there are no projects, the selection is left unchanged.
   */
  public void selectInitialProject() {

    if (sourceProjects.isEmpty()) {
      return;
    }

    // The local variable shadows the field; the field is set only through selectProject below.
    CaseProject selectedProject = null;
    if (previousSessionProjectName != null) {
      selectedProject = findProject(previousSessionProjectName, sourceProjects);
    }

    if (selectedProject == null) {
      selectedProject = sourceProjects.get(0);
    }

    selectProject(selectedProject);
  }

  /**
   * Picks the first listed project rather than the one after the old selection, and clears the
   * selection when the list is empty.
   */
  public void selectNextAvailableProject() {
    if (sourceProjects.isEmpty()) {
      selectedProject = null;
      return;
    }
    selectProject(sourceProjects.get(0));
  }

  /**
   * Returns the first project whose name equals the given one exactly (case-sensitive), or null if
   * none does.
   */
  private CaseProject findProject(String projectName, List<CaseProject> caseProjects) {
    for (CaseProject cp : caseProjects) {
      if (projectName.equals(cp.getName())) {
        return cp;
      }
    }
    return null;
  }
}
