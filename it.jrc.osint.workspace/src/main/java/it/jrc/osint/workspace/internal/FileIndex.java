package it.jrc.osint.workspace.internal;

import it.jrc.osint.ResourceId;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.io.FileUtil;
import it.jrc.osint.util.io.PersistentMap;
import it.jrc.osint.workspace.ResourceEvent;
import it.jrc.osint.workspace.WorkspaceService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * This class provides an index to files in the workspace. Files are acessible
 * through an ID. Note that the index only contains entries for files and
 * directories that are accessible by the underlying Eclipse Workspace.
 */

public class FileIndex {

	private static final Logger log = LogManager.getLogger(FileIndex.class.getName());

	private static final String CONTENT_TYPE = "it.jrc.osint.contenttype.FileIndex";

	/**
	 * Key of the entry list written by save() and read by load().
	 */
	private static final String INDEX_ENTRIES = "index-entries";

	// files to ignore in the index
	private static String[] EXCLUDE_PATTERNS = { ".*\\.osint.*", ".*\\.osint_workspace.*", ".*\\.project",
			".*\\.settings.*", ".*\\.metadata.*" };

	private IWorkspaceRoot workspaceRoot;

	// currently indexed files (children of workspaceRoot)
	private Map<IPath, FileIndexEntry> pathEntryMap = new ConcurrentHashMap<IPath, FileIndexEntry>();
	/**
	 * Both maps hold the same entry objects. A live entry must be in both, keyed by its current
	 * path and id.
	 */
	private Map<ResourceId, FileIndexEntry> idEntryMap = new ConcurrentHashMap<ResourceId, FileIndexEntry>();

	/*
	 * Holds a list of entries (IPaths->ResrouceId) that have been deleted. A
	 * deleted item can be re-added, for example, when a file is recreated. In
	 * this case, the same resource Id is reassigned to the file.
	 */
	private Map<IPath, FileIndexEntry> pathDeletedEntryMap = new HashMap<IPath, FileIndexEntry>();

	/**
	 * Visits the workspace tree and re-adds an index entry for each included
	 * resource, reusing the entry of a previously indexed path if there is one.
	 */
	private class FileIndexRebuildVisitor implements IResourceVisitor {

		private FileIndex fileIndex;

		public FileIndexRebuildVisitor(FileIndex fileIndex) {
			this.fileIndex = fileIndex;
		}

		/**
		 * Returning false prunes the subtree, so nothing below an excluded folder is indexed.
		 */
		public boolean visit(IResource resource) throws CoreException {
			if (resource == null)
				return false;
			// always descend from the workspace root
			if (resource.getType() == IResource.ROOT)
				return true;
			IPath fullPath = resource.getFullPath();
			if (!isIncludedInIndex(fullPath))
				return false;
			// folders get no entry of their own here, only their children
			if (resource.getType() == IResource.FOLDER)
				return true;
			// A path that was indexed before refreshIndex keeps its old id; only unseen paths get
			// a fresh ResourceId.
			if (pathDeletedEntryMap.containsKey(fullPath)) {
				FileIndexEntry entry = pathDeletedEntryMap.remove(fullPath);
				pathEntryMap.put(entry.getPath(), entry);
				idEntryMap.put(entry.getId(), entry);
			} else {
				fileIndex.createEntry(fullPath);
			}
			return true;
		}
	}

	public FileIndex(IWorkspaceRoot workspaceRoot) {
		this.workspaceRoot = workspaceRoot;
	}

	/**
	 * Checks whether a resource is part of the index (given a set of exclusion
	 * filters). The path supplied is the full path of the resource relative to
	 * the project.
	 * 
	 * @param path
	 * @return true unless the path matches one of the exclusion patterns
	 */
	public boolean isIncludedInIndex(IPath path) {
		String resourcePath = path.toString();
		for (String excludePattern : EXCLUDE_PATTERNS) {
			// matches() must match the whole path, hence the leading .* in each pattern.
			// "/case/.project" and "/case/.settings/a.prefs" are excluded; "/case/project.txt" is
			// not.
			if (resourcePath.matches(excludePattern)) {
				return false;
			}
		}
		return true;
	}

	private FileIndexEntry getEntry(IPath path) {
		if (path == null)
			return (null);
		return (pathEntryMap.get(path));
	}

