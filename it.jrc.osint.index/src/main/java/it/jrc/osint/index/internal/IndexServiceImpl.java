/*
 * Keeps one on-disk Lucene index under the state location in step with the workspace's case
 * projects. start registers a listener for file move, file delete and text-extraction success
 * events, then schedules a no-op job whose end posts "osint/index/startUpdateIndex" and
 * RebuildIndexJob, which calls createIndex and fills the index before
 * "osint/index/finishUpdateIndex" is posted. Events are ignored until createIndex has set the
 * writer. Updates read the stored document, copy its fields with reindexable, add the content back
 * and replace the document by primary key. Every add, delete and update commits at once, and
 * searches run as a job whose results travel in the posted event.
 */
package it.jrc.osint.index.internal;

import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.ResourceId;
import it.jrc.osint.extract.text.TextExtractionServiceEvent;
import it.jrc.osint.index.IndexPlugin;
import it.jrc.osint.index.IndexService;
import it.jrc.osint.index.IndexServiceEvent;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.SystemUtil;
import it.jrc.osint.util.event.EventBroker;
import it.jrc.osint.util.event.SystemEvent;
import it.jrc.osint.util.event.TopicEventListener;
import it.jrc.osint.util.event.TopicEventListenerAdapter;
import it.jrc.osint.workspace.CaseProject;
import it.jrc.osint.workspace.WorkspaceService;
import it.jrc.osint.workspace.WorkspaceServiceEvent;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.MultiFields;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.NIOFSDirectory;
import org.apache.lucene.store.SimpleFSDirectory;
import org.apache.lucene.util.Bits;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

/**
 * Keeps one Lucene index for all case projects. Each document is keyed by "primary_key_id", which
 * is the resource id with dashes removed and lowercased (for example "AB-12-cd" becomes "ab12cd").
 * Every lookup, update and delete below must build the key the same way.
 */
public class IndexServiceImpl implements IndexService {

	private static final Logger log = LogManager.getLogger(IndexServiceImpl.class.getName());

	/** the global Lucene index writer for the cases. */
	private IndexWriter globalIndex;

	/**
	 * Supplies the case project, meta item, file and resource behind every field written to the
	 * index.
	 */
	private WorkspaceService ws;

	/**
	 * Used only in start to register the topic listener.
	 */
	private EventBroker eventBroker;

	/**
	 * One listener instance per service, created with the object and registered in start.
	 */
	private TopicEventListener topicEventListener = new TopicEventListenerImpl();

	/**
	 * Maps each topic registered in start to an index operation on the resource ids the event
	 * carries.
	 */
	private class TopicEventListenerImpl extends TopicEventListenerAdapter {

		/**
		 * Handles only workspace and text-extraction events. For extractionSuccess,
		 * already-indexed files get their content replaced one at a time. New files are collected
		 * and added in one batch with one commit, and the batch is skipped when empty.
		 */
		public void handleEvent(SystemEvent event) {
			WorkspaceServiceEvent wsEvent;
			TextExtractionServiceEvent tesEvent;
			// The casts below only run on these two event types.
			if (!(event instanceof WorkspaceServiceEvent) && !(event instanceof TextExtractionServiceEvent))
				return;
			// Events that arrive before RebuildIndexJob has run createIndex, or after it failed,
			// are dropped, not queued.
			if (globalIndex == null)
				return;
			if ("osint/workspace/resourceMoved".equals(event.getTopic())) {
				wsEvent = (WorkspaceServiceEvent) event;
				// The event's project id is the destination project, and each moved file is
				// re-keyed through the set overload of changeProjectId.
				changeProjectId(wsEvent.getResourceIds(), wsEvent.getProjectId());
			}
			if ("osint/workspace/resourceDeleted".equals(event.getTopic())) {
				wsEvent = (WorkspaceServiceEvent) event;
				deleteFilesFromGlobalIndex(wsEvent.getResourceIds());
			}
			if ("osint/textExtraction/extractionSuccess".equals(event.getTopic())) {
				tesEvent = (TextExtractionServiceEvent) event;
				Set<ResourceId> setrid = tesEvent.getResourceIds();
				Set<ResourceId> setnewdocs = new HashSet<ResourceId>();
				for (ResourceId filerid : setrid) {
					// The meta item is fetched for every file, but its text is only used here for
					// files that are already indexed.
					CaseProject cp = ws.getCaseProjectByDocumentId(filerid);
					DocumentMetaItem dmi = cp.getMetaItem(filerid);
					// Each check commits the writer and opens its own reader, once per file in the
					// event.
					if (checkFileInGlobalIndex(filerid)) {
						changeContent(filerid, dmi.getText());
					} else {
						setnewdocs.add(filerid);
					}
				}
				if (setnewdocs.size() > 0) {
					addFilesInGlobalIndex(setnewdocs);
				}
				return;
			}
		}
	}

