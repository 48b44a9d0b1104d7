/*
 * Downloads lists of URL bookmarks as background Eclipse jobs and imports the fetched files into a
 * case project. grab groups bookmarks by domain: each domain with more than five URLs gets its own
 * single-threaded job with a 3000 ms minimum delay, and all other URLs share one parallel job.
 * Every job from one call carries the same correlation id. When a job ends, JobChangeListener
 * splits its results by fetch status and posts a grabbingFinished event; TopicEventListenerImpl,
 * registered in start, receives it and imports the downloaded files under the operation name.
 * start also initialises the temp directory that createTempFile uses, and stop unregisters the
 * listener and cleans that directory.
 */
package it.jrc.osint.grabber.internal;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import it.jrc.emmutils.HTTPStream;
import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.console.OSINTConsolePlugin;
import it.jrc.osint.grabber.GrabberPlugin;
import it.jrc.osint.grabber.GrabberService;
import it.jrc.osint.grabber.GrabberServiceEvent;
import it.jrc.osint.grabber.GrabberServicePreferences;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.metadata.GrabberMetaData;
import it.jrc.osint.metadata.SearchMetaData;
import it.jrc.osint.operations.FetchStatus;
import it.jrc.osint.operations.OperationStatus;
import it.jrc.osint.search.URLBookmark;
import it.jrc.osint.util.URLUtil;
import it.jrc.osint.util.concurrent.CollectionProducer;
import it.jrc.osint.util.concurrent.Consumer;
import it.jrc.osint.util.concurrent.DefaultProcessingContext;
import it.jrc.osint.util.concurrent.ListConsumer;
import it.jrc.osint.util.concurrent.ParallelProcessor;
import it.jrc.osint.util.concurrent.ProcessingException;
import it.jrc.osint.util.concurrent.Producer;
import it.jrc.osint.util.event.EventBroker;
import it.jrc.osint.util.event.SystemEvent;
import it.jrc.osint.util.event.SystemEventImpl;
import it.jrc.osint.util.event.TopicEventListener;
import it.jrc.osint.util.event.TopicEventListenerAdapter;
import it.jrc.osint.util.io.FileUtil;
import it.jrc.osint.util.io.TmpDirSupport;
import it.jrc.osint.util.net.ProxyData;
import it.jrc.osint.util.net.ProxyServiceClient;
import it.jrc.osint.workspace.CaseProject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.Future;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

/**
 * Implements the Grabber Service.
 * 
 */
public class GrabberServiceImpl implements GrabberService {

	private static final Logger log = LogManager
			.getLogger(GrabberServiceImpl.class.getName());

	/**
	 * Feeds the input items to a ParallelProcessor through a CollectionProducer and collects the
	 * processed items in a ListConsumer, which JobChangeListener reads through getResultItems
	 * after run returns.
	 */
	private class GrabberJob extends Job {

		private GrabberParameters params;

		private Producer<DocumentMetaItem> producer;

		private ListConsumer<DocumentMetaItem> consumer;

		private String operationName;

		private CaseProject targetProject;

		private String correlationId;

		public GrabberJob(String jobName, List<DocumentMetaItem> inputItems,
				String operationName,
				CaseProject targetProject, GrabberParameters params,
				String correlationId) {
			super(jobName);
			this.producer = new CollectionProducer<DocumentMetaItem>(inputItems);
			this.operationName = operationName;
			this.targetProject = targetProject;
			this.params = params;
			// Defaults replace a null argument, because run reads and changes the thread pool size
			// on this object.
			if (this.params == null) {
				this.params = new GrabberParameters();
			}
			this.correlationId = correlationId;
			this.consumer = new ListConsumer<DocumentMetaItem>();
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {

			log.debug("Grabber started");
			try {

				ParallelProcessor<DocumentMetaItem> grabberProcessor = new ParallelProcessor<DocumentMetaItem>(
						producer,
						consumer,
						new GrabItemTask(
								OSINTConsolePlugin.getConsole(),
								GrabberServiceImpl.this));
				int expectedItemCount = producer.expectedItemCount();
				// Caps the pool at the item count so no idle threads are started; with 3 items and
				// a pool of 8 the pool becomes 3. A count of zero leaves the pool size unchanged.
				if (expectedItemCount > 0
						&& expectedItemCount < params.getThreadPoolSize()) {
					params.setThreadPoolSize(expectedItemCount);
				}
				grabberProcessor.setParameters(params);
				grabberProcessor
						.setContext(new GrabberProcessingContext(params));
				grabberProcessor
						.setName("http-grabber");
				grabberProcessor.setItemsDescriptor("URLs");
				grabberProcessor.setTaskDescriptor("Downloading");
				Future<Consumer<DocumentMetaItem>> processorFuture = grabberProcessor
						.start(monitor);

				// Blocks the job thread until every item is processed, so the result list is
				// complete when done() runs; failures raised here reach the catch below.
				processorFuture.get();

			} catch (Exception e) {
				log.error("Grabber failed", e);
				// Any failure ends the job with CANCEL_STATUS, which the listener turns into a
				// cancel event carrying no item lists.
				return Status.CANCEL_STATUS;
			}

			return Status.OK_STATUS;
		}

		List<DocumentMetaItem> getResultItems() {
			return consumer.getConsumedItems();
		}

		String getResultName() {
			return this.operationName;
		}

		CaseProject getTargetProject() {
			return targetProject;
		}

		String getCorrelationId() {
			return correlationId;
		}
	}

