/*
 * Manages a case project whose imported documents live under its "Documents" system folder and
 * whose per-document meta items are kept by a DocumentRepository. start() must create that
 * repository before any method that uses it is called. The resource-change callbacks (the _rm
 * methods) pass added, deleted, updated and moved files on to the repository, and a move into this
 * project from another case project first copies the source project's meta item. Imports run as
 * background FileImportJobs, and a short-lived cache lets calls with the same correlation id share
 * one target folder. Builds are scheduled as BuildJobs, and saveFile writes a file outside the
 * documents folder inside a workspace operation.
 */
package it.jrc.osint.workspace.internal;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.ResourceId;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.operations.OperationStatus;
import it.jrc.osint.util.concurrent.Consumer;
import it.jrc.osint.util.concurrent.Producer;
import it.jrc.osint.util.io.FileUtil;
import it.jrc.osint.workspace.CaseProject;
import it.jrc.osint.workspace.ErrorConditions;
import it.jrc.osint.workspace.MarkerUtil;
import it.jrc.osint.workspace.WorkspacePlugin;
import it.jrc.osint.workspace.WorkspaceUtil;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.core.runtime.jobs.MultiRule;

class CaseProjectImpl extends BaseProjectImpl implements CaseProject {

	/**
	 * Background job that runs the case-project builder on the owning project with the given kind
	 * and arguments; any throwable from build is logged and returned as an ERROR status, not
	 * propagated.
	 */
	private class BuildJob extends Job {

		/**
		 * One of IncrementalProjectBuilder's kind constants, as chosen by fullBuild,
		 * incrementalBuild, cleanAndBuild or clean.
		 */
		private int kind;
		private Map<String, String> builderArgs;

		public BuildJob(int kind, Map<String, String> builderArgs) {
			super("Information Extraction");
			this.kind = kind;
			this.builderArgs = builderArgs;

		}

		protected IStatus run(IProgressMonitor monitor) {

			try {
				getProject().build(kind, "it.jrc.osint.workspace.caseProjectBuilder", builderArgs, monitor);
			} catch (Throwable t) {
				log.error("Failed to start build job", t);
				return new Status(IStatus.ERROR, "it.jrc.osint.workspace", "Failed to start build job");
			}

			return Status.OK_STATUS;
		}

	}

	/**
	 * Run by the correlation cache only on a miss, so the unique folder is created once for each
	 * cached correlation id.
	 */
	private class AddFolderCallable implements Callable<IFolder> {

		private IContainer documentsFolder;
		private String newFolderRelativePath;

		public AddFolderCallable(IContainer documentsFolder, String newFolderRelativePath) {
			this.documentsFolder = documentsFolder;
			this.newFolderRelativePath = newFolderRelativePath;
		}

		@Override
		public IFolder call() throws Exception {
			return addUniqueFolder(documentsFolder, newFolderRelativePath, null);
		}

	}

	private static final Logger log = LogManager.getLogger(CaseProjectImpl.class.getName());

	private DocumentRepository docRepository;
	private ProjectLayout layout;
	/**
	 * Maps an import correlation id to the folder created for it; an entry expires five minutes
	 * after its last access, so a later import with the same id gets a new folder.
	 */
	private Cache<String, IFolder> folderCorrelationCache = CacheBuilder.newBuilder().expireAfterAccess(5, TimeUnit.MINUTES).build();

	/**
	 * The document repository is not built here; start() must run before any method that touches
	 * docRepository.
	 */
	CaseProjectImpl(ResourceId projectId, WorkspaceServiceImpl workspaceService, String name) {
		super(projectId, workspaceService, name);
		layout = new CaseProjectLayout();
	}

	@Override
	protected ProjectLayout getProjectLayout() {
		return layout;
	}

	@Override
	protected ResourceId fileAdded_rm(IFile aFile) {
		return docRepository.fileAdded_rm(aFile);
	}

	@Override
	protected ResourceId fileDeleted_rm(IFile aFile) {
		return docRepository.fileDeleted_rm(aFile);
	}

