/*
 * Runs one search-results scrape as an Eclipse background job against an SWT browser already
 * showing a result page. extractLinks records the request state and schedules the job, returning
 * the event's correlation id at once. run later drives a BrowserController page by page and
 * collects bookmarks until enough are gathered, a page yields nothing, no next-page link is found
 * or the job is cancelled. One SearchServiceEvent is then posted, carrying the bookmarks on
 * success and an error status on failure.
 */
package it.jrc.osint.search.internal;

import it.jrc.osint.console.Console;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.operations.OperationStatus;
import it.jrc.osint.search.ErrorConditions;
import it.jrc.osint.search.LinkExtractionPreferences;
import it.jrc.osint.search.LinkExtractorDescription;
import it.jrc.osint.search.URLBookmark;
import it.jrc.osint.util.DateUtil;
import it.jrc.osint.util.event.EventBroker;
import it.jrc.osint.workspace.CaseProject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.browser.Browser;

public class LinkExtractionJob extends Job implements LinkExtractor {
	
	private static final Logger log = LogManager.getLogger(LinkExtractionJob.class.getName());
	private LinkExtractorDescription extractorDescription;
	private EventBroker eventBroker;
	private Date timestamp;
	private String initialURL;
	private String searchQuery;
	private Browser browser;
	private Console console;
	private int maxBookmarkCount;
	private SearchServiceEventImpl searchServiceEvent;
	/**
	 * Replaced at the start of every run so a rescheduled job does not carry over links from the
	 * previous run.
	 */
	private List<URLBookmark> resultBookmarks = new ArrayList<>();
	
	public LinkExtractionJob(LinkExtractorDescription extractorDescription, EventBroker eventBroker, Console console) {
		super("Link Extraction");
		this.extractorDescription = extractorDescription;
		this.eventBroker = eventBroker;
		this.console = console;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// The progress total is the requested link count, and each page adds its own link count as
		// completed work.
		monitor.beginTask("Extracting search results", getMaxBookmarkCount());
		resultBookmarks = new ArrayList<>();
		
		BrowserController browserController = new BrowserController(this.browser, this.console, this.extractorDescription, this.timestamp);
		boolean loadNextPage = true;
		try {
			// The widget stays disabled while scraping and is re-enabled in the finally block, so
			// it is restored on success, failure and cancellation alike.
			browserController.disableBrowserWidget();
			browserController.injectJQuery();
			
			// The query is scraped once, from the first page, and setSearchEngineData stamps it on
			// every bookmark.
			searchQuery = browserController.scrapeSearchQueryJQuery();
			int pageIndex = 0;
			
			while(!monitor.isCanceled() && loadNextPage) {
				List<URLBookmark> pageResultLinks = Collections.emptyList();

				pageResultLinks = browserController.scrapeResultLinksJQuery();
				
				if(pageResultLinks.isEmpty()) {
					this.console.error(ErrorConditions.getErrorConditions().
							getErrorCondition(ErrorConditions.RESULT_LINK_SCRAPING_FAILED));
					loadNextPage = false;
					
				} else {
					setSearchEngineData(pageResultLinks);
					resultBookmarks.addAll(pageResultLinks);
					monitor.worked(pageResultLinks.size());
					monitor.subTask(
							new StringBuilder(" finished ")
							.append(resultBookmarks.size())
							.append(" of ")
							.append(getMaxBookmarkCount())
							.append(" requested links")
							.toString()
					);					
				}
				
				
				
				// The limit is checked only after a whole page is added, so the result can exceed
				// it: with a limit of 25 and 10 links per page, three pages give 30 bookmarks.
				if(resultBookmarks.size() >= getMaxBookmarkCount()) {
					loadNextPage = false;
				}
				
				if(loadNextPage) {
					String nextPageURL = null;
					// pageIndex counts the next-page links requested so far, starting at 0 for the
					// link on the first result page.
					nextPageURL = browserController.scrapeNextResultPageURLJQuery(pageIndex);
					pageIndex++;
					if(nextPageURL == null) {
						this.console.error(ErrorConditions.getErrorConditions().
								getErrorCondition(ErrorConditions.NEXT_PAGE_LINK_SCRAPING_FAILED));
						loadNextPage = false;
					} else {
						// The boolean from loadNextResultPage decides whether another page is
						// scraped.
						loadNextPage = browserController.loadNextResultPage(nextPageURL);
						
						//re-inject jQuery into the newly loaded result page
						browserController.injectJQuery();
					}
				}
			}
		
		//reset URL to initial URL
		browserController.setUrl(this.initialURL);

		// A cancelled job also reaches this point, so links collected before cancelling are posted
		// with an OK status.
		searchServiceEvent.setExtractedBookmarks(resultBookmarks);
		eventBroker.postEvent(searchServiceEvent);
		
		return Status.OK_STATUS;
		
		
		
		} catch(Throwable t) {
			log.error("Failed to extract links",t);
			this.console.error(ErrorConditions.getErrorConditions().
					getErrorCondition(ErrorConditions.BOOKMARK_EXTRACTION_FAILED));
			browserController.setUrl(this.initialURL);
			OperationStatus errorStatus = new OperationStatus(ErrorConditions.getErrorConditions().
						getErrorCondition(ErrorConditions.BOOKMARK_EXTRACTION_FAILED, t));
			// On failure the same event carries an error status instead of bookmarks, and the
			// browser is returned to the initial URL just as on success.
			searchServiceEvent.setExtractionStatus(errorStatus);
			eventBroker.postEvent(searchServiceEvent);
			return Status.CANCEL_STATUS;
			
		} finally {
			monitor.done();
			browserController.enableBrowserWidget();
		}
	}

	@Override
	public boolean canExtract(String url) {
		if(url == null || "".equals(url)) {
			return false;
		}
		try {
			// String.matches requires the pattern to cover the whole URL; an invalid pattern
			// throws and counts as no match.
			if(url.matches(this.extractorDescription.getExtractURLPattern()) == false) {
				return false;
			}
			return true;
		} catch(Throwable t) {
			log.debug("canExtract failed", t);
			return false;
		}
	}

	@Override
	public String extractLinks(String initialURL, LinkExtractionPreferences params, 
			CaseProject targetProject, Browser browser) {
		// run reads all of these fields, so it depends on this method having been called before
		// schedule.
		this.timestamp = new Date();
		this.initialURL = initialURL;
		this.browser = browser;
		this.maxBookmarkCount = params.getMaxResultCount();
		searchServiceEvent = new SearchServiceEventImpl("osint/search/linkExtractionFinished");
		searchServiceEvent.setOperationName(
				new StringBuilder(String.valueOf(this.extractorDescription.getName()))
					.append("_")
					.append(DateUtil.getFormattedFileSuffixDate(this.timestamp))
					.toString()
		);
		searchServiceEvent.setTargetProject(targetProject);
		schedule();
		return searchServiceEvent.getCorrelationId();
	}

	private int getMaxBookmarkCount() {
		return this.maxBookmarkCount;
	}

	private void setSearchEngineData(List<URLBookmark> urlBookmarks) {
		for(URLBookmark bm : urlBookmarks) {
			bm.setSearchEngine(this.extractorDescription.getName());
			bm.setSearchQuery(this.searchQuery);
		}
		
	}

}