	/**
	 * Hands the job's size limits, HTTP timeout and minimum random delay to the processing tasks;
	 * init needs no setup because all values come from the parameters.
	 */
	class GrabberProcessingContext extends DefaultProcessingContext {

		private GrabberParameters params;

		public GrabberProcessingContext(GrabberParameters params) {
			this.params = params;
		}

		@Override
		public int getMaxTextSize() {
			return params.getMaxTextSize();
		}

		@Override
		public int getMinTextSize() {
			return params.getMinTextSize();
		}

		@Override
		public long getHttpTimeoutMillis() {
			return params.getHttpTimeOutMillis();
		}

		@Override
		public void init() throws ProcessingException {

		}

		@Override
		public int getMiniumRandomDelayMs() {
			return params.getMinimumRandomDelayMs();
		}

	}

	private class JobChangeListener extends JobChangeAdapter {

		public JobChangeListener() {

		}

		/**
		 * Runs when a GrabberJob finishes, whatever its result, and reports the outcome on the
		 * grabbingFinished topic.
		 */
		@Override
		public void done(IJobChangeEvent event) {

			if (event == null) {
				return;
			}
			// The cast holds because this listener is only attached to GrabberJob instances, in
			// grabParallel and grabSerial.
			GrabberJob job = (GrabberJob) event.getJob();
			GrabberServiceEventImpl grabberEvent = new GrabberServiceEventImpl(
					"osint/grabber/grabbingFinished", job.getCorrelationId());
			grabberEvent.setTargetProject(job.getTargetProject());
			// Compares by identity with the constant that run returns on success; any other
			// result, including one set when the job is cancelled, takes the cancel branch.
			if (event.getResult() == Status.OK_STATUS) {
				grabberEvent.setStatus(OperationStatus.OK_STATUS);
				grabberEvent.setOperationName(job.getResultName());
				List<DocumentMetaItem> downloadedItems = new ArrayList<DocumentMetaItem>();
				List<DocumentMetaItem> failedItems = new ArrayList<DocumentMetaItem>();

				// Items whose fetch status is not SUCCESS are reported as failed, so each
				// processed item lands in exactly one list.
				for (DocumentMetaItem item : job.getResultItems()) {
					GrabberMetaData gmd = new GrabberMetaData(item);
					if (gmd.getFetchStatus() == FetchStatus.SUCCESS) {
						downloadedItems.add(item);
					} else {
						failedItems.add(item);
					}
				}
				grabberEvent.setDownloadedItems(downloadedItems);
				grabberEvent.setFailedItems(failedItems);
			} else {
				grabberEvent.setStatus(OperationStatus.CANCEL_STATUS);
			}
			GrabberPlugin.getEventBroker().postEvent(grabberEvent);
		}
	}

	/**
	 * A domain is downloaded serially only when it has more than this many URLs: 6 URLs from one
	 * domain go serial, 5 go to the shared parallel job.
	 */
	private static final int SERIAL_DOWNLOAD_THRESHOLD = 5;

	private TopicEventListener topicEventListener = new TopicEventListenerImpl();

	private EventBroker eventBroker;

	private ProxyServiceClient proxyServiceClient;

	private TmpDirSupport tmpDirSupport = new TmpDirSupport();

	public GrabberServiceImpl(EventBroker eventBroker,
			ProxyServiceClient proxyServiceClient) {
		this.eventBroker = eventBroker;
		this.proxyServiceClient = proxyServiceClient;
	}

	/**
	 * Builds a fresh object on each call, so grabSerial can change its copy without affecting
	 * other jobs.
	 */
	private GrabberParameters getParameters() {
		int maxParallelTasks = getGrabberServicePreferences()
				.getMaxParallelThreads();
		int randomDelay = getGrabberServicePreferences()
				.getMinimumRandomDelayMs();
		int httpTimeout = getGrabberServicePreferences().getHttpTimeoutMs();
		GrabberParameters params = new GrabberParameters();
		params.setThreadPoolSize(maxParallelTasks);
		params.setMinimumRandomDelayMs(randomDelay);
		params.setHttpTimeOutMillis(httpTimeout);
		return params;
	}

