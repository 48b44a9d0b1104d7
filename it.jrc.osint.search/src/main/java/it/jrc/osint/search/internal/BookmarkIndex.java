/*
 * Keeps an in-memory index of the URL bookmark files in one case project, grouped by bookmarked
 * URL, so that every file after the earliest-created one for a URL counts as a duplicate. Two maps
 * share this state: urlEntryMap holds each URL's entries in comparator order, and idUrlMap maps a
 * file id back to its URL; addEntry and bookmarkDeleted keep the two in step. rebuildIndex rescans
 * the whole project in a background job and releases a latch when it finishes, and the marker job
 * and getDuplicates wait on that latch before reading. bookmarkAdded and bookmarkDeleted update
 * the index between rebuilds.
 */
package it.jrc.osint.search.internal;

import it.jrc.osint.ResourceId;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.search.URLBookmark;
import it.jrc.osint.workspace.CaseProject;
import it.jrc.osint.workspace.MarkerUtil;
import it.jrc.osint.workspace.WorkspaceService;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

public class BookmarkIndex {

	private static final Logger log = LogManager.getLogger(BookmarkIndex.class
			.getName());

	private CaseProject caseProject;
	private SearchServiceImpl searchService;
	private WorkspaceService workspaceService;

	/**
	 * Keyed by URL; each set is ordered so that its first element is the original, the
	 * earliest-created bookmark for that URL.
	 */
	private Map<String, SortedSet<BookmarkEntry>> urlEntryMap = new ConcurrentHashMap<String, SortedSet<BookmarkEntry>>();
	/**
	 * Reverse lookup from a bookmark file's id to its URL, which lets the query and delete methods
	 * find the right set without scanning every URL.
	 */
	private Map<ResourceId, String> idUrlMap = new ConcurrentHashMap<ResourceId, String>();

	/**
	 * One bookmark file: its URL, its creation time in milliseconds, and its workspace id.
	 */
	private class BookmarkEntry {

		private String url;
		private long timestamp;
		private ResourceId fileId;

		public BookmarkEntry(String url, long timestamp, ResourceId fileId) {
			this.url = url;
			this.timestamp = timestamp;
			this.fileId = fileId;
		}

		public String getUrl() {
			return this.url;
		}

		public long getTimestamp() {
			return this.timestamp;
		}

		public ResourceId getFileId() {
			return this.fileId;
		}
	}

	/**
	 * Orders by URL, then by creation timestamp ascending, then by file id string. Without the id
	 * tie-break, two files with the same URL and timestamp would compare equal, and the sorted set
	 * would keep only one of them. Example: timestamps 1000 and 2000 for one URL put the 1000
	 * entry first.
	 */
	private class BookmarkEntryComparator implements Comparator<BookmarkEntry> {

		@Override
		public int compare(BookmarkEntry e1, BookmarkEntry e2) {

			if (e1.getUrl().equals(e2.getUrl())) {
				if (e1.getTimestamp() == e2.getTimestamp()) {
					return e1.getFileId().toString()
							.compareTo(e2.getFileId().toString());
				} else {
					return Long.compare(e1.getTimestamp(), e2.getTimestamp());
				}
			} else
				return e1.getUrl().compareTo(e2.getUrl());

		}

	}
	
	/**
	 * Counted down exactly once per rebuild, whether it succeeds, is cancelled or fails. Each
	 * rebuildIndex call replaces it with a fresh latch, which its own job counts down.
	 */
	private CountDownLatch indexReady;

	/**
	 * The rule of the rebuild jobs. It conflicts with and contains only itself, so a rebuild
	 * clears the maps only after the one before it has filled them.
	 */
	private final ISchedulingRule rebuildRule = new ISchedulingRule() {

		@Override
		public boolean contains(ISchedulingRule rule) {
			return rule == this;
		}

		@Override
		public boolean isConflicting(ISchedulingRule rule) {
			return rule == this;
		}
	};

	/**
	 * Walks every resource of the project and adds an entry for each file the search service
	 * recognises as a bookmark. Returning true lets the walk descend into every folder.
	 */
	private class BookmarkTraverseVisitor implements IResourceVisitor {

		public BookmarkTraverseVisitor() {

		}