	/**
	 * The first segment of fromPath is the source project name, and it is compared with this
	 * project's name to pick one of three cases; if this project is neither the source nor the
	 * target, null is returned.
	 */
	@Override
	protected ResourceId fileMoved_rm(IFile toFile, IPath fromPath) {

		String fromProjectName = fromPath.segment(0);
		String toProjectName = toFile.getProject().getName();

		// Moved from this project to another one
		if (getName().equals(fromProjectName) && !getName().equals(toProjectName)) {
			return docRepository.fileDeleted_rm(toFile);
		}
		// Moved from another project to this one
		else if (!getName().equals(fromProjectName) && getName().equals(toProjectName)) {

			// The id is looked up by the file's new full path, and the source project's meta item
			// for that id is saved before the repository registers the file, so the document keeps
			// its meta data when it changes project.
			ResourceId id = workspaceService.getFileIndex().getId(toFile.getFullPath());

			CaseProject sourceProject = workspaceService.getCaseProjectByName(fromProjectName);
			if (sourceProject != null) {
				DocumentMetaItem item = sourceProject.getMetaItem(id);
				if (item != null) {
					saveMetaItem(item);
				}
			}

			return docRepository.fileAdded_rm(toFile);
		}
		// Moved within this project
		else if (getName().equals(fromProjectName) && getName().equals(toProjectName)) {
			return docRepository.fileMovedWithin_rm(toFile, fromPath);
		}

		return null;
	}

	@Override
	protected ResourceId fileUpdated_rm(IFile aFile) {
		return docRepository.fileUpdated_rm(aFile);
	}

	@Override
	public Set<ResourceId> getDocumentIds() {
		return docRepository.getResourceIds();
	}

	@Override
	public boolean containsDocument(IPath aPath) {
		return docRepository.contains(aPath);
	}

	@Override
	public boolean containsDocument(ResourceId resourceId) {
		return docRepository.contains(resourceId);
	}

	public String toString() {
		return getName();
	}

	/**
	 * Roots the repository at the project-relative Documents path ("Documents" in
	 * CaseProjectLayout) and compacts it straight away.
	 */
	void start() {
		docRepository = new DocumentRepository(this, getDocumentsFolder().getProjectRelativePath());
		docRepository.compact();
	}

	private IFolder getDocumentsFolder() {
		IPath projectRelativeFolder = getProjectLayout().getFolderPath("Documents");
		return getProject().getFolder(projectRelativeFolder);
	}

	void stop() {
	}

	@Override
	public boolean isCaseProject() {
		return true;
	}

	@Override
	public boolean isConfigProject() {
		return false;
	}

	@Override
	public void dumpMetaItem(IFile aFile) {
		docRepository.dumpMetaItem(aFile);
	}

	/**
	 * Runs asynchronously: the method returns once the job is scheduled, and errors while setting
	 * the job up are only logged.
	 */
	@Override
	public void importFiles(List<File> files, List<DocumentMetaItem> metaItems, IPath parentFolderPath, String correlationId) {

		// A null or empty file list returns before the path checks, so a bad parentFolderPath goes
		// unnoticed in that case.
		if ((files == null) || (files.isEmpty())) {
			return;
		}

		log.debug("Importing " + files.size() + " files and " + metaItems.size() + " meta items");

		if (parentFolderPath == null) {
			throw new IllegalArgumentException("Path of parent folder is null");
		}

		IPath docFolderPath = getDocumentFolderPath();
		// parentFolderPath must be a full workspace path at or under the documents folder; for
		// example, /Case1/Documents/web under /Case1/Documents gives the relative path "web".
		if (!docFolderPath.isPrefixOf(parentFolderPath)) {
			throw new IllegalArgumentException("Parent folder path is outside of document folder");
		}

		IPath docFolderRelativePath = parentFolderPath.makeRelativeTo(docFolderPath);

		IFolder importFolder = null;
		if (correlationId != null) {
			// On a cache hit, the folder created by an earlier import with the same correlation id
			// is reused. If creating the folder fails, a new folder is made directly and is not
			// cached.
			try {
				importFolder = folderCorrelationCache.get(correlationId, new AddFolderCallable(getDocumentsFolder(), docFolderRelativePath.toString()));
			} catch (ExecutionException e) {
				log.error("Failed to retriev folder for correlation id", e);
				importFolder = addUniqueFolder(getDocumentsFolder(), docFolderRelativePath.toString(), null);
			}

		} else {
			importFolder = addUniqueFolder(getDocumentsFolder(), docFolderRelativePath.toString(), null);
		}

		try {
			FileImportJob importJob = new FileImportJob(this, files, metaItems, importFolder);
			// Lock both the import folder and the meta folder while importing
			MultiRule rule = new MultiRule(new IResource[] { importFolder, docRepository.getMetaFolder() });
			importJob.setRule(rule);
			// Marks the import as a system job rather than one started by the user.
			importJob.setUser(false);
			importJob.schedule();

		} catch (Throwable t) {
			log.error("Failed to import file", t);
		}
	}