	public void start() {
		tmpDirSupport.init(GrabberPlugin.getPlugin().getStateLocation()
				.toFile());
		eventBroker.register(new String[] { "osint/grabber/grabbingFinished" },
				topicEventListener);
	}

	public void stop() {
		eventBroker.unregister(topicEventListener);
		tmpDirSupport.cleanup();
	}

	/**
	 * The suffix is added only when the prefix does not already end with it: prefix "page.html"
	 * with suffix ".html" stays "page.html". FileUtil then picks the next available name inside
	 * the temp directory.
	 */
	public File createTempFile(String prefix, String suffix) throws IOException {

		String proposedFileName = null;
		if (prefix.endsWith(suffix)) {
			proposedFileName = prefix;
		} else {
			proposedFileName = prefix + suffix;
		}
		String fileName = FileUtil.getNextAvailableName(
				tmpDirSupport.getTmpDir(), proposedFileName);
		return new File(tmpDirSupport.getTmpDir(), fileName);
	}

	@Override
	public void grab(List<URLBookmark> bookmarks, String operationName,
			CaseProject targetProject) {

		// The proxy is refreshed before the empty-input check, so even a call with no bookmarks
		// updates it.
		updateHttpStreamProxy();
		if (bookmarks == null || bookmarks.isEmpty()) {
			return;
		}
		
		// group the bookmarks by domain
		ListMultimap<String, URLBookmark> bookmarksPerDomain = ArrayListMultimap
				.create();
		// Bookmarks whose domain cannot be resolved (null key) are skipped and never downloaded or
		// reported.
		for (URLBookmark bm : bookmarks) {
			String domainKey = URLUtil.getDomainName(bm.getURL());
			if (domainKey != null) {
				bookmarksPerDomain.put(domainKey, bm);
			}
		}
		// One id for every job started by this call, so listeners can relate the separate
		// grabbingFinished events to the same request.
		String correlationId = SystemEventImpl.createCorrelationId();
		List<URLBookmark> parallelDownloadBookmarks = new ArrayList<URLBookmark>();
		for (String domainKey : bookmarksPerDomain.keySet()) {
			List<URLBookmark> urlbookmarks = bookmarksPerDomain.get(domainKey);
			// Each large domain is scheduled immediately as its own serial job, while the small
			// domains are pooled and scheduled together after the loop.
			if (urlbookmarks.size() > SERIAL_DOWNLOAD_THRESHOLD) {
				grabSerial(urlbookmarks, operationName, targetProject,
						correlationId);
			} else {
				parallelDownloadBookmarks.addAll(urlbookmarks);
			}

		}
		// No parallel job is scheduled when every domain went to a serial job.
		if (!parallelDownloadBookmarks.isEmpty()) {
			grabParallel(parallelDownloadBookmarks, operationName,
					targetProject, correlationId);
		}
	}

	private void grabParallel(List<URLBookmark> bookmarks,
			String operationName, CaseProject targetProject,
			String correlationId) {

		List<DocumentMetaItem> inputItemList = createInputItemList(bookmarks);

		GrabberJob job = new GrabberJob("HTTP Grabber", inputItemList,
				operationName, targetProject, getParameters(), correlationId);

		// The listener is added before scheduling so the job cannot finish before done() is wired
		// up.
		job.addJobChangeListener(new JobChangeListener());
		job.schedule();

	}

	/**
	 * Downloads the bookmarks with a single thread and a delay between
	 * requests; used for domains with many URLs.
	 * 
	 * @param bookmarks
	 * @param operationName
	 * @param targetProject
	 * @param correlationId
	 */
	private void grabSerial(List<URLBookmark> bookmarks, String operationName,
			CaseProject targetProject, String correlationId) {

		List<DocumentMetaItem> inputItemList = createInputItemList(bookmarks);

		GrabberParameters parameters = getParameters();
		// Overrides the preferences: one thread and at least 3000 ms between requests to the same
		// domain.
		parameters.setThreadPoolSize(1);
		parameters.setMinimumRandomDelayMs(3000);

		GrabberJob job = new GrabberJob("HTTP Grabber", inputItemList,
				operationName,
				targetProject, parameters, correlationId);

		job.addJobChangeListener(new JobChangeListener());
		job.schedule();
	}

