package it.jrc.osint.workspace.internal;

import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.ResourceId;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.metadata.ErrorStatusMetaData;
import it.jrc.osint.workspace.CaseProject;
import it.jrc.osint.workspace.MarkerUtil;
import it.jrc.osint.workspace.ResourceBuilder;
import it.jrc.osint.workspace.ResourceEvent;
import it.jrc.osint.workspace.WorkspacePlugin;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * Case project builder is responsible for detecting changes from within a {@link CaseProject} and start rebuild events
 * for {@link ResourceBuilder} for the individual document trees
 */
public class CaseProjectBuilder extends AbstractBuilder
{
  /** The logger for this class */
  private static final Logger log = LogManager.getLogger(CaseProjectBuilder.class.getName());

  /** The ID of this builder */
  public static final String ID = "it.jrc.osint.workspace.caseProjectBuilder";

  /** The list of resource builder instances */
  private List<ResourceBuilder> resourceBuilders;

  /**
   * Default constructor
   */
  public CaseProjectBuilder()
  {
    super();
  }

  /** {@inheritDoc} */
  @Override
  protected void startupOnInitialize()
  {
    // The builder list is fetched once; its order fixes how work counts are matched to builders.
    super.startupOnInitialize();

    // Get all available resource builders
    resourceBuilders = WorkspacePlugin.getPlugin().getResourceBuilders();
  }