		@Override
		public boolean visit(IResource resource) throws CoreException {
			if (resource instanceof IFile) {
				IFile bookmarkFile = (IFile) resource;
				if (searchService.isBookmark(bookmarkFile)) {
					ResourceId bookmarkResourceId = workspaceService
							.getId(bookmarkFile.getFullPath());
					URLBookmark bookmark = searchService
							.loadURLBookmark(bookmarkFile);

					BookmarkEntry newEntry = new BookmarkEntry(
							bookmark.getURL(), bookmark.getCreationTimestamp()
									.getTime(), bookmarkResourceId);
					addEntry(newEntry);
				}
			}
			return true;
		}

	}

	private class RebuildIndexJob extends Job {

		/**
		 * Captured at construction, so the job releases the latch of the rebuildIndex call that
		 * created it, even after a later call has replaced indexReady.
		 */
		private final CountDownLatch ready = indexReady;

		public RebuildIndexJob() {
			super("Organise Bookmarks");
			setRule(rebuildRule);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			try {
				// Both maps are emptied before the scan, so a reader during the scan sees an empty
				// or partly filled index.
				urlEntryMap.clear();
				idUrlMap.clear();
				IProject project = caseProject.getProject();
				if (project.isAccessible()) {
					BookmarkTraverseVisitor visitor = new BookmarkTraverseVisitor();
					project.accept(visitor);
				} else {
					// An inaccessible project leaves the index empty, and the finally block still
					// releases waiters.
					return Status.CANCEL_STATUS;
				}
				return Status.OK_STATUS;
			} catch (Throwable t) {
				log.error("Failed to build BookmarkIndex for project "
						+ caseProject.getName());
				return Status.CANCEL_STATUS;
			}
			finally {
				ready.countDown();
			}
		}
	}

	public BookmarkIndex(CaseProject cp, SearchServiceImpl searchService,
			WorkspaceService workspaceService) {
		this.caseProject = cp;
		this.searchService = searchService;
		this.workspaceService = workspaceService;
	}

	public void rebuildIndex() {
		
		// The latch must exist before the job is built, because the job's ready field copies
		// indexReady at construction.
		indexReady = new CountDownLatch(1);

		Job rebuildIndexJob = new RebuildIndexJob();
		rebuildIndexJob.setSystem(false);
		rebuildIndexJob.setUser(false);
		rebuildIndexJob.schedule();

	}

	/**
	 * Only re-creates the duplicate markers from the current maps; it does not rebuild the index.
	 */
	public void refreshMarker() {
		Job refreshMarkerJob = new MarkDuplicatesJob();
		refreshMarkerJob.setSystem(false);
		refreshMarkerJob.setUser(false);
		refreshMarkerJob.schedule();
	}

	private class MarkDuplicatesJob extends Job {

		public MarkDuplicatesJob() {
			super("Marking duplicate bookmarks");
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			try {
				// Old markers are removed first, so files that are no longer duplicates lose
				// theirs.
				MarkerUtil.clean(caseProject.getProject(),
						"it.jrc.osint.search.duplicateBookmarkMarker");
				try {
					// Waits at most ten seconds for the latest rebuild; after a timeout the loop
					// reads whatever the maps hold at that moment.
					indexReady.await(10, TimeUnit.SECONDS);
				} catch (Throwable t) {
					log.error("Failed to wait for index to rebuild", t);
				}
				boolean entryMarked = false;
				for (SortedSet<BookmarkEntry> entries : urlEntryMap.values()) {
					if (markEntrySet(entries))
						entryMarked = true;
				}
				if(entryMarked) {
					searchService.fireBookmarksChangedEvent();
				}
				return Status.OK_STATUS;
			} catch (Throwable t) {
				log.error("Failed to update marker for duplicate bookmarks", t);
				return Status.CANCEL_STATUS;
			}

		}
	}

	/**
	 * True only for an indexed file that is not first for its URL; unknown ids give false.
	 * Example: with A at 1000 and B at 2000 for one URL, A gives false and B gives true.
	 */
	public boolean isDuplicate(ResourceId fileId) {

		String url = idUrlMap.get(fileId);

		if (url == null)
			return false;

		SortedSet<BookmarkEntry> duplicateEntries = urlEntryMap.get(url);

		if (duplicateEntries.first().getFileId().equals(fileId))
			return false;
		else
			return true;

	}

	/**
	 * Gives the id of the earliest-created file with the same URL, which is the file itself when
	 * it is the original; null when the id is not indexed.
	 */
	public ResourceId getOriginal(ResourceId fileId) {

		String url = idUrlMap.get(fileId);

		if(url == null)
			return null;
		
		SortedSet<BookmarkEntry> duplicateEntries = urlEntryMap.get(url);

		return duplicateEntries.first().getFileId();
	}
	
