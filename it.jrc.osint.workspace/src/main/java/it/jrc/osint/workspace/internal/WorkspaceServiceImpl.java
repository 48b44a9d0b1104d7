/*
 * Keeps an in-memory registry of case and config projects in step with the Eclipse workspace, and
 * turns resource and preference changes into workspace service events posted through the event
 * broker. The resource monitor listener works in a fixed order. It updates the file index, handles
 * project creation, deletion and moves, passes index-covered file events to every project, and
 * only then posts the events it collected. The file index maps resource ids to workspace paths; it
 * is built lazily and loaded from a file in the plugin state location, falling back to a backup
 * copy. The active config project id lives in plugin preferences, and a preference listener
 * reports changes to it. start must run before events flow: it refreshes the index, registers the
 * listener, builds projects from the workspace and adds a save participant.
 */
package it.jrc.osint.workspace.internal;

import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.ResourceId;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.event.EventBroker;
import it.jrc.osint.util.io.ContentTypeUtil;
import it.jrc.osint.util.io.FileUtil;
import it.jrc.osint.workspace.BaseProject;
import it.jrc.osint.workspace.CaseProject;
import it.jrc.osint.workspace.ConfigProject;
import it.jrc.osint.workspace.ResourceEvent;
import it.jrc.osint.workspace.WorkspacePlugin;
import it.jrc.osint.workspace.WorkspaceService;
import it.jrc.osint.workspace.WorkspaceServiceEvent;
import it.jrc.osint.workspace.WorkspaceUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ISaveParticipant;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

public class WorkspaceServiceImpl implements WorkspaceService {

	/** Global logger for all messages of this class */
	private static final Logger log = LogManager.getLogger(WorkspaceServiceImpl.class.getName());

	/**
	 * Listens to changes in the content of workspace resources, forwards changes to concerned case and global config projects and populate
	 * any needed event.
	 * 
	 */
	private class ResourceMonitorListenerImpl implements ResourceMonitorListener {

		/**
		 * Events from both phases collect in wsEvents and are posted only after both phases
		 * finish. Each phase has its own catch, so a failure while handling projects does not stop
		 * the per-file updates. The index is updated first because filter and the id lookups in
		 * projectAdded both query it.
		 */
		public void resourcesChanged(List<ResourceEvent> events) {
			// First update the resource id index
			getFileIndex().update(events);
			// process project related events
			List<WorkspaceServiceEvent> wsEvents = new LinkedList<WorkspaceServiceEvent>();
			// Phase one handles only events whose resource is a project; file and folder events
			// are ignored here.
			try {
				for (ResourceEvent event : events) {
					if (event.getResource() instanceof IProject) {
						if (event.getType().equals(ResourceEvent.EventType.CREATED)) {
							projectAdded((IProject) event.getResource(), wsEvents);
						} else if (event.getType().equals(ResourceEvent.EventType.DELETED)) {
							// Only file events covered by the index are passed on to the project
							List<ResourceEvent> filteredEvents = filter(events);
							// A deleted project gets the filtered file events, with the second
							// argument true, before projectDeleted removes it from the registry;
							// after removal getProjectByName would not find it. The filtered list
							// is built from the whole batch, not only this project's files.
							BaseProject project = getProjectByName(((IProject) event.getResource()).getName());
							if (project != null) {
								project.update(filteredEvents, true, wsEvents);
							}
							projectDeleted((IProject) event.getResource(), wsEvents);
						} else if (event.getType().equals(ResourceEvent.EventType.MOVED)) {
							// A move needs the old path, which the event carries separately from
							// the resource.
							projectRenamed((IProject) event.getResource(), event.getMovedFromPath(), wsEvents);
						}
					}
				}
			} catch (Throwable t) {
				log.error("Error occurred during processing of project related events", t);
			}
			// process the events for each project
			try {
				// Phase two gives every registered case and config project the same filtered list
				// with the flag false. A project deleted in phase one is already out of the maps,
				// so it is not updated a second time. An empty list skips this phase.
				List<ResourceEvent> filteredEvents = filter(events);
				if (!filteredEvents.isEmpty()) {
					List<CaseProject> caseProjects = getCaseProjects();
					for (CaseProject cPrj : caseProjects) {
						cPrj.update(filteredEvents, false, wsEvents);
					}
					List<ConfigProject> configProjects = getConfigProjects();
					for (ConfigProject configPrj : configProjects) {
						configPrj.update(filteredEvents, false, wsEvents);
					}
				}
			} catch (Throwable t) {
				log.error("Error occurred during processing events for each project", t);
			}
			// send the newly created events
			for (WorkspaceServiceEvent event : wsEvents) {
				// Each event is posted on its own, so one failure does not drop the events after
				// it.
				try {
					fireWorkspaceEvent(event);
				} catch (Throwable t) {
					log.error("Error occurred during fireing WorkspaceServiceEvents", t);
				}
			}
		}