	/**
	 * Turns each bookmark into a DocumentMetaItem whose link is the bookmark URL and whose search
	 * metadata keeps the engine and query the bookmark came from.
	 */
	private List<DocumentMetaItem> createInputItemList(
			List<URLBookmark> bookmarks) {
		List<DocumentMetaItem> itemList = new ArrayList<DocumentMetaItem>();
		for (URLBookmark bm : bookmarks) {
			DocumentMetaItem item = new DocumentMetaItem();
			SearchMetaData smd = new SearchMetaData(item);
			smd.setSearchEngine(bm.getSearchEngine());
			smd.setSearchQuery(bm.getSearchQuery());
			item.setLink(bm.getURL());
			itemList.add(item);
		}
		return itemList;
	}

	/**
	 * Synchronous single download with a 5000 ms timeout; returns false on a non-200 status, an
	 * HTML response or any error, and the stream is always closed in finally.
	 */
	@Override
	public boolean grabImage(String url, File targetFile) {

		updateHttpStreamProxy();
		HTTPStream httpStream = new HTTPStream(url, 5000L);
		try {
			if (httpStream.getStatus() != 200) {
				return false;
			}
			log.debug("httpStream.redirectLocation="
					+ httpStream.getRedirectLocation());
			return downloadBinaryContent(httpStream, targetFile);
		} catch (Throwable t) {
			log.error("Failed to grab image from URL: " + url, t);
			return false;
		} finally {
			httpStream.close();
		}

	}

	/**
	 * Rejects responses typed "html", then copies byte by byte through buffered streams; on error
	 * both streams are closed, false is returned and any partly written target file is left in
	 * place.
	 */
	private boolean downloadBinaryContent(HTTPStream httpStream, File targetFile) {
		if (httpStream.getType() != null
				&& httpStream.getType().equals("html")) {
			return false;
		}
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try {
			in = new BufferedInputStream(httpStream);
			out = new BufferedOutputStream(new FileOutputStream(targetFile));
			int ch;
			while ((ch = in.read()) != -1) {
				out.write(ch);
			}
			out.flush();
		} catch (Throwable t) {
			FileUtil.close(in);
			FileUtil.close(out);
			return false;
		}
		FileUtil.close(in);
		FileUtil.close(out);
		return true;

	}

	/**
	 * Sets the proxy statically on HTTPStream from the HTTP proxy settings, so it applies to all
	 * later streams; with no proxy client the current setting is kept.
	 */
	private void updateHttpStreamProxy() {
		if (proxyServiceClient == null) {
			return;
		}
		if (proxyServiceClient.isProxyEnabled("HTTP")) {
			ProxyData pd = proxyServiceClient
					.getProxyData("HTTP");
			HTTPStream.setProxy(pd.getProxyHost(),
					Integer.toString(pd.getProxyPort()),
					pd.getNonProxiedHostsList(), pd.getUserId(),
					pd.getUserPassword());
		} else {
			HTTPStream.disableProxy();
		}
	}

	/**
	 * A new preferences object on each call, so every job reads the current values.
	 */
	public GrabberServicePreferences getGrabberServicePreferences() {
		return new GrabberServicePreferences("it.jrc.osint.grabber");
	}

	private class TopicEventListenerImpl extends TopicEventListenerAdapter {

		@Override
		public void handleEvent(SystemEvent event) {

			// Only successful jobs lead to an import; cancel events are ignored here.
			if ("osint/grabber/grabbingFinished".equals(event
					.getTopic())) {
				GrabberServiceEvent gsEvent = (GrabberServiceEvent) event;
				if (gsEvent.getStatus() == OperationStatus.OK_STATUS) {
					List<DocumentMetaItem> downloadedItems = gsEvent
							.getDownloadedItems();
					List<File> importFiles = new ArrayList<File>();
					String operationName = gsEvent.getOperationName();

					// The list iterator is used so an item can be dropped in place, keeping
					// downloadedItems aligned one to one with importFiles, since both lists are
					// passed to importFiles together.
					for (ListIterator<DocumentMetaItem> itemIterator = downloadedItems
							.listIterator(); itemIterator.hasNext();) {
						DocumentMetaItem item = itemIterator.next();
						GrabberMetaData gmd = new GrabberMetaData(item);
						File importFile = null;
						try {
							String filePath = gmd
									.getRawContentPath();
							importFile = new File(filePath);
						} catch (Throwable t) {
							log.error(
									"Failed to find downloaded file for import",
									t);
						}
						if (importFile != null) {
							importFiles.add(importFile);
						} else {
							itemIterator.remove();
						}
					}

					// Files go to a subfolder named after the operation, e.g. operation "q1"
					// imports into the project's document folder plus "q1".
					IPath targetPath = gsEvent
							.getTargetProject()
							.getDocumentFolderPath()
							.append(operationName);
					gsEvent.getTargetProject().importFiles(importFiles,
							downloadedItems, targetPath,
							gsEvent.getCorrelationId());
				}
			}
		}
	}
}
