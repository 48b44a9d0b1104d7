/*
 * Base implementation of a workspace project that is identified by a ResourceId, which the shared
 * WorkspaceServiceImpl resolves to a workspace path on each call. File operations such as adding a
 * uniquely named folder, adding or overwriting a file and deleting a file run inside workspace
 * runnables scoped to the parent container; on failure they log the error and return null. update
 * turns incoming ResourceEvents for this project's files into WorkspaceServiceEvents. It calls a
 * subclass hook for each created, deleted, changed or moved file and merges events where it can.
 * Subclasses provide the project kind, the folder layout and the per-file bookkeeping.
 */
package it.jrc.osint.workspace.internal;

import it.jrc.osint.ResourceId;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.workspace.BaseProject;
import it.jrc.osint.workspace.ProjectCreationParticipant;
import it.jrc.osint.workspace.ResourceEvent;
import it.jrc.osint.workspace.WorkspacePlugin;
import it.jrc.osint.workspace.WorkspaceServiceEvent;
import it.jrc.osint.workspace.WorkspaceUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;

abstract class BaseProjectImpl implements BaseProject {
	
	private static final Logger log = LogManager.getLogger(BaseProjectImpl.class.getName());

	private ResourceId id;
	
	/**
	 * Last name seen for the project; getName falls back to it when the id no longer resolves to a
	 * path.
	 */
	private String cachedName;
	
	protected WorkspaceServiceImpl workspaceService;
	
	/**
	 * Collects files whose content type id exactly equals the given id; files with no content
	 * description or no content type are skipped. Returning false for files and true for
	 * everything else makes the traversal descend into every container.
	 */
	private static class ContentTypeTraverseVisitor implements IResourceVisitor {

		private List<IFile> files = new LinkedList<IFile>();
		
		private String contentTypeId;
		
		public ContentTypeTraverseVisitor(String contentTypeId){
			this.contentTypeId = contentTypeId;
		}

		@Override
		public boolean visit(IResource resource) throws CoreException {
			if(resource instanceof IFile) {
				IFile aFile = (IFile) resource;
				IContentDescription cd = aFile.getContentDescription();
				if(cd != null) {
					IContentType ct = cd.getContentType();
					if(ct != null) {				
						if(this.contentTypeId.equals(ct.getId())) {
							this.files.add(aFile);
						}
					}
				}
				return false;
			}
			return true;
		}

		public List<IFile> getFiles(){
			return files;
		}
	}
	
	protected BaseProjectImpl(ResourceId projectId, WorkspaceServiceImpl workspaceService, String name) {
		this.id = projectId;
		this.workspaceService = workspaceService;
		this.cachedName = name;
	}
	
	@Override
	public abstract boolean isCaseProject();

	@Override
	public abstract boolean isConfigProject();
	
	@Override
	public ResourceId getId() {
		return id;
	}

	@Override
	public boolean contains(ResourceId resourceId) {
		IPath resourcePath = workspaceService.getPath(resourceId);
		if (resourcePath == null) return false;
		IProject project = getProject();
		if (project == null) return false;
		IPath projectPath = project.getFullPath();
		// Containment is a segment-wise prefix test, so /P is a prefix of /P/docs/a.txt but not of
		// /PX/a.txt; the project path itself also counts as contained.
		return projectPath.isPrefixOf(resourcePath);
	}
	
	@Override
	public String getName() {
		IProject project = getProject();
		if (project == null) {
			return cachedName;
		}
		// Refreshing the cache on each successful lookup lets later calls still return a name once
		// the path can no longer be resolved.
		cachedName = project.getName();
		return cachedName;
	}
	
	@Override
	public IProject getProject() {
		IPath projectPath = workspaceService.getPath(id);
		if(projectPath == null) {
			log.warn("Failed to obtain IProject for project id " + id);
			return null;
		}
		// Only the last segment is used, which for a project path such as /P is the project name;
		// the root returns a handle whether or not that project exists.
		String projectName = projectPath.lastSegment();
		return ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
	}

	@Override
	public IPath getFullPath() {
		return getProject().getFullPath();
	}
	
	@Override
	public IFolder getSystemFolder(String folderConstant) {
		// The folder path comes from the subclass layout and is resolved relative to the project.
		return getProject().getFolder( getProjectLayout().getFolderPath(folderConstant));
	}

