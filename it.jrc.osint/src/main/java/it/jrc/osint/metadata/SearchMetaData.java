/*
 * Reads and writes the search engine and query attributes of the search meta tag. isNew reports
 * whether the wrapped tag is flagged as newly created rather than read from existing data.
 */
package it.jrc.osint.metadata;

import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.logging.Logger;

/**
 * Search specific meta data.
 * 
 */
public class SearchMetaData {

	public static final String NAME = "search";

	/** Attribute for the search engine. */
	private static final String SEARCH_ENGINE = "engine";

	private static final String SEARCH_QUERY = "query";

	private MetaTag mt;

	public SearchMetaData(MetaTag mt) {
		this.mt = mt;
	}

	public SearchMetaData(DocumentMetaItem item) {
		// Wraps whatever tag the item returns for the name search; no null check is made here.
		this.mt = item.getTag(NAME);
	}

	
	public boolean isNew(){
		// With MetaTagImpl this is the flag passed to its constructor.
		return mt.isNew();			
	}
	
	public String getSearchEngine() {
		return mt.getAttribute(SEARCH_ENGINE);
	}

	public void setSearchEngine(String name) {
		mt.setAttribute(SEARCH_ENGINE, name);
	}

	public String getSearchQuery() {
		return mt.getAttribute(SEARCH_QUERY);
	}

	public void setSearchQuery(String query) {
		mt.setAttribute(SEARCH_QUERY, query);
	}

	/**
	 * Dump current state to the logging system.
	 * 
	 * @param log
	 */
	public void dump(Logger log) {
		log.debug("---Search Meta Data ---");
		log.debug("SearchEngine: \t\t" + getSearchEngine());
		log.debug("SearchQuery: \t\t" + getSearchQuery());
	}

}