	/**
	 * One listener per scheduled job, holding the event that is posted when that job ends.
	 */
	private class JobChangeListener extends JobChangeAdapter {
		private IndexServiceEventImpl serviceEvent;

		public JobChangeListener(IndexServiceEventImpl serviceEvent) {
			super();
			this.serviceEvent = serviceEvent;
		}

		public void done(IJobChangeEvent event) {
			super.done(event);
			// The exact class is compared, so subclasses of these jobs are not matched. The event
			// is posted for every finished job, whatever its status, including cancelled ones.
			if (event.getJob().getClass().equals(SearchIndexJob.class)) {
				SearchIndexJob job = (SearchIndexJob) event.getJob();
				// Search results are attached to the event before it is posted, so subscribers
				// receive them with the event.
				serviceEvent.setSearchResults(job.getSearchResults());
				log.info("Found " + job.getSearchResults().size() + " documents");
			}
			if (event.getJob().getClass().equals(DisableSearchJob.class)) {
				log.info("Starting the local index updating...");
			}
			if (event.getJob().getClass().equals(RebuildIndexJob.class)) {
				log.info("Local index updated. " + getNumDocsGlobalIndex() + " documents stored");
			}
			fireIndexServiceEvent(serviceEvent);
		}
	}

	/**
	 * Does no work. Only its completion matters, because its listener posts
	 * "osint/index/startUpdateIndex".
	 */
	private class DisableSearchJob extends Job {

