/*
 * Stores one metadata item per repository document as a single-item RSS XML file with the "osd"
 * extension in the case project's meta folder, named by the document's ResourceId from the shared
 * FileIndex. The methods ending in _rm react to workspace files being added, updated, deleted or
 * moved. They look up the id, create or update the meta item, set or clear extraction markers, and
 * write the item straight away. saveMetaItems instead wraps the same writes in a workspace
 * operation under a scheduling rule limited to the affected meta files. Reads go through a
 * soft-reference cache, and every write first drops that id's cache entry. compact schedules a
 * background job that deletes meta files whose ids the index no longer contains.
 */
package it.jrc.osint.workspace.internal;

import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.ResourceId;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.metadata.AcquisitionMetaData;
import it.jrc.osint.metadata.RepositoryMetaData;
import it.jrc.osint.util.cache.Cache;
import it.jrc.osint.util.cache.SoftReferenceCache;
import it.jrc.osint.util.io.ContentTypeUtil;
import it.jrc.osint.util.io.FileUtil;
import it.jrc.osint.workspace.MarkerUtil;
import it.jrc.osint.workspace.WorkspacePlugin;
import it.jrc.osint.workspace.WorkspaceUtil;
import it.jrc.rss.RSS;
import it.jrc.rss.RSSItem;
import it.jrc.rss.RSSParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.codec.digest.DigestUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.MultiRule;

class DocumentRepository {

    private static final Logger log = LogManager.getLogger(DocumentRepository.class.getName());

    /**
     * Saves each item in turn; a failure is logged and the remaining items are still written.
     */
    private class WriteExtractionResultRunnable implements IWorkspaceRunnable {

	private List<DocumentMetaItem> items;

	public WriteExtractionResultRunnable(List<DocumentMetaItem> items) {
	    this.items = items;
	}

	public void run(IProgressMonitor monitor) {
	    for (DocumentMetaItem item : items) {
		try {
		    saveMetaItem_rm(item);
		} catch (Throwable t) {
		    log.error("Failed to save RSS items", t);
		}
	    }
	}
    }

    /**
     * Background cleanup job; compact gives it the ".osint" system folder as its scheduling rule.
     */
    private class CompactRepositoryJob extends WorkspaceJob {

	public CompactRepositoryJob() {
	    super("Compacting workspace");
	}

	@Override
	public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
	    try {
		// getMetaFolderPath creates the meta folder if it is missing, so the lookup never starts
		// from an absent folder.
		List<IFile> danglingFiles = findDanglingFiles(getProject().getFolder(getMetaFolderPath()));
		// Total work equals the number of dangling files, and deleteMetaFiles reports one unit per
		// deleted file.
		monitor.beginTask("Removing unused meta files", danglingFiles.size());
		deleteMetaFiles(danglingFiles, monitor);
		return Status.OK_STATUS;
	    } finally {
		monitor.done();
	    }
	}

	private List<IFile> findDanglingFiles(IFolder metaFolder) {
	    List<IFile> danglingFiles = new ArrayList<IFile>();
	    List<IFile> files = getMetaFilesInMetaFolder(metaFolder);
	    for (IFile metaFile : files) {
		ResourceId id = getIdFromMetaFile(metaFile);
		// Names without the "osd" extension give a null id and are kept; an id the file index does
		// not contain marks the file as dangling.
		if ((id != null) && !getFileIndex().contains(id)) {
		    danglingFiles.add(metaFile);
		}
	    }
	    return danglingFiles;
	}

	private List<IFile> getMetaFilesInMetaFolder(IFolder metaFolder) {
	    List<IFile> metaFiles = new ArrayList<IFile>();
	    try {
		IResource[] metaResources = metaFolder.members();
		for (IResource aResource : metaResources) {
		    if (aResource instanceof IFile) {
			// Only direct members are checked, and the extension test is case-sensitive, so
			// subfolders and ".osd.tmp" leftovers are skipped.
			if ("osd".equals(aResource.getFileExtension())) {
			    metaFiles.add((IFile) aResource);
			}
		    }
		}
		return metaFiles;
	    } catch (CoreException e) {
		// The listing failed before any file was collected, so an empty list is returned and
		// nothing is deleted.
		log.error("Failed to delete extraction meta items", e);
	    }
	    return metaFiles;
	}