	@Override
	public IPath getDocumentFolderPath() {
		return getDocumentsFolder().getFullPath();
	}

	/**
	 * Resolves the project id through the file index and fires a metaDataChanged event that
	 * carries the changed document ids.
	 */
	void fireMetaDataChangedEvent(Set<ResourceId> ids) {
		WorkspaceServiceImpl ws = (WorkspaceServiceImpl) WorkspacePlugin.getWorkspaceService();
		ResourceId projectId = ws.getFileIndex().getId(getProject().getFullPath());
		WorkspaceServiceEventImpl newEvent = new WorkspaceServiceEventImpl("osint/workspace/metaDataChanged", projectId, getProject().getName());
		newEvent.setResourceIds(ids);
		ws.fireWorkspaceEvent(newEvent);

	}

	@Override
	public Producer<DocumentMetaItem> getMetaItemProducer() {
		Set<ResourceId> idsToProduce = getDocumentIds();
		return getMetaItemProducer(idsToProduce);
	}

	@Override
	public Producer<DocumentMetaItem> getMetaItemProducer(Set<ResourceId> ids) {
		// A null id set becomes an empty set, so the producer yields nothing instead of failing.
		Set<ResourceId> idsToProduce = ids;
		if (ids == null) {
			idsToProduce = new HashSet<ResourceId>();
		}

		Producer<DocumentMetaItem> producer = new DocumentRepositoryProducer(docRepository, idsToProduce);
		producer.setContext(null);
		return producer;
	}

	@Override
	public Consumer<DocumentMetaItem> getMetaItemConsumer() {
		Consumer<DocumentMetaItem> consumer = new DocumentRepositoryConsumer(docRepository);
		consumer.setContext(null);
		return consumer;
	}

	@Override
	public boolean hasMetaItem(ResourceId id) {
		return docRepository.hasMetaItem(id);
	}

	@Override
	public DocumentMetaItem getMetaItem(ResourceId id) {
		return docRepository.getMetaItem(id);
	}

	@Override
	public void saveMetaItem(DocumentMetaItem metaItem) {
		docRepository.saveMetaItem(metaItem);
	}

	@Override
	public void saveMetaItems(List<DocumentMetaItem> metaItems) {
		docRepository.saveMetaItems(metaItems);
	}

	@Override
	public void saveMetaItem_rm(DocumentMetaItem metaItem) {
		docRepository.saveMetaItem_rm(metaItem);
	}

	/**
	 * The path must lie inside this project, must not lie inside the documents folder, and must
	 * pass the workspace's file path validation; if any check fails or throws, the stream is
	 * closed and INVALID_PATH is returned.
	 */
	@Override
	public OperationStatus saveFile(IPath filePath, InputStream contents, boolean overwrite) {

		IPath savePath = filePath;
		boolean invalidPath = false;
		try {

			if (!getProject().getFullPath().isPrefixOf(savePath)) {
				invalidPath = true;
			}
			if (getDocumentFolderPath().isPrefixOf(savePath)) {
				invalidPath = true;
			}

			IStatus status = ResourcesPlugin.getWorkspace().validatePath(savePath.toString(), IResource.FILE);

			if (!status.isOK()) {
				invalidPath = true;
			}

		} catch (Throwable t) {
			log.error("Failed to validate file path", t);
			invalidPath = true;
		}

		if (invalidPath) {
			FileUtil.close(contents);
			return new OperationStatus(ErrorConditions.get(ErrorConditions.INVALID_PATH));
		}

		IFile testFile = ResourcesPlugin.getWorkspace().getRoot().getFile(savePath);

		// Without overwrite, WorkspaceUtil.getNextFileName chooses a name in the parent container,
		// and the save path is rebuilt only when that name differs from the requested one.
		if (!overwrite) {

			IContainer parentContainer = testFile.getParent();
			String currentFileName = savePath.lastSegment();

			String adpatedFileName = WorkspaceUtil.getNextFileName(parentContainer, currentFileName, 0);

			if (!currentFileName.equals(adpatedFileName)) {
				savePath = parentContainer.getFullPath().append(adpatedFileName);
			}

		}

		final IFile saveFile = ResourcesPlugin.getWorkspace().getRoot().getFile(savePath);
		try {
			// Runs with the project as scheduling rule. AVOID_UPDATE holds back change
			// notifications until the runnable ends. Write errors inside the runnable are logged
			// and rethrown, and FILE_SAVE_FAILED comes from exceptions thrown by run.
			ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {

				@Override
				public void run(IProgressMonitor monitor) throws CoreException {

					if (monitor != null) {
						monitor.beginTask("Saving report file", IProgressMonitor.UNKNOWN);
					}
					try {

						// An existing file has its contents replaced with force set and no local
						// history kept; a missing file is created with force set.
						if (saveFile.exists()) {
							saveFile.setContents(contents, true, false, monitor);
						} else {
							saveFile.create(contents, true, monitor);
						}

					} catch (Throwable t) {
						log.error("Failed to save file in project", t);
						throw new CoreException(new Status(IStatus.ERROR, "it.jrc.osint.workspace", "Failed to save file in project", t));
					} finally {
						if (monitor != null) {
							monitor.done();
						}
						FileUtil.close(contents);
					}

				}
			} , getProject(), IWorkspace.AVOID_UPDATE, null);

		} catch (Throwable t) {
			// Any exception thrown by run, including a rethrown write error, maps to
			// FILE_SAVE_FAILED; the finally block closes the stream again on every path.
			return new OperationStatus(ErrorConditions.get(ErrorConditions.FILE_SAVE_FAILED));
		} finally {
			FileUtil.close(contents);
		}