	/**
	 * Rebuilds the index and waits up to ten seconds, then collects every non-first entry whose
	 * workspace path lies under the folder. Single-entry sets hold only an original and are
	 * skipped, as are ids with no path.
	 */
	public Set<ResourceId> getDuplicates(IFolder parentFolder) {
		
		rebuildIndex();
		try {
			indexReady.await(10, TimeUnit.SECONDS);
		} catch (Throwable t) {
			log.error("Failed to wait for index to rebuild", t);
		}		

		Set<ResourceId> duplicates = new HashSet<ResourceId>();
		for (SortedSet<BookmarkEntry> entrySet : urlEntryMap.values()) {
			if (entrySet.size() > 1) {
				boolean isFirst = true;
				Iterator<BookmarkEntry> iterator = entrySet.iterator();
				while(iterator.hasNext()) {
					BookmarkEntry entry = iterator.next();
					if(isFirst) {
						isFirst = false;
						continue;
					}
					else {
						ResourceId fileId = entry.getFileId();
						IPath filePath = workspaceService.getPath(fileId);
						if(filePath == null)
							continue;
						if(parentFolder.getFullPath().isPrefixOf(filePath)) {
							duplicates.add(entry.getFileId());
						}
					}							
				}	
			}
		}
		return duplicates;
	}

	/**
	 * Already indexed ids are ignored, so repeated add events do not reload the file.
	 */
	public void bookmarkAdded(ResourceId id) {
		if (idUrlMap.containsKey(id))
			return;
		IFile bookmarkFile = workspaceService.getFile(id);
		URLBookmark bm = searchService.loadURLBookmark(bookmarkFile);
		BookmarkEntry entry = new BookmarkEntry(bm.getURL(), bm
				.getCreationTimestamp().getTime(), id);
		addEntry(entry);
	}

	public void bookmarkDeleted(ResourceId id) {
		if (!idUrlMap.containsKey(id))
			return;
		String url = idUrlMap.remove(id);
		if (url != null) {
			SortedSet<BookmarkEntry> duplicates = urlEntryMap.get(url);

			// When this was the last file for the URL, the whole set is dropped and the URL key
			// disappears.
			if (duplicates.size() == 1) {
				urlEntryMap.remove(url);
				return;
			} else {
				// Otherwise only this id's entry is removed; the next-oldest entry becomes first
				// and so becomes the original.
				Iterator<BookmarkEntry> iterator = duplicates.iterator();
				while (iterator.hasNext()) {
					BookmarkEntry entry = iterator.next();
					if (entry.getFileId().equals(id))
						iterator.remove();
				}
			}
		}
	}

	/**
	 * Adds the entry to its URL's set, creating the set on first use, and records the id-to-URL
	 * mapping. The skip-list set's iterators do not fail when entries change during iteration.
	 */
	private SortedSet<BookmarkEntry> addEntry(BookmarkEntry entry) {
		String url = entry.getUrl();
		// if entry already exists add it to the corresponding duplicate entry
		if (urlEntryMap.containsKey(url)) {
			SortedSet<BookmarkEntry> duplicateEntries = urlEntryMap.get(url);
			duplicateEntries.add(entry);
			idUrlMap.put(entry.getFileId(), url);
			return duplicateEntries;
		} else {
			SortedSet<BookmarkEntry> duplicateEntries = new ConcurrentSkipListSet<BookmarkEntry>(
					new BookmarkEntryComparator());
			duplicateEntries.add(entry);
			urlEntryMap.put(url, duplicateEntries);
			idUrlMap.put(entry.getFileId(), url);
			return duplicateEntries;
		}
	}

	/**
	 * Marks every entry but the first and reports whether any marker was set; a single-entry set
	 * marks nothing.
	 */
	private boolean markEntrySet(SortedSet<BookmarkEntry> entries) {

		boolean entryMarked = false;
		
		if (!entries.isEmpty()) {
			boolean isFirst = true;
			Iterator<BookmarkEntry> iterator = entries.iterator();
			while(iterator.hasNext()) {
				BookmarkEntry duplicateEntry = iterator.next();
				if(isFirst)
					isFirst = false;
				else {
					MarkerUtil.mark(duplicateEntry.getFileId(),
							"it.jrc.osint.search.duplicateBookmarkMarker");
					entryMarked = true;
				}
			}
		}
		return entryMarked;
	}
}
