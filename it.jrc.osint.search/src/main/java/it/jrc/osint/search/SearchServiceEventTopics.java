/*
 * Holds the event topic strings, each built as the root topic plus a suffix, so BOOKMARKS_CHANGED
 * is "osint/search/bookmarksChanged" and every topic sits under the root.
 */
package it.jrc.osint.search;

public class SearchServiceEventTopics {

	// root topic
	public final static String SEARCH_TOPIC = "osint/search";

	public final static String BOOKMARKS_CHANGED = SEARCH_TOPIC + "/bookmarksChanged";

	public final static String URL_CHANGED = SEARCH_TOPIC + "/urlChanged";

	public final static String LINK_EXTRACTOR_DEFINITIIONS_CHANGED = SEARCH_TOPIC
			+ "/linkExtractorDefinitionsChanged";

	public final static String LINK_EXTRACTION_FINISHED = SEARCH_TOPIC + "/linkExtractionFinished";
}
