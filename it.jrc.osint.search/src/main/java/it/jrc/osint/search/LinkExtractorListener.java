package it.jrc.osint.search;

import java.util.List;

/**
 * The SearchService will notify the LinkExtractorListener when URLs have been extracted
 * 
 */
public interface LinkExtractorListener {
	
	/**
	 * Signal that <extractorName> has completed the execution with the specified bookmarks
	 * @param extractorName
	 * @param bookmarks URLs found (could be empty)
	 */
	void extractionFinished(String extractorName, List<URLBookmark> bookmarks);
	
	/**
	 * Signal that the thread executing <extractorName> failed with the specified message
	 * @param extractorName
	 * @param message
	 */
	void extractionFailed(String extractorName, String message);

}