	/**
	 * Returns the existing entry for an indexed path, and null for a null or excluded path. Being
	 * synchronized, two concurrent calls for one path cannot create two ids.
	 */
	public synchronized FileIndexEntry createEntry(IPath filePath) {

		FileIndexEntry entry = null;

		if (filePath == null)
			return (null);
		// if the filePath is not include in the index (EXCLUDE_PATTERNS) then
		// do nothing
		if (!isIncludedInIndex(filePath)) {
			return null;
		}

		// do not add more that one entry for the same path.
		// If a path does exist, the current entry is returned.
		if (contains(filePath)) {
			return (getEntry(filePath));
		}

		// reuse the ID of an already deleted entry for the same path, if any
		if (pathDeletedEntryMap.containsKey(filePath)) {
			entry = pathDeletedEntryMap.get(filePath);
			pathDeletedEntryMap.remove(filePath);
		} else {
			ResourceId fileId = new ResourceId();
			entry = new FileIndexEntry(fileId, filePath);
		}

		// set the resource type if available
		IResource resource = workspaceRoot.findMember(filePath);
		if (resource != null)
			entry.setType(resource.getType());

		// add the new entry to the list of currently indexed entries
		add(entry);
		return entry;
	}

	/**
	 * Updates a set of FileIndexEntries after a container move operation (e.g.,
	 * move from /Folder1 to /Folder1/Folder2. The containerPath in this case is
	 * "/Folder1" and the newContainerPath is "/Folder1/Folder2"
	 * 
	 * @param containerPath
	 * @param newContainerPath
	 */
	private synchronized void containerMoved(IPath containerPath, IPath newContainerPath) {
		// Matching entries are collected first because resourceMoved rewrites pathEntryMap keys;
		// this keeps the loop from visiting keys it has just rewritten.
		List<FileIndexEntry> entries = new ArrayList<FileIndexEntry>();
		// get all entries that have the move directories as a prefix
		for (IPath path : pathEntryMap.keySet()) {
			if (containerPath.isPrefixOf(path))
				entries.add(getEntry(path));
		}

		// update the entries with the new paths
		for (FileIndexEntry entry : entries) {
			IPath entryPath = entry.getPath();
			// resource-relative path and container-relative path are intentionally called the same. They are used to replace the old path by the new path.
			int segCount = containerPath.matchingFirstSegments(entryPath);
			IPath containerRelPath = entryPath.removeFirstSegments(segCount); // resource-relative and container-relative

			// build the new path for this entry.
			IPath movedPath = newContainerPath.append(containerRelPath);
			// update the entry
			entry.setPath(movedPath);
			// entryPath was read before setPath, so resourceMoved still finds the entry under its
			// old key.
			resourceMoved(entryPath, movedPath);
		}
	}

	private synchronized void containerDeleted(IPath containerPath) {
		// Every entry stored under the container path or below it moves to the deleted map.
		for (IPath path : pathEntryMap.keySet()) {
			if (!containerPath.isPrefixOf(path))
				continue;
			FileIndexEntry entry = getEntry(path);
			if (entry != null) {
				pathDeletedEntryMap.put(path, entry);
				pathEntryMap.remove(path);
				idEntryMap.remove(entry.getId());
			}
		}
	}

	/**
	 * Moves the entry of fromPath to toPath.
	 * 
	 * @param fromPath
	 * @param toPath
	 */
	private void resourceMoved(IPath fromPath, IPath toPath) {
		// idEntryMap needs no change: it holds the same entry object, and the id stays the same.
		FileIndexEntry entry = pathEntryMap.remove(fromPath);
		if (entry != null) {
			// update entry path with the new path
			entry.setPath(toPath);
			// store entry again in the pathEntryMap with the new path.
			pathEntryMap.put(toPath, entry);
			// the moved path now has a live entry, so no deleted entry is kept for it
			pathDeletedEntryMap.remove(toPath);
		}
	}

	/**
	 * Deletes an entry for a resource identified by an IPath
	 * 
	 * @param aPath
	 * @return the deleted entry, or null
	 */
	public FileIndexEntry delete(IPath aPath) {
		if (aPath == null)
			return (null);
		ResourceId id = getId(aPath);
		return (delete(id));
	}

	/**
	 * Deletes an index entry given a resourceId
	 * 
	 * @param id
	 * @return the deleted entry, or null
	 */
	public FileIndexEntry delete(ResourceId id) {
		if (id == null)
			return (null);
		// The entry is kept under its last path in pathDeletedEntryMap, so a file recreated there
		// gets the same id back.
		FileIndexEntry entry = idEntryMap.get(id);
		if (entry != null) {
			idEntryMap.remove(id);
			pathEntryMap.remove(entry.getPath());
			pathDeletedEntryMap.put(entry.getPath(), entry);
		}
		return entry;
	}