		/**
		 * Keeps only file events whose path is included in the index; events for projects and
		 * folders are dropped. Input order is kept, and an empty input gives an empty list.
		 */
		private List<ResourceEvent> filter(List<ResourceEvent> events) {
			List<ResourceEvent> filteredEvents = new LinkedList<ResourceEvent>();
			for (ResourceEvent event : events) {
				if ((event.getResource() instanceof IFile) && getFileIndex().isIncludedInIndex(event.getResourcePath())) {
					filteredEvents.add(event);
				}
			}
			return filteredEvents;
		}
	}

	/**
	 * Interprets changes to plugin preferences and reports as workspace events.
	 */
	private class PreferenceListener implements IEclipsePreferences.IPreferenceChangeListener {

		/**
		 * Reacts only to the "activeConfigProject" key. If the stored id is "_none", or names no
		 * loaded config project, the event carries NULL_ID and an empty name.
		 */
		public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
			String key = event.getKey();
			if ("activeConfigProject".equals(key)) {
				ConfigProject cp = getActiveConfigProject();
				if (cp != null) {
					fireWorkspaceEvent(new WorkspaceServiceEventImpl("osint/workspace/activeConfigProjectChanged", cp.getId(),
							cp.getName()));
				} else {
					fireWorkspaceEvent(new WorkspaceServiceEventImpl("osint/workspace/activeConfigProjectChanged",
							ResourceId.NULL_ID, ""));
				}
			}
		}
	}

	/** All case projects currently known by the service */
	private Map<ResourceId, CaseProjectImpl> caseProjects = new ConcurrentHashMap<ResourceId, CaseProjectImpl>();

	/** Global configuration projects */
	private Map<ResourceId, ConfigProjectImpl> configProjects = new ConcurrentHashMap<ResourceId, ConfigProjectImpl>();

	/** Resource monitoring service listener */
	private ResourceMonitorListener resourceMonitorListener = new ResourceMonitorListenerImpl();

	/** Flag storing if automatic extraction is enabled or not */
	private boolean automaticExtractionEnabled;

	/** Index to keep track of resource ids */
	private FileIndex fileIndex;

	/** Broker to manage client event listeners */
	private EventBroker eventBroker;

	/** Scheduling rule object used to prevent conflicts with other jobs */
	private ISchedulingRule workspaceSchedulingRule = new WorkspaceJobSchedulingRule();

	/**
	 * Constructor
	 * 
	 * @param eventBroker Broker to manage client event listeners
	 */
	public WorkspaceServiceImpl(EventBroker eventBroker) {
		// The preference listener is registered at construction, so active config changes are
		// reported even before start has run.
		this.eventBroker = eventBroker;
		WorkspacePlugin.getPlugin().getPreferences().addPreferenceChangeListener(new PreferenceListener());
	}

	/**
	 * Returns a copy, so callers iterate a snapshot and changing the list does not touch the
	 * registry.
	 */
	public List<CaseProject> getCaseProjects() {
		return new ArrayList<CaseProject>(caseProjects.values());
	}

	public List<ConfigProject> getConfigProjects() {
		return new ArrayList<ConfigProject>(configProjects.values());
	}

	/**
	 * Null either when no project is active or when the stored id matches no loaded config
	 * project, for example before startProjects has filled the map.
	 */
	public ConfigProject getActiveConfigProject() {
		ResourceId activeProjectId = getActiveConfigProjectId();
		if (activeProjectId == null) {
			return null;
		}
		return getConfigProjectByProjectId(activeProjectId);
	}

	/**
	 * Obtain the id of the currently active configuration project. Null will be returned in case no active profile is selected.
	 * 
	 * @return the id of the active configuration project, or null
	 */
	private ResourceId getActiveConfigProjectId() {
		IEclipsePreferences prefs = WorkspacePlugin.getPlugin().getPreferences();
		// "_none" is the sentinel for no active project. It is also the default when the key was
		// never written.
		String activeProjectId = prefs.get("activeConfigProject", "_none");
		if ("_none".equals(activeProjectId)) {
			return null;
		}
		return new ResourceId(activeProjectId);
	}

	/**
	 * Stores given id as the id of the active configuration project.
	 * 
	 * @param configProjectId The id to store. Passing in null will also set "no active configuration profile" state.
	 */
	private void setActiveConfigPojectId(ResourceId configProjectId) {
		String newConfigIdValue = null;
		// Null and NULL_ID both become "_none", so getActiveConfigProjectId returns null
		// afterwards.
		if ((configProjectId == null) || configProjectId.isNull()) {
			newConfigIdValue = "_none";
		} else {
			newConfigIdValue = configProjectId.toString();
		}
		IEclipsePreferences prefs = WorkspacePlugin.getPlugin().getPreferences();
		prefs.put("activeConfigProject", newConfigIdValue);
		try {
			// flush persists the value to the backing store; if it fails the error is logged and
			// the new value stays in memory only.
			prefs.flush();
		} catch (BackingStoreException e) {
			log.error("Failed to write preferences", e);
		}
	}

	/**
	 * Runs as one workspace operation under the project's scheduling rule with AVOID_UPDATE, so
	 * change notifications for the created folders and content are held back until the operation
	 * ends. The case project is started only after its default content exists. A CoreException is
	 * logged and the project stays registered.
	 */
	private void initialiseProject(final IProject project, final CaseProjectImpl caseProject) {
		try {
			ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {
				public void run(IProgressMonitor monitor) throws CoreException {
					project.setDefaultCharset("UTF-8", monitor);
					caseProject.createDefaultFolders_rm();
					caseProject.createDefaultContent_rm();
					caseProject.start();
				}
			}, project, IWorkspace.AVOID_UPDATE, null);
		} catch (CoreException e) {
			log.error("Failed to initialise project: " + project.getName(), e);
		}
	}

	/**
	 * Same as the case variant, but the config project is not started here.
	 */
	private void initialiseProject(final IProject project, final ConfigProjectImpl configProject) {
		try {
			ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {
				public void run(IProgressMonitor monitor) throws CoreException {
					project.setDefaultCharset("UTF-8", monitor);
					configProject.createDefaultFolders_rm();
					configProject.createDefaultContent_rm();
				}
			}, project, IWorkspace.AVOID_UPDATE, null);
		} catch (CoreException e) {
			log.error("Failed to initialise project: " + project.getName(), e);
		}
	}

	/**
	 * Synchronized with projectDeleted and startProjects, so registry changes do not interleave.
	 * Inaccessible projects are skipped, and a name already registered is ignored. The project is
	 * put in the map before initialisation, so it stays registered even if initialisation fails.
	 * Events go into outEvents and are not fired here.
	 */
	private synchronized void projectAdded(IProject project, List<WorkspaceServiceEvent> outEvents) {
		if ((project != null) && project.isAccessible()) {
			try {
				if (project.hasNature("it.jrc.osint.workspace.caseProjectNature")) {
					if (getCaseProjectByName(project.getName()) == null) {
						// The id comes from the index entry for the project's full path;
						// resourcesChanged updated the index just before this call.
						ResourceId id = getFileIndex().getId(project.getFullPath());
						final CaseProjectImpl caseProject = new CaseProjectImpl(id, WorkspaceServiceImpl.this, project.getName());
						caseProjects.put(caseProject.getId(), caseProject);
						initialiseProject(project, caseProject);
						outEvents.add(new WorkspaceServiceEventImpl("osint/workspace/projectAdded", caseProject.getId(), caseProject
								.getName()));
					}
				} else if (project.hasNature("it.jrc.osint.workspace.configProjectNature")) {
					if (getConfigProject(project.getName()) == null) {
						ResourceId id = getFileIndex().getId(project.getFullPath());
						final ConfigProjectImpl configProject = new ConfigProjectImpl(id, WorkspaceServiceImpl.this, project.getName());
						configProjects.put(configProject.getId(), configProject);
						initialiseProject(project, configProject);
						outEvents.add(new WorkspaceServiceEventImpl("osint/workspace/projectAdded", configProject.getId(),
								configProject.getName()));
						// A newly added config project becomes the active one
						setActiveConfigPojectId(configProject.getId());
					}
				}
			} catch (Throwable t) {
				log.error("Failed to initialise project", t);
			}
		}

	}

	/**
	 * Case and config lookups run independently, so a name found in both maps is removed from
	 * both.
	 */
	private synchronized void projectDeleted(IProject project, List<WorkspaceServiceEvent> outEvents) {
		CaseProject cp = getCaseProjectByName(project.getName());
		if (cp != null) {
			caseProjects.remove(cp.getId());
			((CaseProjectImpl) cp).stop();
			WorkspaceServiceEventImpl newEvent = new WorkspaceServiceEventImpl("osint/workspace/projectDeleted", cp.getId(), cp
					.getName());
			// The flag marks the event as a deletion, unlike a move, which is reported as
			// "projectMoved".
			newEvent.setProjectDeleted(true);
			outEvents.add(newEvent);
		}
		ConfigProject configPrj = getConfigProject(project.getName());
		if (configPrj != null) {
			ConfigProjectImpl configProject = (ConfigProjectImpl) configPrj;
			// Remove the project
			configProjects.remove(configPrj.getId());
			// Send event
			WorkspaceServiceEventImpl newEvent = new WorkspaceServiceEventImpl("osint/workspace/projectDeleted",
					configPrj.getId(), configPrj.getName());
			newEvent.setProjectDeleted(true);
			outEvents.add(newEvent);

			// If it was the active config project a new one should be selected
			ResourceId activeConfigProjectId = getActiveConfigProjectId();
			// The deleted project is already out of configProjects at this point, so the
			// replacement list never contains it. Example: with A and B, deleting active A makes B
			// active; deleting A when it is the only one stores "_none". When several remain, the
			// first in ConcurrentHashMap iteration order is chosen, and that order is not defined.
			if ((activeConfigProjectId != null) && activeConfigProjectId.equals(configProject.getId())) {
				if (!configProjects.isEmpty()) {
					List<ConfigProjectImpl> projectList = new ArrayList<ConfigProjectImpl>();
					projectList.addAll(configProjects.values());
					ConfigProjectImpl newActiveConfigPrj = projectList.get(0);
					setActiveConfigPojectId(newActiveConfigPrj.getId());
				} else {
					setActiveConfigPojectId(ResourceId.NULL_ID);
				}
			}
		}
	}

	/**
	 * Only reports the move: the project is looked up by its current name, case projects take
	 * precedence, and no event is added if neither map matches.
	 */
	private void projectRenamed(IProject project, IPath originalPath, List<WorkspaceServiceEvent> outEvents) {
		if ((project == null) || (originalPath == null)) {
			log.warn("projectRenamed called, but project or originalPath were null");
			return;
		}
		CaseProject cp = getCaseProjectByName(project.getName());
		if (cp != null) {
			outEvents.add(new WorkspaceServiceEventImpl("osint/workspace/projectMoved", cp.getId(), cp.getName()));
		} else {
			ConfigProject configPrj = getConfigProject(project.getName());
			if (configPrj != null) {
				outEvents.add(new WorkspaceServiceEventImpl("osint/workspace/projectMoved", configPrj.getId(), configPrj.getName()));
				// If the project is the active config project this should be communicated separately
				if (configPrj.getId().equals(getActiveConfigProjectId())) {
					outEvents.add(new WorkspaceServiceEventImpl("osint/workspace/activeConfigProjectChanged", configPrj.getId(),
							configPrj.getName()));
				}
			}
		}
	}

	/**
	 * performStart runs on its own single thread, so start returns before the service is ready;
	 * the "serviceStarted" event marks completion. shutdown lets the queued task finish and then
	 * releases the thread.
	 */
	public void start() {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				performStart();
			}
		});
		executor.shutdown();
	}

	/**
	 * The index is refreshed first because the listener and startProjects both read ids from it.
	 */
	public void performStart() {
		getFileIndex().refreshIndex();
		getResourceMonitorService().addListener(resourceMonitorListener);
		startProjects();
		try {
			ISaveParticipant saveParticipant = new WorkspaceSaveParticipant(this);
			ResourcesPlugin.getWorkspace().addSaveParticipant("it.jrc.osint.workspace", saveParticipant);
		} catch (Throwable t) {
			log.error("Failed to attache save participant", t);
		}
		fireWorkspaceEvent(new WorkspaceServiceEventImpl("osint/workspace/serviceStarted"));
	}

	/**
	 * The listener is removed before projects are stopped, so no new events reach them while they
	 * stop. Only case projects are stopped, matching startProjects, which starts only case
	 * projects.
	 */
	public void stop() {
		getResourceMonitorService().removeListener(resourceMonitorListener);
		stopProjects();
	}

	/**
	 * Reads the fileIndex field directly rather than getFileIndex, so it depends on performStart
	 * having built the index first. A CoreException from hasNature is logged for that project and
	 * the loop moves on to the next.
	 */
	private synchronized void startProjects() {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject[] workspaceProjects = workspace.getRoot().getProjects();
		for (IProject project : workspaceProjects) {
			try {
				if (project.isAccessible() && project.hasNature("it.jrc.osint.workspace.caseProjectNature")) {
					ResourceId projectId = fileIndex.getId(project.getFullPath());
					CaseProjectImpl caseProject = new CaseProjectImpl(projectId, this, project.getName());
					caseProject.start();
					caseProjects.put(caseProject.getId(), caseProject);
				} else if (project.isAccessible() && project.hasNature("it.jrc.osint.workspace.configProjectNature")) {
					ResourceId projectId = fileIndex.getId(project.getFullPath());
					ConfigProjectImpl configProject = new ConfigProjectImpl(projectId, this, project.getName());
					configProjects.put(configProject.getId(), configProject);
				}
			} catch (CoreException e) {
				log.error("Could not initialize CaseProject", e);
			}
		}
	}

	private void stopProjects() {
		for (CaseProjectImpl project : caseProjects.values()) {
			project.stop();
		}
	}

	/**
	 * Case projects are searched before config projects.
	 */
	public BaseProject getProjectByName(String name) {
		BaseProject bp = getCaseProjectByName(name);
		if (bp == null) {
			bp = getConfigProject(name);
		}
		return bp;
	}

	/**
	 * Linear scan over the values; if names repeat, the first match in map order wins.
	 */
	public CaseProject getCaseProjectByName(String name) {
		for (CaseProject cp : caseProjects.values()) {
			if (cp.getName().equals(name)) {
				return cp;
			}
		}
		return null;
	}

	public ConfigProject getConfigProject(String name) {
		for (ConfigProject cp : configProjects.values()) {
			if (cp.getName().equals(name)) {
				return cp;
			}
		}
		return null;
	}

	private ConfigProject getConfigProjectByProjectId(ResourceId projectId) {
		return configProjects.get(projectId);
	}

	public boolean hasCaseProject(ResourceId projectId) {
		return caseProjects.containsKey(projectId);
	}

	public boolean exists(IPath aPath) {
		return WorkspaceUtil.resourceExists(ResourcesPlugin.getWorkspace().getRoot(), aPath);
	}

	/**
	 * Null when the index has no path for the id. Otherwise the workspace root returns a file
	 * handle, which may not exist on disk.
	 */
	public IFile getFile(ResourceId docId) {
		IPath path = getFileIndex().getPath(docId);
		if (path == null) {
			return null;
		}
		return ResourcesPlugin.getWorkspace().getRoot().getFile(path);
	}

	/**
	 * Decodes with the file's own charset. Any failure is logged and null is returned; the stream
	 * is closed in finally on every path.
	 */
	public String readFile(ResourceId id) {
		IFile aFile = getFile(id);
		if (aFile != null) {
			InputStream in = null;
			try {
				String charSet = aFile.getCharset();
				in = aFile.getContents();
				return FileUtil.readFile(in, charSet);
			} catch (Throwable t) {
				log.error("Failed to read contents of file", t);
			} finally {
				FileUtil.close(in);
			}
		}
		return null;
	}

	/**
	 * Unlike getFile, findMember returns null when no resource exists at the indexed path.
	 */
	public IResource getResource(ResourceId id) {
		IPath path = getFileIndex().getPath(id);
		if (path == null) {
			return null;
		}
		return ResourcesPlugin.getWorkspace().getRoot().findMember(path);
	}

	/**
	 * Only case projects are consulted; config projects are not.
	 */
	public boolean containsDocument(ResourceId resourceId) {
		for (CaseProject cp : getCaseProjects()) {
			if (cp.containsDocument(resourceId)) {
				return true;
			}
		}

		return false;
	}

	public boolean containsDocument(IPath filePath) {
		for (CaseProject cp : getCaseProjects()) {
			if (cp.containsDocument(filePath)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Null if nothing exists at the path; "unknown-content-type" is passed to ContentTypeUtil as
	 * the fallback id.
	 */
	public String getContentTypeId(IPath filePath) {
		IWorkspaceRoot wsRoot = ResourcesPlugin.getWorkspace().getRoot();
		if (!wsRoot.exists(filePath)) {
			return null;
		}
		IFile aFile = wsRoot.getFile(filePath);
		return ContentTypeUtil.getContentTypeId(aFile, false, "unknown-content-type");
	}

	public void enableAutomaticExtraction(boolean enable) {
		this.automaticExtractionEnabled = enable;
	}

	public boolean isAutomaticExtractionEnabled() {
		return automaticExtractionEnabled;
	}

	private ResourceMonitorService getResourceMonitorService() {
		return (ResourceMonitorService) WorkspacePlugin.getResourceMonitorService();
	}

	/**
	 * A null event is ignored, and post failures are logged, so callers never see an exception
	 * from here.
	 */
	void fireWorkspaceEvent(WorkspaceServiceEvent event) {
		if (event == null) {
			return;
		}
		try {
			eventBroker.postEvent(event);
		} catch (Throwable t) {
			log.error("Faield to post event", t);
		}
	}

	/**
	 * Case projects are checked first, so an id present in both maps resolves to the case project.
	 */
	public BaseProject getProjectByProjectId(ResourceId projectId) {
		if (caseProjects.containsKey(projectId)) {
			return caseProjects.get(projectId);
		} else if (configProjects.containsKey(projectId)) {
			return configProjects.get(projectId);
		}
		return null;
	}

	public CaseProject getCaseProjectByProjectId(ResourceId projectId) {
		return caseProjects.get(projectId);
	}

	/**
	 * Returns the first case project whose contains accepts the id, in map iteration order.
	 */
	public CaseProject getCaseProjectByDocumentId(ResourceId docId) {
		for (CaseProject cp : caseProjects.values()) {
			if (cp.contains(docId)) {
				return cp;
			}
		}
		return null;
	}

	/**
	 * Falls back to config projects only when no case project contains the id.
	 */
	public BaseProject getProjectByResourceId(ResourceId docId) {
		BaseProject prj = getCaseProjectByDocumentId(docId);
		if (prj == null) {
			for (ConfigProject cp : configProjects.values()) {
				if (cp.contains(docId)) {
					return cp;
				}
			}
		} else {
			return prj;
		}
		return null;
	}

	/**
	 * The index is built on first use. If the main file fails to load, the backup is loaded, and
	 * the backup's load result is not checked.
	 */
	FileIndex getFileIndex() {
		if (fileIndex == null) {
			fileIndex = new FileIndex(ResourcesPlugin.getWorkspace().getRoot());
			boolean loadSuccess = fileIndex.load(getIndexFile());
			if (!loadSuccess) {
				log.warn("Failed to load file-index.xml, loading backup instead");
				fileIndex.load(getIndexFileBackup());
			}
		}
		return fileIndex;
	}

	/**
	 * The current file is copied to the backup before it is overwritten, so after save n the
	 * backup holds save n-1.
	 */
	void saveFileIndex() {
		backupFileIndex();
		if (fileIndex != null) {
			fileIndex.save(getIndexFile());
		}
	}

	/**
	 * Copies only when the main file exists; a failure is logged and saving still goes ahead.
	 */
	private void backupFileIndex() {
		try {
			File fileIndex = getIndexFile();
			if (fileIndex.exists()) {
				File fileIndexBackup = getIndexFileBackup();
				FileUtils.copyFile(fileIndex, fileIndexBackup);
			}
		} catch (Throwable t) {
			log.error("Failed to create backup of file-index.xml", t);
		}
	}

	private File getIndexFile() {
		IPath stateLocation = WorkspacePlugin.getPlugin().getStateLocation();
		IPath indexFilePath = stateLocation.append("file-index.xml");
		return indexFilePath.toFile();
	}

	/**
	 * The backup sits next to the main file, with ".backup" appended to the full path.
	 */
	private File getIndexFileBackup() {
		File fileIndex = getIndexFile();
		return new File(fileIndex.getAbsolutePath() + ".backup");
	}

	/**
	 * A null path and any lookup failure both give NULL_ID rather than an exception.
	 */
	public ResourceId getId(IPath filePath) {
		if (filePath == null) {
			return ResourceId.NULL_ID;
		}
		try {
			return getFileIndex().getId(filePath);
		} catch (Throwable t) {
			log.error("Failed to get resource id for path " + filePath, t);
			return ResourceId.NULL_ID;
		}
	}

	public IPath getPath(ResourceId resourceId) {
		return getFileIndex().getPath(resourceId);
	}

	public IPath getPath(ResourceId id, boolean includeDeletedResources) {
		return getFileIndex().getPath(id, includeDeletedResources);
	}

	public List<IndexEntry> getIndexEntries() {
		return getFileIndex().getIndexEntries();
	}

	public void refreshIndex() {
		getFileIndex().refreshIndex();
	}

	public void refreshUI() {
		WorkspaceServiceEventImpl refreshEvent = new WorkspaceServiceEventImpl("osint/workspace/refreshUI");
		fireWorkspaceEvent(refreshEvent);
	}

	/**
	 * The label is the title from the owning case project's metadata. It is null for ids not in
	 * the index, ids in no case project, or ids without metadata.
	 */
	public String getLabel(ResourceId id) {
		if (getFileIndex().contains(id)) {
			CaseProject cp = getCaseProjectByDocumentId(id);
			if (cp != null) {
				DocumentMetaItem dmi = cp.getMetaItem(id);
				if (dmi != null) {
					return dmi.getTitle();
				}
			}
		}
		return null;
	}

	/**
	 * Calls clean on every case project in a snapshot of the registry.
	 */
	public void invalidateExtractionData() {
		for (CaseProject cp : getCaseProjects()) {
			cp.clean();
		}
	}

	/**
	 * Returns the same rule instance on every call.
	 */
	public ISchedulingRule getSchedulingRule() {
		return workspaceSchedulingRule;
	}

}