		public DisableSearchJob(String name) {
			super(name);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// Cancellation is checked once, before the immediate successful return.
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}
			monitor.done();
			return Status.OK_STATUS;
		}

	}

	/* the directory holding the global index */
	private IPath stateLocation;

	/**
	 * Only stores its arguments; no index is opened until start runs the rebuild.
	 */
	public IndexServiceImpl(EventBroker eventBroker, WorkspaceService ws, IPath stateLocation) {
		this.eventBroker = eventBroker;
		this.ws = ws;
		this.stateLocation = stateLocation;
	}

	public void start() {
		// The listener is registered before the rebuild starts. The index writer only exists after
		// RebuildIndexJob has called createIndex.
		eventBroker.register(new String[] { "osint/workspace/resourceDeleted",
		        "osint/workspace/resourceMoved",
		        "osint/textExtraction/extractionSuccess" }, topicEventListener);
		performRebuildIndex();
	}

	@Override
	public IndexWriter getGlobalIndex() {
		return this.globalIndex;
	}

	/**
	 * Only replaces the reference held by the service.
	 */
	public void setGlobalIndex(IndexWriter indexWriter) {
		this.globalIndex = indexWriter;
	}

	@Override
	public void performRebuildIndex() {
		// Each event object is created up front and handed to the listener of the job that will
		// post it.
		IndexServiceEventImpl initUpdatingIndexEvent = new IndexServiceEventImpl("osint/index/startUpdateIndex");
		DisableSearchJob disablesearchjob = new DisableSearchJob("Disabling the local search");
		disablesearchjob.addJobChangeListener(new JobChangeListener(initUpdatingIndexEvent));
		disablesearchjob.setUser(false);
		// SHORT outranks the default LONG priority of RebuildIndexJob, so the start event is
		// normally posted first; nothing else orders the two jobs.
		disablesearchjob.setPriority(Job.SHORT);
		disablesearchjob.schedule();
		IndexServiceEventImpl finishUpdatingIndexEvent = new IndexServiceEventImpl(
		        "osint/index/finishUpdateIndex");
		RebuildIndexJob rebuildindexjob = new RebuildIndexJob("Updating local index");
		rebuildindexjob.addJobChangeListener(new JobChangeListener(finishUpdatingIndexEvent));
		rebuildindexjob.setUser(false);
		rebuildindexjob.schedule();
	}

	@Override
	public void createIndex() {
		try {
			final Directory dir;
			// On 64-bit Windows FSDirectory.open picks the implementation; Linux and Mac use
			// NIOFSDirectory and other systems SimpleFSDirectory, all on the same state location.
			if (SystemUtil.isX86_64() && SystemUtil.isWin())
				dir = FSDirectory.open(stateLocation.toFile());
			else if (SystemUtil.isLinux() || SystemUtil.isMac())
				dir = new NIOFSDirectory(stateLocation.toFile());
			else
				dir = new SimpleFSDirectory(stateLocation.toFile());
			// StandardAnalyzer only tokenizes the TextField content; StringField values such as
			// the primary key are indexed as one exact term, so they must be normalized by hand
			// before lookups.
			Analyzer analyzer = new StandardAnalyzer(IndexPlugin.lucene_version);
			IndexWriterConfig iwc = new IndexWriterConfig(IndexPlugin.lucene_version, analyzer);
			// Flushes buffered deletes after every single delete term.
			iwc.setMaxBufferedDeleteTerms(1);
			// APPEND keeps documents from earlier sessions, so RebuildIndexJob only has to add the
			// files that are missing.
			if (DirectoryReader.indexExists(dir)) {
				iwc.setOpenMode(IndexWriterConfig.OpenMode.APPEND);
				log.debug("Global index already exists");
			} else {
				iwc.setOpenMode(IndexWriterConfig.OpenMode.CREATE);
				log.debug("New global index generated in " + stateLocation.toOSString());
			}
			// If any step throws, globalIndex keeps its old value, which is null on first start,
			// so the event listener keeps ignoring events.
			setGlobalIndex(new IndexWriter(dir, iwc));
		} catch (Exception e) {
			log.error("Failed to create new index.", e);
		}
	}

	@Override
	public boolean addFilesInGlobalIndex(Set<ResourceId> setdocs) {
		// Every document is built before anything is written, so an exception while reading
		// workspace data leaves the index unchanged and escapes this method.
		ArrayList<Document> setlucenedocs = new ArrayList<Document>();
		for (ResourceId filerid : setdocs) {
			CaseProject cp = ws.getCaseProjectByDocumentId(filerid);
			DocumentMetaItem dmi = cp.getMetaItem(filerid);
			Document doc = new Document();
			String newid = filerid.toString().replaceAll("-", "").toLowerCase();
			StringField primarykey = new StringField("primary_key_id", newid, Field.Store.YES);
			doc.add(primarykey);
			// The original id form is stored so cleanGlobalIndex, showGlobalIndexStatus and
			// showSearchResults can rebuild a ResourceId from it.
			StringField rid = new StringField("resource_id", filerid.toString(), Field.Store.YES);
			doc.add(rid);
			StringField idproject = new StringField("project_id", cp.getId().toString(), Field.Store.YES);
			doc.add(idproject);
			// Title, type and path are StringFields, each indexed as one untokenized term that
			// only an exact query matches.
			StringField titlefield = new StringField("title", getTitle(filerid), Field.Store.YES);
			doc.add(titlefield);
			StringField typefield = new StringField("type", getType(filerid), Field.Store.YES);
			doc.add(typefield);
			StringField filepath = new StringField("path", getPath(filerid), Field.Store.YES);
			doc.add(filepath);
			// Content is indexed but not stored, so it cannot be read back and must be supplied
			// again whenever a document is replaced.
			TextField contents = new TextField("content", dmi.getText(), Field.Store.NO);
			doc.add(contents);
			setlucenedocs.add(doc);
		}
		try {
			// addDocuments does not check for an existing key; callers test checkFileInGlobalIndex
			// first, otherwise the same file would be stored twice.
			globalIndex.addDocuments(setlucenedocs);
			globalIndex.commit();
			log.info("Added " + setlucenedocs.size() + " new documents to the global index");
			return true;
		} catch (Exception e) {
			log.error("addFilesInGlobalIndex: " + e.toString());
			return false;
		}
	}

	@Override
	public boolean checkFileInGlobalIndex(Object id) {
		IndexReader reader = null;
		Directory dir = null;
		String newid = null;
		if (id instanceof ResourceId) {
			newid = id.toString();
		} else {
			if (id instanceof String) {
				newid = (String) id;
			}
		}
		try {
			// A separate Directory on the same path is opened only to test whether an index exists
			// there.
			dir = FSDirectory.open(stateLocation.toFile());
			// Checks the directory, not the writer, so this returns false until something has been
			// committed, even if the writer has buffered documents.
			if (!DirectoryReader.indexExists(dir)) {
				return false;
			}
			globalIndex.commit();
			// The second argument applies deletes, so documents removed but not yet merged are not
			// counted as hits.
			reader = DirectoryReader.open(globalIndex, true);
			IndexSearcher searcher = new IndexSearcher(reader);
			String pk = newid.replaceAll("-", "").toLowerCase();
			Term target = new Term("primary_key_id", pk);
			Query query = new TermQuery(target);
			TopDocs topDocs = searcher.search(query, 10);
			reader.close();
			// totalHits counts every match, not just the 10 fetched.
			if (topDocs.totalHits < 1) {
				return false;
			}
			return true;
		} catch (IOException e) {
			log.error("checkFileInGlobalIndex: " + e.toString());
			// On an IOException the file is reported as absent, so it is added to the index.
			return false;
		} finally {
			closeQuietly(reader);
			closeQuietly(dir);
		}
	}

	@Override
	public boolean deleteFilesFromGlobalIndex(Set<ResourceId> setdocs) {
		for (ResourceId filerid : setdocs) {
			String pkvalue = filerid.toString().replaceAll("-", "").toLowerCase();
			Term target = new Term("primary_key_id", pkvalue);
			try {
				globalIndex.deleteDocuments(target);
				globalIndex.commit();
				log.debug("File '" + filerid.toString() + "' deleted from the global index");
			} catch (CorruptIndexException cie) {
				log.error("deleteFileInGlobalIndex: the index is corrupt: " + cie.toString());
				return false;
			} catch (IOException e) {
				log.error("deleteFileInGlobalIndex: error deleting the file from the global index: " + e.toString());
				return false;
			}
		}
		log.info(String.valueOf(getNumDocsGlobalIndex()) + " docs stored in the global index");
		return true;
	}

	@Override
	public boolean deleteProjectFromGlobalIndex(ResourceId idproject) {
		// Matches the stored project_id string exactly.
		Term target = new Term("project_id", idproject.toString());
		try {
			globalIndex.deleteDocuments(target);
			globalIndex.commit();
			log.info("Documents from Project '" + idproject.toString() + "' deleted from the global index");
			log.info(String.valueOf(getNumDocsGlobalIndex()) + " docs stored in the global index");
			return true;
		} catch (IOException e) {
			log.error("deleteProjectFromGlobalIndex: error deleting the project from the global index: " + e.toString());
			return false;
		}
	}

	@Override
	public void cleanGlobalIndex() {
		IndexReader reader = null;
		log.debug("Cleaning the global index...");
		try {
			reader = DirectoryReader.open(globalIndex, true);
			Set<ResourceId> tempSet = new HashSet<ResourceId>();
			Bits liveDocs = MultiFields.getLiveDocs(reader);
			// maxDoc includes deleted slots; liveDocs is null when the index has no deletions, in
			// which case every slot is read.
			for (int i = 0; i < reader.maxDoc(); i++) {
				if (liveDocs != null && !liveDocs.get(i))
					continue;
				Document doc = reader.document(i);
				String fileid = doc.getField("resource_id").stringValue();
				ResourceId filerid = new ResourceId(fileid);
				IFile aFile = ws.getFile(filerid);
				// Ids are collected first and deleted after the scan, so the reader is not changed
				// while it is read.
				if (aFile == null || !aFile.isAccessible() || !ws.containsDocument(filerid)) {
					tempSet.add(filerid);
				}
			}
			// Deletes and commits once per stale id; the commit below then has nothing left to
			// flush from here.
			deleteFilesFromGlobalIndex(tempSet);
			log.debug("done! ...");
			globalIndex.commit();
		} catch (IOException e) {
			log.error("cleanGlobalIndex: " + e.toString());
		} finally {
			closeQuietly(reader);
		}
	}

	@Override
	public boolean changeProjectId(ResourceId fileid, ResourceId newprojectid) {
		IndexReader reader = null;
		try {
			globalIndex.commit();
			reader = DirectoryReader.open(globalIndex, true);
			IndexSearcher searcher = new IndexSearcher(reader);
			String pkvalue = fileid.toString().replaceAll("-", "").toLowerCase();
			Term target = new Term("primary_key_id", pkvalue);
			Query query1 = new TermQuery(target);
			TopDocs td = searcher.search(query1, 1);
			if (td.totalHits == 1) {
				int docId = td.scoreDocs[0].doc;
				Document olddoc = searcher.doc(docId);
				reader.close();
				// reindexable drops the unstored content, so the text is fetched again from the
				// workspace meta item before the new project id is added.
				Document newdoc = reindexable(olddoc);
				newdoc.removeField("project_id");
				newdoc.add(new TextField("content", ws.getCaseProjectByDocumentId(fileid).getMetaItem(fileid).getText(), Field.Store.NO));
				newdoc.add(new StringField("project_id", newprojectid.toString(), Field.Store.YES));
				// updateDocument deletes every document with this key and adds the new one as one
				// operation.
				globalIndex.updateDocument(target, newdoc);
				globalIndex.commit();
				log.info("Changed the ProjectID of the document '" + getTitle(fileid) + "'");
				return true;
			}

			reader.close();
			log.error("changeProjectId: Document '" + getTitle(fileid) + "' not found in the global index!");
			return false;
		} catch (IOException e) {

			log.error("changeProjectId: " + e.getMessage());
			return false;
		}
	}

	@Override
	public void changeProjectId(Set<ResourceId> fileids, ResourceId newprojectid) {

		for (ResourceId fileid : fileids) {
			// Files not in the index are skipped without logging. Each check commits and opens its
			// own reader.
			if (checkFileInGlobalIndex(fileid)) {
				changeProjectId(fileid, newprojectid);
			}
		}
	}

	@Override
	public boolean changeContent(ResourceId fileid, String newcontent) {

		IndexReader reader = null;
		try {
			globalIndex.commit();
			reader = DirectoryReader.open(globalIndex, true);
			IndexSearcher searcher = new IndexSearcher(reader);
			String pkvalue = fileid.toString().replaceAll("-", "").toLowerCase();
			Term target = new Term("primary_key_id", pkvalue);
			Query query1 = new TermQuery(target);
			TopDocs td = searcher.search(query1, 1);
			if (td.totalHits == 1) {

				int docId = td.scoreDocs[0].doc;
				Document olddoc = searcher.doc(docId);
				reader.close();
				// The copy keeps every stored string field, including the unchanged primary key
				// used below as the update term.
				Document newdoc = reindexable(olddoc);
				newdoc.removeField("content");
				TextField newcontentfield = new TextField("content", newcontent, Field.Store.NO);
				newdoc.add(newcontentfield);
				globalIndex.updateDocument(target, newdoc);
				globalIndex.commit();
				log.info("Updated the document '" + getTitle(fileid) + "' in the global index");
				return true;
			}

			reader.close();
			log.error("changeContent: Document '" + getTitle(fileid) + "' not found in the global index!");
			return false;
		} catch (IOException e) {

			log.error("changeContent: " + e.getMessage());
			return false;
		}
	}

	/**
	 * A copy of a document read from the index whose stored string fields are indexed again: Lucene
	 * gives them back stored-only, and the content, which is not stored, is not among them.
	 */
	private static Document reindexable(Document stored) {
		Document doc = new Document();
		for (IndexableField field : stored.getFields()) {
			doc.add(new StringField(field.name(), field.stringValue(), Field.Store.YES));
		}
		return doc;
	}

	/**
	 * Logs and swallows IOExceptions so a finally block can go on to close the next resource.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			log.error("close: " + e.toString());
		}
	}

	@Override
	public int getNumDocsGlobalIndex() {
		// Counts live documents in the writer, so deleted ones are excluded.
		return globalIndex.numDocs();
	}

	@Override
	public void performSearch(String queryString, int numberToRetrieve) {
		SearchIndexJob searchjob = new SearchIndexJob("Searching local index");
		searchjob.setNumberDocsToRetrieve(numberToRetrieve);
		searchjob.setQueryString(queryString);
		IndexServiceEventImpl indexServiceEvent = new IndexServiceEventImpl("osint/index");
		searchjob.addJobChangeListener(new JobChangeListener(indexServiceEvent));
		// setUser(true) marks the search as user-initiated, unlike the background rebuild jobs.
		searchjob.setUser(true);
		searchjob.schedule();
	}

	@Override
	public void showSearchResults(TopDocs results, IndexSearcher searcher) {
		// An IOException on one hit is logged and the loop moves on to the next.
		for (int i = 0; i < results.scoreDocs.length; i++) {
			ScoreDoc[] hits = results.scoreDocs;
			Document doc;
			try {
				doc = searcher.doc(hits[i].doc);
				String fileid = doc.get("resource_id");
				log.debug(" - File title: " + getTitle(new ResourceId(fileid)));
			} catch (IOException e) {
				log.error("Failed to showSearchResults", e);
			}
		}
	}

	@Override
	public String getTitle(ResourceId fileid) {
		CaseProject cp = ws.getCaseProjectByDocumentId(fileid);
		DocumentMetaItem dmi = cp.getMetaItem(fileid);
		String title = dmi.getTitle();
		// Falls back to the workspace resource name when the meta title is null or empty.
		if (title == null || title.length() == 0) {
			return ws.getResource(fileid).getName();
		}
		return dmi.getTitle();
	}

	@Override
	public String getType(ResourceId fileid) {
		// Takes the last three characters of the path, for example "C:\docs\report.pdf" gives
		// "pdf".
		return getPath(fileid).substring(getPath(fileid).length() - 3);
	}

	@Override
	public String getPath(ResourceId fileid) {
		CaseProject cp = ws.getCaseProjectByDocumentId(fileid);
		IFile file = cp.getFile(fileid);
		return file.getLocation().toOSString();
	}

	@Override
	public String getProjectTitle(ResourceId projectid) {
		// Used by showGlobalIndexStatus to print a readable project name next to each listed
		// document.
		CaseProject cp = ws.getCaseProjectByProjectId(projectid);
		return cp.getName();
	}

	@Override
	public void showGlobalIndexStatus() {
		IndexReader reader = null;
		Directory dir = null;
		log.debug("\n -------- GLOBAL INDEX STATUS -------\n");
		try {
			globalIndex.commit();
			dir = FSDirectory.open(stateLocation.toFile());
			// Reads from the directory after the commit, so only committed documents are listed.
			reader = DirectoryReader.open(dir);
			Bits liveDocs = MultiFields.getLiveDocs(reader);
			for (int i = 0; i < reader.maxDoc(); i++) {
				if (liveDocs != null && !liveDocs.get(i))
					continue;
				Document doc = reader.document(i);
				String fileid = doc.getField("resource_id").stringValue();
				// The title is looked up in the workspace rather than read from the stored title
				// field.
				String title = getTitle(new ResourceId(fileid));
				String projectid = doc.getField("project_id").stringValue();
				String project = getProjectTitle(new ResourceId(projectid));
				String path = doc.getField("path").stringValue();
				// The number is the document's slot plus one, so deleted slots leave gaps: if slot
				// 1 is deleted the list shows 1, then 3.
				int count = i + 1;
				log.debug(" - " + count + " - " + title + " (" + project + ") - " + fileid + " - --> '" + path + "'");
			}
			log.debug("\n -------- --------------- ---------\n");
		} catch (IOException e) {
			log.error("showGlobalIndexStatus: " + e.toString());
		} finally {
			closeQuietly(reader);
			closeQuietly(dir);
		}
	}

	private void fireIndexServiceEvent(IndexServiceEvent event) {
		// Posts through the plugin's broker, not through the broker passed to the constructor.
		IndexPlugin.getEventBroker().postEvent(event);
	}
}
