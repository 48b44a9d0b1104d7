/*
 * Read-only view of a saved web bookmark: its URL, creation time and the search it came from.
 */
package it.jrc.osint.script.api;

public interface Bookmark {
	
	String getFilePath();
	String getTitle();
	String getURL();
	String toString();
	long getCreationTime();
	String getCreationTimeLabel();
	String getSearchEngine();
	String getSearchQuery();
}
