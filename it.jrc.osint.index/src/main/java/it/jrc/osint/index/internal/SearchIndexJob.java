/*
 * Runs a Lucene query against the plugin's global index as an Eclipse background job. Callers set
 * the query string and hit count through the setters before scheduling. run commits the global
 * index writer, opens a reader from that writer, and parses the query against the "content" field.
 * It then loads the stored documents of the top hits into a new list that becomes the search
 * result.
 */
package it.jrc.osint.index.internal;

import it.jrc.osint.index.IndexPlugin;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * 
 * Performs local search
 * 
 */
public class SearchIndexJob extends Job {
	private static final Logger log = LogManager.getLogger(SearchIndexJob.class.getName());

	/**
	 * Number of documents to retrieve
	 */
	private int number_docs_to_retrieve;

	/**
	 * Query string
	 */
	private String queryString;

	/**
	 * Search result
	 */
	private List<Document> searchresult = new ArrayList<Document>();

	public SearchIndexJob(String jobName) {
		super(jobName);
	}

	public int getNumberDocsToRetrieve() {
		return number_docs_to_retrieve;
	}

	public String getQueryString() {
		return queryString;
	}

	public List<Document> getSearchResults() {
		return searchresult;
	}

	public void setNumberDocsToRetrieve(int number) {
		number_docs_to_retrieve = number;
	}

	public void setQueryString(String query) {
		queryString = query;
	}

	public void setSearchResults(List<Document> results) {
		searchresult = results;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {

		log.info("Searching local index ...");
		monitor.beginTask("Searching local index ", IProgressMonitor.UNKNOWN);

		try {
			int hitIdx = 0;
			// Pending changes are committed, and the reader is opened from the same writer with
			// deletes applied (true), so the search sees recent additions and deletions.
			IndexPlugin.getIndexService().getGlobalIndex().commit();
			IndexReader reader = DirectoryReader.open(IndexPlugin.getIndexService().getGlobalIndex(), true);

			IndexSearcher searcher = new IndexSearcher(reader);

			Analyzer analyzer = new StandardAnalyzer(IndexPlugin.lucene_version);
			QueryParser parser = new QueryParser(IndexPlugin.lucene_version, "content", analyzer);
			// A malformed or null query string throws here and is handled by the outer catch.
			Query query = parser.parse(getQueryString());
			// Returns at most getNumberDocsToRetrieve() hits; for example, 10 requested with 250
			// matches gives 10 scoreDocs.
			TopDocs results = searcher.search(query, getNumberDocsToRetrieve());

			// Cancellation is checked only once, after the search and before any document is
			// loaded.
			if (monitor.isCanceled()) {
				reader.close();
				return Status.CANCEL_STATUS;
			}

			List<Document> resultlist = new java.util.ArrayList<Document>();

			// only the returned top documents can be loaded, totalHits may be larger
			while (hitIdx < results.scoreDocs.length) {
				ScoreDoc[] hits = results.scoreDocs;

				try {
					Document doc = searcher.doc(hits[hitIdx].doc);
					resultlist.add(doc);
					hitIdx++;
				} catch (IOException ioe) {
					log.error("performSearch: " + ioe.toString());
					// Documents loaded before the failure are discarded, and the previous results
					// stay in place.
					return Status.CANCEL_STATUS;
				}
			}

			reader.close();
			// The results are replaced only when every hit has been loaded.
			setSearchResults(resultlist);

		} catch (Exception e) {
			// Every failure, including parse errors, is reported as a cancellation rather than an
			// error status.
			log.error("Exception occurred during local search operation: ", e);
			return Status.CANCEL_STATUS;
		} finally {
			monitor.done();
		}

		return Status.OK_STATUS;
	}
}
