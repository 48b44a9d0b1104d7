package it.jrc.osint.search;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Container class for results created by link scraper
 * 
 */
public class SearchResult {
	/**
	 * The internal name of the scraper that generated this result 
	 */
	private String extractorName;
	
	/**
	 * The list of URLs in this result
	 */
	private List<URLBookmark> referenceURLs;
	
	public SearchResult() {
		// Starts as an empty list, so getters see an empty list rather than null until a list is
		// set.
		this.referenceURLs = new ArrayList<>();
	}

	/**
	 * @return the List of URLBookmark in this result. If no URL is present this is the empty list
	 */
	public List<URLBookmark> getURLBookmarks() {
		// Returns the stored list itself. Changes made by the caller change this result.
		return referenceURLs;
	}	

	/**
	 * @return the List of URLs in this result. If no URL is present this is the empty list
	 */
	public List<String> getURLs() {
		// Builds a new list on each call, in the same order as the bookmarks.
		List<String> resultList = new LinkedList<>();
		for (URLBookmark resultURL : referenceURLs) {
			resultList.add(resultURL.getURL());
		}
		return resultList;
	}

	/**
	 * Set the list of URLBookmark contained in this result
	 */
	public void setURLBookmarks(List<URLBookmark> results) {
		// Keeps the given list itself. getURLs expects it to be non-null.
		this.referenceURLs = results;
	}
	
	/**
	 * Return the name of the scraper that created this result
	 * @return
	 */
	public String getExtractorName() {
		return extractorName;
	}
	/**
	 * Set the name of the scraper that created this result
	 * @param extractorName
	 */
	public void setExtractorName(String extractorName) {
		this.extractorName = extractorName;
	}
}