	private void deleteMetaFiles(List<IFile> files, IProgressMonitor monitor) {
	    for (IFile aFile : files) {
		try {
		    if (aFile.exists()) {
			// force=true deletes the file even if the workspace is out of sync with the disk.
			aFile.delete(true, monitor);
			monitor.worked(1);
		    }
		} catch (Throwable t) {
		    log.error("Failed to delete file: " + aFile, t);
		}
	    }
	}
    }

    /**
     * Repository folder relative to the project; getRepositoryPath joins it to the project's full
     * path.
     */
    private IPath repositoryFolderPath;
    private CaseProjectImpl caseProject;
    /**
     * Keyed by ResourceId. Entries are removed on every save so a later read reloads from disk.
     */
    private Cache<ResourceId, DocumentMetaItem> itemCache = new SoftReferenceCache<ResourceId, DocumentMetaItem>();

    protected DocumentRepository(CaseProjectImpl caseProject, IPath repositoryFolderPath) {
	this.repositoryFolderPath = repositoryFolderPath;
	this.caseProject = caseProject;
    }

    private IProject getProject() {
	return caseProject.getProject();
    }

    /**
     * Project-relative path, e.g. id "abc" gives "<meta folder>/abc.osd".
     */
    private IPath getMetaItemPath(ResourceId docId) {
	Path metaItemPath = new Path(
		getMetaFolderPath() + "/" + docId.toString() + "." + "osd");
	return metaItemPath;
    }

    void compact() {
	CompactRepositoryJob compactJob = new CompactRepositoryJob();
	// Runs as a non-user job holding the ".osint" folder rule, so it cannot overlap other jobs
	// holding that rule.
	compactJob.setRule(caseProject.getSystemFolder(".osint"));
	compactJob.setUser(false);
	compactJob.schedule();
    }

    private ResourceId getIdFromMetaFile(IFile file) {
	String fileName = file.getName();
	String fileExtension = file.getFileExtension();
	if ((fileExtension == null) || "".equals(fileExtension))
	    return null;
	if ("osd".equals(fileExtension)) {
	    // Example: "abc.osd" has "osd" at index 4, so substring(0, 3) yields "abc".
	    int indexOfFileExtension = fileName.lastIndexOf(fileExtension);
	    String idStr = fileName.substring(0, indexOfFileExtension - 1);
	    return new ResourceId(idStr);
	}
	return null;
    }

    /**
     * Keeps only ids under the repository path that both have a readable meta item and map to an
     * existing workspace file. Each check may read a meta file from disk.
     */
    Set<ResourceId> getResourceIds() {
	Set<ResourceId> idsFromIndex = getFileIndex().getResourceIds(getRepositoryPath());
	Set<ResourceId> validatedIds = new HashSet<ResourceId>();
	for (ResourceId id : idsFromIndex) {
	    if (validate(id)) {
		validatedIds.add(id);
	    }
	}
	return validatedIds;
    }

    private boolean validate(ResourceId id) {
	if (id == null)
	    return false;
	boolean valid = true;
	if (!hasMetaItem(id))
	    valid = false;
	if (valid && !isMappedToFileInWorkspace(id))
	    valid = false;
	return valid;
    }

    /**
     * Any lookup failure counts as unmapped, so the id is dropped from getResourceIds.
     */
    private boolean isMappedToFileInWorkspace(ResourceId id) {
	try {
	    IPath path = getFileIndex().getPath(id);
	    if (path == null)
		return false;
	    IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
	    if (file == null)
		return false;
	    if (file.exists())
		return true;
	    else
		return false;
	} catch (Throwable t) {
	    log.error("Could not check whether id " + id.toString() + " is mapped to file in workspace", t);
	    return false;
	}
    }

    /**
     * Segment-wise prefix test on full workspace paths: /case/docs contains /case/docs/a.pdf and
     * itself, but not /case/docsX/a.pdf.
     */
    boolean contains(IPath aPath) {
	if (aPath == null)
	    return false;
	IPath repositoryPath = getRepositoryPath();
	return repositoryPath.isPrefixOf(aPath);
    }

    /**
     * Resolves the id to its indexed path first; ids unknown to the index are not contained.
     */
    boolean contains(ResourceId docId) {
	if (docId == null)
	    return false;
	IPath filePath = getFileIndex().getPath(docId);
	if (filePath == null)
	    return false;
	IPath repositoryPath = getRepositoryPath();
	return repositoryPath.isPrefixOf(filePath);
    }

    /**
     * Copies an external file into parentFolder, taking the next free name if the name is taken.
     * The id is obtained for the target path before the file exists. The content is written before
     * the meta item, so a failed copy leaves no meta file. Every failure is logged and returns
     * ResourceId.NULL_ID.
     */
    ResourceId importFile_rm(File aFile, DocumentMetaItem metaItem, IFolder parentFolder) {
	log.debug("Importing file: " + aFile.getName() + " for link: " + metaItem.getLink());
	try {
	    String fileName = aFile.getName();
	    IFile newFile = null;
	    if (WorkspaceUtil.resourceExists(parentFolder, new Path(fileName))) {
		fileName = WorkspaceUtil.getNextFileName(parentFolder, fileName, 0);
	    }
	    newFile = parentFolder.getFile(fileName);

	    ResourceId id = getFileIndex().getId(newFile.getFullPath());
	    if (id == null) {
		log.error("Failed to obtain ResourceId for file " + newFile.getFullPath().toString());
		return ResourceId.NULL_ID;
	    }
	    // The RepositoryMetaData view over metaItem gets the new id before the item is saved.
	    RepositoryMetaData rmd = new RepositoryMetaData(metaItem);
	    rmd.setResourceId(id);
	    // Throws a RuntimeException on failure, which the catch below turns into NULL_ID.
	    saveContentFile_rm(newFile, aFile);
	    saveMetaItem_rm(metaItem);

	    return id;
	} catch (Throwable t) {
	    log.error("Failed to import file", t);
	    return ResourceId.NULL_ID;
	}
    }

    /**
     * The id is looked up even for files outside the repository and is returned for them
     * unchanged. For files inside, an existing meta item is reused. Otherwise a new one is
     * created, the file is marked for text and entity extraction, and its source is set. The
     * repository fields are then refreshed and saved.
     */
    ResourceId fileAdded_rm(IFile aFile) {
	log.debug("File added: " + aFile.getName());
	IPath filePath = aFile.getFullPath();
	ResourceId id = getFileIndex().getId(filePath);

	if (!contains(filePath)) {
	    // nothing to do
	    return id;
	}

	DocumentMetaItem metaItem = null;

	metaItem = getMetaItem(id);
	if (metaItem == null) {
	    log.debug("No meta item found for file: " + aFile.getName());
	    // this file is in the repository but not extracted yet
	    metaItem = new DocumentMetaItem();
	    MarkerUtil.mark(aFile, "it.jrc.osint.extract.text.textExtractionMarker");
	    MarkerUtil.mark(aFile, "it.jrc.osint.workspace.entityExtractionMarker");
	    AcquisitionMetaData amd = new AcquisitionMetaData(metaItem);
	    amd.setSource("Import local disk");
	} 
	    
	RepositoryMetaData rmd = new RepositoryMetaData(metaItem);
	rmd.setResourceId(id);
	rmd.setFileName(aFile.getName());
	rmd.setLinkedFile(aFile.getFullPath().toString());

	// SHA-1 hex digest of the file contents; null if the file is missing or cannot be read.
	String binaryHash = createBinaryHash(aFile);
	rmd.setBinaryHash(binaryHash);

	// Falls back to "unknown-content-type" when no content type is found.
	String contentTypeId = ContentTypeUtil.getContentTypeId(aFile, false, "unknown-content-type");
	rmd.setContentTypeId(contentTypeId);

	saveMetaItem_rm(metaItem);

	return id;
    }

    /**
     * Returns null for a null or missing file or on any read error; the stream is closed in every
     * case.
     */
    private String createBinaryHash(IFile aFile) {
	if ((aFile != null) && aFile.exists()) {
	    InputStream in = null;
	    String binHash = null;
	    try {
		in = aFile.getContents();
		binHash = createBinaryHash(in);
		return binHash;
	    } catch (Throwable t) {
		log.error("Failed to compute binary hash for file " + aFile.getName(), t);
		return null;
	    } finally {
		FileUtil.close(in);
	    }
	}
	return null;
    }

    private String createBinaryHash(InputStream in) throws IOException {
	return DigestUtils.shaHex(in);
    }

    private void saveContentFile_rm(IFile targetFile, File sourceFile) {
	try {
	    if (targetFile.exists()) {
		// force=true writes even if the workspace is out of sync; keepHistory=false stores no
		// local history copy.
		targetFile.setContents(new FileInputStream(sourceFile), true, false, null);
	    } else {
		targetFile.create(new FileInputStream(sourceFile), true, null);
	    }
	} catch (Throwable t) {
	    log.error("Failed to copy file " + sourceFile.getPath() + " into workspace", t);
	    throw new RuntimeException(t);
	}
    }

    /**
     * Handled like an add: the existing meta item is kept and its hash, content type, name and
     * link are refreshed.
     */
    ResourceId fileUpdated_rm(IFile aFile) {
	return fileAdded_rm(aFile);
    }

    /**
     * Only queries the index with its second flag set; the meta file stays until compact finds its
     * id missing from the index.
     */
    ResourceId fileDeleted_rm(IFile aFile) {
	return getFileIndex().getId(aFile.getFullPath(), true);
    }

    /**
     * The id and meta item are taken from the destination path. The case follows repository
     * membership of both ends, e.g. /case/docs/a.pdf to /case/other/a.pdf is a move out of the
     * repository. Only a move in creates a meta item and adds markers, and only a move out clears
     * markers; the other cases just update the linked path.
     */
    ResourceId fileMovedWithin_rm(IFile toFile, IPath fromPath) {
	ResourceId id = getFileIndex().getId(toFile.getFullPath());
	DocumentMetaItem metaItem = getMetaItem(id);
	IPath toPath = toFile.getFullPath();
	if ((!contains(fromPath)) && (!contains(toPath))) {
	    // file moved outside the repository
	    if (metaItem == null) {
		log.debug("No meta item found for file " + toPath.toString());
	    } else {
		RepositoryMetaData rmd = new RepositoryMetaData(metaItem);
		rmd.setLinkedFile(toPath.toString());
		saveMetaItem_rm(metaItem);
	    }
	} else if ((!contains(fromPath)) && (contains(toPath))) {
	    // file moved in to the repository
	    if (metaItem == null) {
		metaItem = new DocumentMetaItem();
		MarkerUtil.mark(toFile, "it.jrc.osint.extract.text.textExtractionMarker");
		MarkerUtil.mark(toFile, "it.jrc.osint.workspace.entityExtractionMarker");
	    }
	    // Sets the id and name as well as the link, since the item may have just been created.
	    RepositoryMetaData rmd = new RepositoryMetaData(metaItem);
	    rmd.setResourceId(id);
	    rmd.setLinkedFile(toPath.toString());
	    rmd.setFileName(toFile.getName());
	    saveMetaItem_rm(metaItem);
	} else if ((contains(fromPath)) && (!contains(toPath))) {
	    // file moved out of repository
	    if (metaItem == null) {
		log.debug("No meta item found for file " + toPath.toString());
	    } else {
		RepositoryMetaData rmd = new RepositoryMetaData(metaItem);
		rmd.setLinkedFile(toFile.getFullPath().toString());
		saveMetaItem_rm(metaItem);
	    }
	    // we need to remove any markers from the file now outside the
	    // directory
	    MarkerUtil.clean(toFile, "it.jrc.osint.extract.text.textExtractionMarker");
	    MarkerUtil.clean(toFile, "it.jrc.osint.workspace.entityExtractionMarker");
	    MarkerUtil.clean(toFile, "it.jrc.osint.workspace.errorStatusMarker");
	} else if ((contains(fromPath)) && (contains(toFile.getFullPath()))) {
	    // file moved within repository
	    if (metaItem == null) {
		// Logged as an error, unlike the other cases, since a file already inside the repository
		// is expected to have a meta item.
		log.error("No meta item found for file " + toPath.toString());
	    } else {
		RepositoryMetaData rmd = new RepositoryMetaData(metaItem);
		rmd.setLinkedFile(toPath.toString());
		saveMetaItem_rm(metaItem);
	    }
	}
	return id;
    }

    boolean hasMetaItem(ResourceId resourceId) {
	if (getMetaItem(resourceId) != null)
	    return true;
	return false;
    }

    /**
     * Returns null for a null id, a missing meta file or any read or parse failure. Each disk read
     * builds a new DocumentMetaItem, so changes to it take effect only after a save.
     */
    DocumentMetaItem getMetaItem(ResourceId docId) {
	if (docId == null)
	    return null;
	if (itemCache.contains(docId)) {
	    return itemCache.get(docId);
	}
	IFile metaItemFile = getProject().getFile(getMetaItemPath(docId));
	RSSItem resultItem = null;
	try {
	    resultItem = loadFromItemFile(metaItemFile);
	    if (resultItem == null)
		return null;
	    return new DocumentMetaItem(resultItem);
	} catch (Throwable t) {
	    log.error("Failed to get meta item for file with path " + getFileIndex().getPath(docId), t);
	    return null;
	}
    }

    void saveMetaItems(List<DocumentMetaItem> items) {
	WriteExtractionResultRunnable runnable = new WriteExtractionResultRunnable(items);
	ISchedulingRule[] resources = new ISchedulingRule[items.size()];
	int i = 0;
	for (DocumentMetaItem item : items) {
	    IResource resource = getProject().getFile(getMetaItemPath(item.getResourceId()));
	    resources[i++] = resource.exists() ? resource
		    : ResourcesPlugin.getWorkspace().getRuleFactory().createRule(resource);
	}
	// The combined rule covers only the items' meta files, or the rule needed to create a missing
	// one, so unrelated workspace work is not blocked. AVOID_UPDATE batches the change notifications.
	ISchedulingRule schedulingRule = MultiRule.combine(resources);
	try {
	    // Runs the saves on the calling thread once the combined rule is held.
	    ResourcesPlugin.getWorkspace().run(runnable, schedulingRule, IWorkspace.AVOID_UPDATE, null);
	} catch (CoreException e) {
	    log.error("Failed to write extraction result items", e);
	}
    }

    /**
     * Single-item form of saveMetaItems, so the write still takes a scheduling rule.
     */
    void saveMetaItem(DocumentMetaItem metaItem) {
	List<DocumentMetaItem> items = new ArrayList<DocumentMetaItem>();
	items.add(metaItem);
	saveMetaItems(items);
    }

    /**
     * Writes immediately without taking a rule of its own. Items without a resource id are logged
     * and skipped.
     */
    void saveMetaItem_rm(DocumentMetaItem metaItem) {
	if (metaItem == null)
	    return;
	ResourceId docId = metaItem.getResourceId();
	if (docId == null) {
	    log.error("Failed to save meta item since resource id not set");
	    return;
	}
	if (itemCache.contains(docId))
	    itemCache.remove(docId);
	IFile metaItemFile = getProject().getFile(getMetaItemPath(docId));
	Writer outWriter = null;
	try {
	    RSS rssItemFile = new RSS();
	    rssItemFile.addItem(metaItem.getItem());
	    // The XML is built in memory first, so a serialization failure writes nothing to disk.
	    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
	    outWriter = new OutputStreamWriter(outStream, "UTF-8");
	    rssItemFile.toXML(outWriter);
	    outWriter.flush();
	    if (metaItemFile.exists()) {
		// Written beside the file and moved over it in one step, so a reader on another thread
		// sees the old or the new content, never a half-written file; then the workspace is told
		// the file's new time stamp (no scheduling rule needed).
		java.nio.file.Path target = metaItemFile.getLocation().toFile().toPath();
		// The temporary file sits in the same folder, e.g. "abc.osd.tmp", so the move is a rename.
		// Its "tmp" extension keeps compaction from treating it as a meta file.
		java.nio.file.Path temp = target.resolveSibling(target.getFileName() + ".tmp");
		Files.move(Files.write(temp, outStream.toByteArray()), target, StandardCopyOption.REPLACE_EXISTING,
			StandardCopyOption.ATOMIC_MOVE);
		metaItemFile.setLocalTimeStamp(System.currentTimeMillis());
	    } else {
		// A new meta file is created through the workspace API; force=true accepts a file the
		// workspace is out of sync with.
		metaItemFile.create(new ByteArrayInputStream(outStream.toByteArray()), true, null);
	    }
	} catch (Throwable t) {
	    log.error("Failed to save rss meta item: " + metaItem.getResourceId(), t);
	} finally {
	    FileUtil.close(outWriter);
	}
    }

    private RSSItem loadFromItemFile(IFile itemFile) {
	if (itemFile == null)
	    return null;
	if (!itemFile.exists())
	    return null;
	InputStream in = null;
	try {
	    RSSParser rssParser = new RSSParser();
	    // Read even before the workspace has the time stamp of a file just replaced (saveMetaItem_rm).
	    in = itemFile.getContents(true);
	    RSS rssIn = rssParser.parse(new InputStreamReader(in, "UTF-8"));
	    // Only the first item is used. A feed with no items throws, and the catch returns null.
	    return rssIn.getItems().get(0);
	} catch (Throwable t) {
	    log.error("Failed to read item from file " + itemFile.getName(), t);
	    return null;
	} finally {
	    FileUtil.close(in);
	}

    }

    IFolder getMetaFolder() {
	// The project layout maps the logical ".osint/meta" folder to its project-relative location.
	IPath projectRelativePath = caseProject.getProjectLayout()
		.getFolderPath(".osint/meta");
	return getProject().getFolder(projectRelativePath);
    }

    /**
     * Creates the meta folder as a derived folder when absent. Every meta path lookup can
     * therefore create it, even on a read.
     */
    private IPath getMetaFolderPath() {
	IFolder metaDataFolder = getMetaFolder();
	if (!metaDataFolder.exists()) {
	    WorkspaceUtil.createDerivedFolder(metaDataFolder.getProjectRelativePath(), getProject());
	}
	return metaDataFolder.getProjectRelativePath();
    }

    /**
     * Debug helper that prints a file's meta item, or logs why there is none.
     */
    public void dumpMetaItem(IFile aFile) {
	if (!contains(aFile.getFullPath())) {
	    log.debug("File: " + aFile.getFullPath() + " is not part of the repository");
	    return;
	}
	ResourceId docId = getFileIndex().getId(aFile.getFullPath());
	DocumentMetaItem metaItem = getMetaItem(docId);
	if (metaItem == null) {
	    log.debug("No meta item found for file " + aFile.getFullPath());
	    return;
	}
	metaItem.dump();
    }

    private FileIndex getFileIndex() {
	// The index is shared by the workspace service and reached through its implementation class.
	WorkspaceServiceImpl ws = (WorkspaceServiceImpl) WorkspacePlugin.getWorkspaceService();
	return ws.getFileIndex();
    }

    /**
     * Example: project /case with repository folder "docs" gives /case/docs.
     */
    private IPath getRepositoryPath() {
	IPath projectPath = getProject().getFullPath();
	return projectPath.append(repositoryFolderPath);
    }
}