	/**
	 * Returns the filePath of an entry. Note that only paths for existing
	 * entries are returned
	 * 
	 * @param id
	 * @return the path, or null
	 */
	public IPath getPath(ResourceId id) {
		IPath path = null;
		if (id == null)
			return null;
		FileIndexEntry entry = idEntryMap.get(id);
		if (entry != null)
			path = entry.getPath();
		return path;
	}

	/**
	 * Returns the filePath of an entry. If true, deleted(but still active)
	 * entries are included in the search
	 * 
	 * @param id
	 * @param includeDeletedEntries
	 * @return the path, or null
	 */
	public IPath getPath(ResourceId id, boolean includeDeletedEntries) {
		if (!includeDeletedEntries) {
			return getPath(id);
		}
		// Deleted entries are scanned one by one because that map is keyed by path, not by id.
		IPath path = getPath(id);
		if (path == null) {
			// search deleted entries if any
			for (FileIndexEntry entry : pathDeletedEntryMap.values()) {
				if (entry.getId().equals(id))
					return entry.getPath();
			}
		}
		return path;
	}

	/**
	 * Returns the resource id of an entry given a path
	 * 
	 * @param path
	 * @return the id, or null
	 */
	public ResourceId getId(IPath path) {
		if (path == null)
			return null;
		// if the filePath is not included in the index (EXCLUDE_PATTERNS) then
		// do nothing
		if (!isIncludedInIndex(path)) {
			return null;
		}

		// create an entry if none exists
		if (!contains(path)) {
			createEntry(path);
		}

		// return the id of the entry
		FileIndexEntry entry = pathEntryMap.get(path);
		return entry.getId();
	}

	/**
	 * Returns the fileId given a path. If true, deleted(but still active)
	 * entries are included in the search
	 * 
	 * @param path
	 * @param includeDeletedEntries
	 * @return the id, or null
	 */
	public ResourceId getId(IPath path, boolean includeDeletedEntries) {
		if (!includeDeletedEntries) {
			return getId(path);
		}
		// Creates no entry. A live entry wins over a deleted one for the same path.
		if (contains(path, true)) {
			FileIndexEntry entry = pathEntryMap.get(path);
			if (entry != null)
				return entry.getId();
			else {
				// search deleted entries if any
				entry = pathDeletedEntryMap.get(path);
				if (entry != null) {
					return entry.getId();
				}
			}
		}
		// no entry for the resource has been found
		return null;
	}

	/**
	 * Returns the ids of the indexed files whose paths start with parentPath.
	 * 
	 * @param parentPath
	 * @return the set of file ids
	 */
	public Set<ResourceId> getResourceIds(IPath parentPath) {
		// parentPath must not be null. Only FILE entries are returned, and a path equal to
		// parentPath counts as lying under it.
		Set<ResourceId> resultSet = new HashSet<ResourceId>();
		for (IPath aPath : pathEntryMap.keySet()) {
			if (parentPath.isPrefixOf(aPath)) {
				FileIndexEntry entry = pathEntryMap.get(aPath);
				if (entry.getType() == IResource.FILE) {
					resultSet.add(entry.getId());
				}
			}
		}
		return resultSet;
	}

	public boolean contains(ResourceId id) {
		return idEntryMap.containsKey(id);
	}

	public boolean contains(IPath path) {
		return pathEntryMap.containsKey(path);
	}

	public boolean contains(IPath path, boolean includeDeletedEntries) {
		if (contains(path))
			return true;
		else if (includeDeletedEntries) {
			return pathDeletedEntryMap.containsKey(path);
		}
		return false;
	}

	/**
	 * Returns false when the file is missing or unreadable. Loaded entries are added on top of any
	 * existing ones, and entries put before a failure in the second block stay in the maps.
	 */
	boolean load(File indexFile) {
		// load information from file and fill-in the idEntryMap
		if (indexFile == null || !indexFile.exists())
			return (false);

		PersistentMap persistentMap = new PersistentMap(CONTENT_TYPE);
		InputStream in = null;
		try {
			in = new FileInputStream(indexFile);
			persistentMap.load(in);
		} catch (Throwable t) {
			log.error("Failed to load index file", t);
			return false;
		} finally {
			FileUtil.close(in);
		}

		// restore the in-memory data structures for fast access to index info
		try {
			List<Map<String, Object>> indexEntriesList = (List<Map<String, Object>>) persistentMap.get(INDEX_ENTRIES);
			for (Map<String, Object> entryDataMap : indexEntriesList) {
				// Each list element becomes an entry's data map without being copied.
				FileIndexEntry entry = new FileIndexEntry(entryDataMap);
				idEntryMap.put(entry.getId(), entry);
				pathEntryMap.put(entry.getPath(), entry);
			}
		} catch (Throwable t) {
			log.error("Failed to load index file and setup internal data structures", t);
			return false;
		}
		return true;
	}