	@Override
	public IFolder addUniqueFolder(IContainer parentContainer, String folderName, IProgressMonitor monitor) {
	
		if (!parentContainer.isAccessible()) {
			log.debug("Parent container is not accessible");
			return null;
		}
		
		String resultFolderName 	= WorkspaceUtil.getNextFolderName(parentContainer, folderName, 0);
		IPath resultFolderPath = new Path(resultFolderName);
		final IFolder resultFolder = parentContainer.getFolder(resultFolderPath);		
		try {
			// Runs under a scheduling rule on the parent container with AVOID_UPDATE, so change
			// notifications are batched until the runnable ends. Because of the exists check, a
			// folder that already exists is returned unchanged.
			ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {
				public void run(IProgressMonitor monitor) throws CoreException {
					try {
						if (!resultFolder.exists()) {
							resultFolder.create(true, true, monitor);
						}
					} catch (Throwable t) {
						// Any Throwable is wrapped in a CoreException so that the outer catch logs
						// it and returns null.
						throw new CoreException(new Status(IStatus.ERROR, "it.jrc.osint.workspace", 
								"Failed to add folder to project", t));
					}
				}
			}, parentContainer, IWorkspace.AVOID_UPDATE, monitor);
			
			return resultFolder;
		} catch (CoreException e) {
			log.error("Failed to add folder " + folderName + " into workspace ", e);
			return null;
		}
	}
	
	@Override
    public IPath deleteFile(ResourceId id) {
        if (id == null) {
            return null;
        }
        // Null ids, ids outside this project and resources that are not files all return null
        // without deleting anything.
        if (!contains(id)) {
            return null;
        }
        IPath resourcePath = workspaceService.getPath(id);
        final IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(resourcePath);
        if (!(resource instanceof IFile)) {
            return null;
        }
        IContainer parentContainer = resource.getParent();
        try {
            ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {
                public void run(IProgressMonitor monitor) throws CoreException {
                    try {
                        resource.delete(true, monitor);
                    } catch (Throwable t) {
                        throw new CoreException(new Status(IStatus.ERROR, "it.jrc.osint.workspace",
                                "Failed to remove resource from project", t));
                    }
                }
            }, parentContainer, IWorkspace.AVOID_UPDATE, null);
        } catch (Throwable t) {
            log.error("Failed to remove resource from project", t);
        }
        return resourcePath;
    }

	@Override
	public IFile addFile(IFile file, final InputStream in, boolean overwrite, IProgressMonitor monitor) {
		
		String fileName = file.getName();
		IContainer parentContainer = file.getParent();
		
		if (overwrite) {
			/*
			 * resourceExists returns true even if the folder contains a file with the same name in a different case. 
			 * In this case, findFirstCaseVariant looks for the existing one.
			 */
			if (WorkspaceUtil.resourceExists(file)) {
				IResource existingResource = WorkspaceUtil.findFirstCaseVariant(file);
				if (!(existingResource instanceof IFile)) {
					log.error("Resource to be overwritten must be of type IFile. Existing resource: " + existingResource.getName());
					return null;
				}
				// Switching to the existing file keeps its exact name and case, so its contents
				// are replaced instead of a case-variant sibling being created.
				file = (IFile)existingResource;
			}
		} else {
			// Without overwrite, a name clash is resolved by asking WorkspaceUtil.getNextFileName,
			// starting at index 0, for another name in the same folder, and writing to that file
			// instead.
			if (WorkspaceUtil.resourceExists(parentContainer, new Path(fileName))) {
				fileName = WorkspaceUtil.getNextFileName(parentContainer, fileName, 0);
				file = parentContainer.getFile(new Path(fileName));
			}
		}
		
		
		final IFile resultFile = file;
		try {
			ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {
				public void run(IProgressMonitor monitor) throws CoreException {
					try {
						// This checks existence again inside the runnable: an existing file has
						// its contents replaced with FORCE, and a missing one is created with
						// force set to true.
						if (resultFile.exists()) {
							resultFile.setContents(in, IResource.FORCE, monitor);
						} else {
							resultFile.create(in, true, monitor);
						}
					} catch (Throwable t) {
						throw new CoreException(new Status(IStatus.ERROR, "it.jrc.osint.workspace",
								"Failed to add file: " + resultFile.getName() + "to workspace", t));
					}
				}
			}, parentContainer, IWorkspace.AVOID_UPDATE, monitor);
			
			return resultFile;
		} catch (CoreException e) {
			log.error("Failed to add file " + fileName + " into workspace ", e);
			return null;
		}
	}

	@Override
	public IFile getFile(ResourceId id) {
		IPath docPath = workspaceService.getPath(id);
		if(docPath == null){
			return null;
		}
		// Returns a handle for any resolved path, whether or not the file exists and without
		// checking that it lies in this project.
		return ResourcesPlugin.getWorkspace().getRoot().getFile(docPath);
	}

	@Override
	public Set<ResourceId> getFilesByContentType(IContainer parent, String contentTypeId) {
		ContentTypeTraverseVisitor visitor = new ContentTypeTraverseVisitor(contentTypeId);
		Set<ResourceId> resultSet = new HashSet<ResourceId>();
		try {
			parent.accept(visitor);
			List<IFile> files = visitor.getFiles();
			for(IFile file : files) {
				// Each matching file is converted back to an id through the workspace service. If
				// the traversal fails, the partial results are dropped and an immutable empty set
				// is returned.
				ResourceId fileId = workspaceService.getId(file.getFullPath());
				resultSet.add(fileId);
			}
			return resultSet;
		} catch (CoreException e) {
			log.error("Failed to files for contentTypeId " + contentTypeId, e);
		}
		return Collections.emptySet();
	}
	
	protected abstract ProjectLayout getProjectLayout();
	
	void createDefaultFolders_rm() {
		getProjectLayout().createDefaultLayout_rm(getProject());
	}

	void createDefaultContent_rm() {
		List<ProjectCreationParticipant> creationParticipants = 
				WorkspacePlugin.getPlugin().getProjectCreationParticipants();
		// Participants are called in turn, and a failure in one is logged without stopping the
		// rest.
		for (ProjectCreationParticipant participant : creationParticipants) {
			try {
				participant.created(this);
			} catch (Throwable t) {
				log.error("ProjectCreationParticipant failed", t);
			}
		}
	}
	
	@Override
	public String toString() {
		return getName();
	}
	
	@Override
	public void update(List<ResourceEvent> events, boolean parentProjectDeleted, List<WorkspaceServiceEvent> outEvents) {
		List<WorkspaceServiceEvent> wsEvents = new ArrayList<WorkspaceServiceEvent>();
		for (ResourceEvent event : events) {
			IResource resource = event.getResource();
			// Handles only file events in a project whose name equals this project's current name;
			// folder events and events from other projects are skipped.
			if ((resource == null) 
					|| !(resource instanceof IFile)
					|| (!resource.getProject().getName().equals(getName()))) {
				continue;
			}
			// The four type checks are independent. Each one calls the matching subclass hook,
			// which returns the file's id, and builds an event with the topic for that change
			// type.
			if (event.getType() == ResourceEvent.EventType.CREATED) {
				ResourceId fileId = fileAdded_rm((IFile)event.getResource());
				WorkspaceServiceEventImpl newEvent = new WorkspaceServiceEventImpl(
						"osint/workspace/resourceAdded", getId(), getName());
				newEvent.setResourceId(fileId);
                newEvent.setProjectDeleted(parentProjectDeleted);
				addWorkspaceServiceEvent(wsEvents, newEvent);
			}
			if (event.getType() == ResourceEvent.EventType.DELETED) {
				ResourceId fileId = fileDeleted_rm((IFile)event.getResource());
				WorkspaceServiceEventImpl newEvent = new WorkspaceServiceEventImpl(
						"osint/workspace/resourceDeleted", getId(), getName());
				newEvent.setResourceId(fileId);
                newEvent.setProjectDeleted(parentProjectDeleted);
				addWorkspaceServiceEvent(wsEvents, newEvent);
			}
			if (event.getType() == ResourceEvent.EventType.CONTENT_CHANGED) {
				ResourceId fileId = fileUpdated_rm((IFile)event.getResource());
				WorkspaceServiceEventImpl newEvent = new WorkspaceServiceEventImpl(
						"osint/workspace/resourceChanged", getId(), getName());
				newEvent.setResourceId(fileId);
                newEvent.setProjectDeleted(parentProjectDeleted);
				addWorkspaceServiceEvent(wsEvents, newEvent);
			}
			if(event.getType() == ResourceEvent.EventType.MOVED) {
				ResourceId fileId = fileMoved_rm((IFile)event.getResource(), event.getMovedFromPath());
				// The moved event also carries a map from the file's id to its previous path.
				Map<ResourceId, IPath> movedFromMap = new HashMap<ResourceId, IPath>();
				movedFromMap.put(fileId, event.getMovedFromPath());
				WorkspaceServiceEventImpl newEvent = new WorkspaceServiceEventImpl(
						"osint/workspace/resourceMoved", getId(), getName());
				newEvent.setResourceId(fileId);
				newEvent.setMovedFromPathMap(movedFromMap);
                newEvent.setProjectDeleted(parentProjectDeleted);
				addWorkspaceServiceEvent(wsEvents, newEvent);
			}
		}
		// Events are collected in a local list and appended to outEvents only at the end, so
		// merging only considers events produced by this call.
		outEvents.addAll(wsEvents);
	}	
	
	private void addWorkspaceServiceEvent(List<WorkspaceServiceEvent> events, WorkspaceServiceEvent newEvent) {
		// avoid null event
		if (newEvent == null)
			return;
		
		for (WorkspaceServiceEvent event : events) {
			// The cast holds because update adds only WorkspaceServiceEventImpl instances. The
			// first existing event whose merge accepts the new one absorbs it, and the new event
			// is appended only if none does.
			WorkspaceServiceEventImpl eventImpl = (WorkspaceServiceEventImpl)event;
			if (eventImpl.merge(newEvent)) {
				// resource event was included into existing workspace service event. Nothing to do here
				return;
			}
		}
		
		// add new event from resource as workspace service event
		events.add(newEvent);
	}
	
	/**
	 * Hooks called by update for each file event; the id each one returns is the resource id set
	 * on the emitted event.
	 */
	protected abstract ResourceId fileAdded_rm(IFile file);
	
	protected abstract ResourceId fileDeleted_rm(IFile file);
	
	protected abstract ResourceId fileMoved_rm(IFile file, IPath movedFromPath);
	
	protected abstract ResourceId fileUpdated_rm(IFile file);
}