  @Override
  protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor)
    throws CoreException
  {
    BuilderParametersImpl builderParams = new BuilderParametersImpl();
    if (!builderParams.parseBuilderArgs(args))
    {
      log.error("Parsing of build parameters failed, build aborted");
      return null;
    }

    // Stays 0 for any kind not matched below; clean builds are handled by clean().
    int resourceBuilderKind = 0;

    Set<ResourceId> buildIds = new HashSet<ResourceId>();
    try
    {
      // AUTO_BUILD below is passed to the resource builders as INCREMENTAL_BUILD, so they only
      // ever see the incremental and full kinds.
      if (kind == INCREMENTAL_BUILD)
      {
        resourceBuilderKind = org.eclipse.core.resources.IncrementalProjectBuilder.INCREMENTAL_BUILD;

        // Get the list of document ids to rebuild and calculate the total work order for all children
        IResourceDelta rDelta = getDelta(getProject());
        // Eclipse's getDelta returns null when no delta is available; it is passed on unchanged.
        List<ResourceEvent> events = getResourceMonitorEvents(rDelta);
        buildIds = gatherDocumentIdsForBuild(events, getCaseProject());
        // The raw events travel to the resource builders inside the parameters, next to the
        // filtered ids.
        builderParams.setResourceEvents(events);
      }
      else if (kind == org.eclipse.core.resources.IncrementalProjectBuilder.FULL_BUILD)
      {
        resourceBuilderKind = org.eclipse.core.resources.IncrementalProjectBuilder.FULL_BUILD;
        // For a full build request all of the document contained within the case
        fireBuildEvent(getCaseProject().getDocumentIds(), getCaseProject());
      }
      else if (kind == org.eclipse.core.resources.IncrementalProjectBuilder.AUTO_BUILD)
      {
        resourceBuilderKind = org.eclipse.core.resources.IncrementalProjectBuilder.INCREMENTAL_BUILD;

        // Get the list of document ids to rebuild and calculate the total work order for all children
        IResourceDelta rDelta = getDelta(getProject());
        List<ResourceEvent> events = getResourceMonitorEvents(rDelta);
        buildIds = gatherDocumentIdsForBuild(events, getCaseProject());
        builderParams.setResourceEvents(events);
      }

      // Iterate all resource builders and ask them to prepare the build
      int[] workItemCounts = prepareBuild(resourceBuilderKind, builderParams);

      performBuild(resourceBuilderKind, builderParams, workItemCounts, buildIds, monitor);
    }
    catch (Throwable e)
    {
      throw e;
    }

    // The delta is dumped only at debug level, after the builders have run.
    if (log.isDebugEnabled())
    {
      IResourceDelta rDelta = getDelta(getProject());
      DebugResourceMonitorListener debugListener = new DebugResourceMonitorListener();
      debugListener.dumpResourceDelta(rDelta);
    }

    // Returning null declares no other projects whose deltas this builder wants on the next run.
    return null;
  }

  /**
   * Method to perform actual build routine
   * 
   * @param kind the build kind
   * @param params the build parameters
   * @param workItemCounts the number of work items
   * @param buildIds the build ids
   * @param monitor the progress monitor
   */
  private void performBuild(int kind , ResourceBuilder.BuildParameters params , int[] workItemCounts ,
    Set<ResourceId> buildIds , IProgressMonitor monitor)
  {
    // A full build goes on even when every builder reports zero work. Other kinds stop here
    // without firing the build event.
    if (!hasWorkItems(workItemCounts) && kind != org.eclipse.core.resources.IncrementalProjectBuilder.FULL_BUILD)
    {
      return;
    }

    // The total ticks are the sum of all builder counts. For example, {3, 0, 5} begins a task of
    // 8, and each builder gets its own share through a SubProgressMonitor.
    int sum = 0;
    for (int workItem : workItemCounts)
    {
      sum = sum + workItem;
    }

    monitor.beginTask("Building Extraction Data", sum);

    Set<ResourceId> changedResources = new HashSet<ResourceId>();
    try
    {
      int i = 0;
      for (ResourceBuilder rb : resourceBuilders)
      {
        if (monitor.isCanceled())
        {
          continue;
        }

        try
        {
          // The counter pairs each builder with the count prepareBuild computed for it, so both
          // loops must walk resourceBuilders in the same order. Once cancelled, every remaining
          // builder is skipped and the counter is no longer read.
          int builderItemCount = workItemCounts[i++];
          Set<ResourceId> changedIds = rb.build(kind, params, getCaseProject(),new SubProgressMonitor(monitor,
              builderItemCount, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
          changedResources.addAll(changedIds);
        }
        catch (Throwable t)
        {
          // A failing builder is logged and the others still run. Its changed ids are not
          // collected, so its documents get no marker update or metadata event.
          log.error("Failed to perform incrementalBuild on resourceBuilder instance " + rb.getClass().getName(), t);
        }
      }

      // Markers and the metadata event are handled only when some builder reported changes. This
      // also runs after a cancel, for the results gathered so far.
      if (!changedResources.isEmpty())
      {
        /**
         * Update error markers for changed resources (maybe a bit too default - consider doing that only for
         * IResourceBuilders that perform document extraction).
         */
        updateErrorMarker(changedResources);

        /**
         * Notify the project of metadata changed events so that monitors can react on this
         */
        getCaseProject().fireMetaDataChangedEvent(changedResources);
      }

      // The build event is fired only when the whole run was not cancelled. For a full build,
      // buildIds is still empty here; the full document set was announced before preparation.
      if (!monitor.isCanceled())
      {
        fireBuildEvent(buildIds, getCaseProject());
      }
    }
    catch (Throwable t)
    {
      log.error("Failed to execute builders for incremental build", t);
    }
    finally
    {
      monitor.done();
    }
  }

  /**
   * Helper Method that fires a build requested event for a given document id set
   * 
   * @param docIds the document ids
   * @param prj the case project
   */
  private void fireBuildEvent(Set<ResourceId> docIds, CaseProject prj)
  {
    // The cast to the implementation is needed to reach fireWorkspaceEvent.
    WorkspaceServiceImpl ws = (WorkspaceServiceImpl) WorkspacePlugin.getWorkspaceService();
    WorkspaceServiceEventImpl newEvent = new WorkspaceServiceEventImpl("osint/workspace/projectBuildRequested",
        prj.getId(), prj.getName());
    newEvent.setResourceIds(docIds);
    ws.fireWorkspaceEvent(newEvent);
  }

  /**
   * Method to generate all {@link ResourceId} for which {@link ResourceBuilder} should perform a build action.
   * 
   * @param events the list of event instances
   * @param prj the case project
   * @return the set of document ids
   */
  private Set<ResourceId> gatherDocumentIdsForBuild(List<ResourceEvent> events , CaseProject prj)
  {
    WorkspaceServiceImpl ws = (WorkspaceServiceImpl) WorkspacePlugin.getWorkspaceService();

    Set<ResourceId> buildFiles = new HashSet<ResourceId>();
    for (ResourceEvent event : events)
    {
      // Only file events are considered; folder changes never queue a rebuild.
      if (event.getResource() instanceof IFile)
      {
        if (event.getType() == ResourceEvent.EventType.CREATED)
        {
          // Created, changed and moved files are queued by their workspace id. Deleted files are
          // never queued.
          buildFiles.add(ws.getId(event.getResource().getFullPath()));
        }
        else if (event.getType() == ResourceEvent.EventType.DELETED)
        {
          // handle deleted files - do we need a special case here?
        }
        else if (event.getType() == ResourceEvent.EventType.CONTENT_CHANGED)
        {
          buildFiles.add(ws.getId(event.getResource().getFullPath()));
        }
        else if (event.getType() == ResourceEvent.EventType.MOVED)
        {
          buildFiles.add(ws.getId(event.getResource().getFullPath()));
        }
      }
    }

    // Ids that are not documents of the case project are dropped here.
    return filterDocumentIds(buildFiles, prj);
  }

  /**
   * Method to filter a given list of {@link ResourceId} instances to an ResourceId set that really represents
   * {@link DocumentId} instances.
   * 
   * @param resourceIds the list of resource ids
   * @param prj the target project
   * @return the list of contained document ids
   */
  private Set<ResourceId> filterDocumentIds(Set<ResourceId> resourceIds , CaseProject prj)
  {
    if (resourceIds == null || resourceIds.isEmpty())
    {
      // Null or empty input yields the shared immutable empty set, so callers must not add to the
      // result.
      return Collections.emptySet();
    }

    Set<ResourceId> documentIds = new HashSet<ResourceId>();
    Iterator<ResourceId> resourceIterator = resourceIds.iterator();
    while (resourceIterator.hasNext())
    {
      ResourceId id = resourceIterator.next();
      if (prj.containsDocument(id))
      {
        documentIds.add(id);
      }
    }

    return documentIds;
  }

  /**
   * This method performs the preparation of the build process and obtains number of estimated work items for the next
   * step.
   * 
   * @param kind the build kind
   * @param params the build parameters
   * @return the array of estimated work items for each of the builders that return further work items
   */
  private int[] prepareBuild(int kind , ResourceBuilder.BuildParameters params)
  {
    // One slot per builder; a slot stays 0 when its builder fails.
    int[] workItemCount = new int[resourceBuilders.size()];
    int i = 0;
    for (ResourceBuilder rb : resourceBuilders)
    {
      try
      {
        // The index is evaluated before prepareBuild runs, so a builder that throws still advances
        // i and keeps its slot at 0. The array therefore stays aligned with the builder list.
        workItemCount[i++] = rb.prepareBuild(kind, params, getCaseProject());
      }
      catch (Throwable t)
      {
        log.error("Failed to call method prepareBuild on ResourceBuilder instance " + rb, t);
      }
    }

    return workItemCount;
  }

  /**
   * Method to valide the project status before performing any kind of activity. Typically returns true if the
   * associated project is there and if it is an accessible project.
   * 
   * @return indicator for a valid project status
   */
  private boolean isProjectStatusValid()
  {
    CaseProject cp = getCaseProject();
    if (cp == null)
    {
      return false;
    }

    IProject prj = cp.getProject();
    if(prj == null || !prj.isAccessible()) {
      return false;
    }

    return true;
  }

  /**
   * Method to check if there are work items for the build at all.
   * 
   * @param workItemCounts the work item counts as returned from {@link #prepareBuild(int, it.jrc.osint.workspace.ResourceBuilder.BuildParameters)}
   * @return indicator for a valid work item list.
   */
  private boolean hasWorkItems(int[] workItemCounts)
  {
    if (workItemCounts == null)
    {
      return false;
    }

    for (int count : workItemCounts)
    {
      // Only positive counts are work; zero or negative counts are treated as nothing to do.
      if (count > 0)
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Helper method to reset and update all error status related properties of documents
   * 
   * @param ids the resources that have been changed
   */
  private void updateErrorMarker(final Set<ResourceId> ids)
  {
    for (ResourceId id : ids)
    {
      DocumentMetaItem metaItem = getCaseProject().getMetaItem(id);
      if (metaItem == null)
      {
        // Seems to be a resource change not related to document item
        continue;
      }

      // The marker is set or removed on each pass so it always reflects the current error status.
      ErrorStatusMetaData emd = new ErrorStatusMetaData(metaItem);
      if (emd.hasErrorStatus())
      {
        // There is an error status, mark it
        MarkerUtil.mark(id, "it.jrc.osint.workspace.errorStatusMarker");
      }
      else
      {
        // No error status, clear eventual marker
        MarkerUtil.clean(id, "it.jrc.osint.workspace.errorStatusMarker");
      }
    }
  }

  /** {@inheritDoc} */
  @Override
  protected void clean(IProgressMonitor monitor)
    throws CoreException
  {
    // A clean on a missing or inaccessible project does nothing and fires no events.
    if (!isProjectStatusValid())
    {
      return;
    }

    if (monitor.isCanceled())
    {
      return;
    }

    // The requested event is fired before any builder cleans.
    fireCleanBuildRequestedEvent();
    performClean(resourceBuilders, getCaseProject(), monitor);
  }

  /**
   * Method to perform actual clean routine
   * 
   * @param resourceBuilders the resource builders to clean
   * @param caseProject the case project
   * @param monitor the progress monitor
   * @return the status of the clean operation
   */
  private IStatus performClean(List<ResourceBuilder> resourceBuilders , CaseProject caseProject
    , IProgressMonitor monitor)
  {
    Set<ResourceId> ids = getCaseProject().getDocumentIds();
    // Each builder gets one tick per document. For example, 10 documents and 3 builders begin a
    // task of 30, with 10 per builder.
    int workItemCountBuilder = ids.size();
    int workItemCountTotal = workItemCountBuilder * resourceBuilders.size();

    monitor.beginTask("Cleaning workspace", workItemCountTotal);

    try
    {
      for (ResourceBuilder rb : resourceBuilders)
      {
        if (monitor.isCanceled())
        {
          // A cancel returns before the finished event, so listeners see the request without a
          // completion.
          return Status.CANCEL_STATUS;
        }

        try
        {
          rb.clean(caseProject, new SubProgressMonitor(monitor, workItemCountBuilder,
              SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
        }
        catch (Throwable t)
        {
          // One builder failing to clean does not stop the others or the finished event.
          log.error("Failed to perform cleanBuild on resourceBuilder instance " + rb.getClass().getName(), t);
        }
      }

      fireCleanBuildFinishedEvent();

      return Status.OK_STATUS;
    }
    catch (Throwable t)
    {
      log.error("Failed to execute builders for clean build", t);
      return new Status(IStatus.ERROR, "it.jrc.osint.workspace", "Failed clean extraction data", t);
    }
    finally
    {
      monitor.done();
    }
  }

  /**
   * Method to fire a clean build requested event carrying the ids of all documents of the case project.
   */
  private void fireCleanBuildRequestedEvent()
  {
    WorkspaceServiceImpl ws = (WorkspaceServiceImpl) WorkspacePlugin.getWorkspaceService();
    WorkspaceServiceEventImpl newEvent = new WorkspaceServiceEventImpl("osint/workspace/projectCleanBuildRequested",
        getCaseProject().getId(), getCaseProject().getName());
    newEvent.setResourceIds(getCaseProject().getDocumentIds());
    ws.fireWorkspaceEvent(newEvent);
  }

  /**
   * Method to fire a clean build finished event carrying the ids of all documents of the case project.
   */
  private void fireCleanBuildFinishedEvent()
  {
    WorkspaceServiceImpl ws = (WorkspaceServiceImpl) WorkspacePlugin.getWorkspaceService();
    WorkspaceServiceEventImpl newEvent = new WorkspaceServiceEventImpl("osint/workspace/projectCleanBuildFinished",
        getCaseProject().getId(), getCaseProject().getName());
    newEvent.setResourceIds(getCaseProject().getDocumentIds());
    ws.fireWorkspaceEvent(newEvent);
  }

  /** {@inheritDoc} */
  @Override
  public ISchedulingRule getRule(int kind, Map<String, String> args)
  {
    // TODO - maybe we need to prevent building violating a specific numbers of active threads
    // to avoid an extreme number of simultaneous build jobs
    return null;
  }

  /**
   * Class that incapsulates build parameters
   */
  private class BuilderParametersImpl implements ResourceBuilder.BuildParameters
  {
    /** The build arguments */
    private Map<String, String> args;

    /** The resource events */
    private List<ResourceEvent> resourceEvents = Collections.emptyList();

    /** The user task indicator */
    private boolean userTriggered;

    /** The automatic build indicator */
    private boolean automaticBuilEnabled;

    /** The parent folder */
    private IFolder parentResource;

    /**
     * Default constructor
     */
    public BuilderParametersImpl()
    {
    }

    /**
     * Method to parse builder arguments into internal representation
     * 
     * @param args the raw arguments
     * @return indicator for success
     */
    public boolean parseBuilderArgs(Map<String, String> args)
    {
      this.args = args;
      try
      {
        boolean automaticExtractionEnabled = WorkspacePlugin.getWorkspaceService().isAutomaticExtractionEnabled();
        if (automaticExtractionEnabled)
        {
          // This flag comes from the workspace service and is set before the null check, so it
          // holds even without arguments.
          automaticBuilEnabled = true;
        }

        if (args == null)
        {
          // Without arguments the parent resource stays null; the Documents default below is not
          // applied.
          return true;
        }

        // Extract user triggered information
        String userAction = args.get("userAction");
        if (userAction != null)
        {
          // Boolean.parseBoolean is true only for "true", ignoring case; any other value means not
          // user triggered.
          userTriggered = Boolean.parseBoolean(userAction);
        }

        // Extract partial build information
        String buildParentResourcePath = args.get("partialBuildPath");
        // A project's own path is empty: it takes the Documents default below.
        if (buildParentResourcePath != null && !buildParentResourcePath.isEmpty())
        {
          IProject project = getProject();
          if (project == null)
          {
            log.error("Failed to obtain project for CaseProjectBuilder");
            return false;
          }

          // The path is resolved relative to the project. getFolder only returns a handle, and the
          // folder may not exist.
          parentResource = getProject().getFolder(buildParentResourcePath);
        }

        // Set default resource to Documents folder
        if (parentResource != null)
        {
          return true;
        }

        CaseProject cp = getCaseProject();
        if (cp != null)
        {
          // Without a partial build path, the build covers the case's Documents system folder.
          parentResource = getCaseProject().getSystemFolder("Documents");
          return true;
        }

        log.warn("Failed to find case project for CaseProjectBuilder");
        // A false result makes build() log an error and abort.
        return false;
      }
      catch (Throwable t)
      {
        log.error("Failed to parse builder arguments properly", t);
      }

      // Reached only when parsing threw; the build is then aborted.
      return false;
    }

    /** {@inheritDoc} */
    public Map<String, String> getArgs()
    {
      return args;
    }

    /** {@inheritDoc} */
    public boolean isUserTriggered()
    {
      return userTriggered;
    }

    /** {@inheritDoc} */
    public boolean isAutomaticBuildEnabled()
    {
      return automaticBuilEnabled;
    }

    /** {@inheritDoc} */
    public IFolder getParentResource()
    {
      return parentResource;
    }

    /** {@inheritDoc} */
    public List<ResourceEvent> getResourceEvents()
    {
      return resourceEvents;
    }

    /**
     * Sets the resource events
     * 
     * @param events the events
     */
    private void setResourceEvents(List<ResourceEvent> events)
    {
      resourceEvents = events;
    }
  }

  /**
   * Returns the case project this builder is associated with
   * 
   * @return the case project
   */
  protected CaseProjectImpl getCaseProject()
  {
    // The case project is looked up by project name on every call and may be null.
    // isProjectStatusValid checks for that.
    return (CaseProjectImpl) WorkspacePlugin.getWorkspaceService().getCaseProjectByName(getProject().getName());
  }

  /** {@inheritDoc} */
  @Override
  protected BaseProjectImpl getBaseProject()
  {
    return getCaseProject();
  }

  /** {@inheritDoc} */
  @Override
  protected Logger getLog()
  {
    return log;
  }
}