	/**
	 * Only live entries are written. Ids held in pathDeletedEntryMap are not saved, so they cannot
	 * be reused after a reload. Write errors are logged, not thrown.
	 */
	void save(File indexFile) {
		if (indexFile == null)
			throw new IllegalArgumentException("Index file must not be null");

		PersistentMap persistentMap = new PersistentMap(CONTENT_TYPE);

		// write the list of index items to the persistent map
		List<Map<String, Object>> indexEntriesList = new LinkedList<Map<String, Object>>();
		for (FileIndexEntry entry : pathEntryMap.values()) {
			indexEntriesList.add(entry.getDataMap());
		}
		persistentMap.put(INDEX_ENTRIES, indexEntriesList);

		// store the index to file
		Writer outWriter = null;
		try {
			OutputStream out = new FileOutputStream(indexFile);
			outWriter = new OutputStreamWriter(out, "UTF-8");
			persistentMap.save(outWriter);
		} catch (Throwable t) {
			log.error("Failed to save document index", t);
		} finally {
			FileUtil.close(outWriter);
		}
	}

	/**
	 * Adds an entry to the list
	 * 
	 * @param indexEntry
	 */
	private void add(FileIndexEntry indexEntry) {
		// An entry without an id is ignored.
		if (indexEntry == null || indexEntry.getId() == null)
			return;
		pathEntryMap.put(indexEntry.getPath(), indexEntry);
		idEntryMap.put(indexEntry.getId(), indexEntry);
	}

	public List<WorkspaceService.IndexEntry> getIndexEntries() {
		List<WorkspaceService.IndexEntry> entries = new ArrayList<WorkspaceService.IndexEntry>();
		entries.addAll(pathEntryMap.values());
		return entries;
	}

	public void rebuildIndex() {

	}

	/*
	 * Rebuilds the index by traversing the workspace. Entries of paths that
	 * still exist keep their ids; entries of paths that are no longer found are
	 * dropped.
	 */
	public void refreshIndex() {

		// copy the current entries to the pathDeletedEntryMap
		for (FileIndexEntry entry : pathEntryMap.values()) {
			// Live entries are moved to the deleted map before the clear, so the visitor can give
			// every still existing path its old id.
			pathDeletedEntryMap.put(entry.getPath(), entry);
		}

		// clear the current index (pathEntryMap and idEntryMap)
		pathEntryMap.clear();
		idEntryMap.clear();

		// traverse the workspace tree and rebuild the index (pathEntryMap and
		// idEntryMap)
		IResourceVisitor visitor = new FileIndexRebuildVisitor(this);
		try {
			// If the traversal fails partway, paths not yet visited lose their entries when the
			// deleted map is cleared below.
			workspaceRoot.accept(visitor);
		} catch (CoreException e) {
			log.error("Failed to rebuild file index", e);
		}

		// remove the items that are no more existing in the workspace since
		// these are not visited.
		pathDeletedEntryMap.clear();
	}

	/*
	 * This implementation only updates the entries for the changed resources.
	 */
	public void update(List<ResourceEvent> events) {
		for (ResourceEvent event : events) {
			IResource resource = event.getResource();

			// Containers handle only MOVED and DELETED. CONTENT_CHANGED events leave the index
			// unchanged.
			if (isIncludedInIndex(resource.getFullPath())) {
				// track container operations
				if ((resource.getType() == IResource.PROJECT) || (resource.getType() == IResource.FOLDER)) {
					if (event.getType().equals(ResourceEvent.EventType.MOVED)) {
						containerMoved(event.getMovedFromPath(), resource.getFullPath());
					}
					if (event.getType().equals(ResourceEvent.EventType.DELETED)) {
						containerDeleted(event.getResourcePath());
					}
				}
				// track file operations: move, delete or create (if there is no
				// entry for that file)
				if (resource.getType() == IResource.FILE) {
					if (event.getType().equals(ResourceEvent.EventType.CREATED)) {
						createEntry(resource.getFullPath());
					}
					if (event.getType().equals(ResourceEvent.EventType.DELETED)) {
						delete(resource.getFullPath());
					}
					if (event.getType().equals(ResourceEvent.EventType.MOVED)) {
						resourceMoved(event.getMovedFromPath(), resource.getFullPath());
					}
				}
			} else {
				// a resource filtered OUT from the index is skipped; the
				// following events are still processed.
				continue;
			}
		}
	}

}