		return OperationStatus.OK_STATUS;
	}

	DocumentRepository getDocumentRepository() {
		return docRepository;
	}

	/**
	 * Both hashCode and equals rely only on getId, so projects that are equal also hash alike.
	 */
	@Override
	public int hashCode() {
		return getId().hashCode();
	}

	@Override
	public boolean equals(Object other) {

		if (other == null) {
			return false;
		}

		if (other instanceof CaseProjectImpl) {
			CaseProjectImpl otherPrj = (CaseProjectImpl) other;
			return getId().equals(otherPrj.getId());
		}

		return false;
	}

	@Override
	public Producer<DocumentMetaItem> getMetaItemProducer(String markerType) {
		// Produces meta items only for documents in the Documents system folder that carry markers
		// of the given type.
		Set<ResourceId> markedDocuments = MarkerUtil.getMarkedDocuments(getSystemFolder("Documents"), markerType);
		return getMetaItemProducer(markedDocuments);
	}

	@Override
	public void fullBuild() {

		Map<String, String> builderArgs = new HashMap<String, String>();
		// Tells the builder that a user started this build.
		builderArgs.put("userAction", Boolean.TRUE.toString());

		BuildJob job = new BuildJob(IncrementalProjectBuilder.FULL_BUILD, builderArgs);
		job.schedule();
	}

	@Override
	public void incrementalBuild(String parentPath) {

		Map<String, String> builderArgs = new HashMap<String, String>();
		builderArgs.put("userAction", Boolean.TRUE.toString());
		// Passes parentPath to the builder as the subtree to rebuild.
		builderArgs.put("partialBuildPath", parentPath);

		BuildJob job = new BuildJob(IncrementalProjectBuilder.INCREMENTAL_BUILD, builderArgs);
		job.schedule();
	}

	@Override
	public void cleanAndBuild() {

		Map<String, String> builderArgs = new HashMap<String, String>();
		builderArgs.put("userAction", Boolean.TRUE.toString());

		BuildJob job = new BuildJob(IncrementalProjectBuilder.CLEAN_BUILD, builderArgs);

		// When automatic extraction is off, a listener starts fullBuild after the clean job
		// finishes with an OK result; otherwise only the clean runs. The listener is added before
		// schedule, so the job cannot finish before it is attached.
		boolean automaticExtractionEnabled = WorkspacePlugin.getWorkspaceService().isAutomaticExtractionEnabled();
		// Reestract if automaticExtraction is not enalbed
		if (!automaticExtractionEnabled) {
			job.addJobChangeListener(new JobChangeAdapter() {
				public void done(IJobChangeEvent event) {
					if (event.getResult().isOK()) {
						fullBuild();
					}
				}
			});
		}

		job.schedule();

	}

	@Override
	public void clean() {

		// Unlike cleanAndBuild, this sends an empty argument map, so no userAction flag reaches
		// the builder.
		Map<String, String> builderArgs = new HashMap<String, String>();
		BuildJob job = new BuildJob(IncrementalProjectBuilder.CLEAN_BUILD, builderArgs);
		job.schedule();

	}

}
