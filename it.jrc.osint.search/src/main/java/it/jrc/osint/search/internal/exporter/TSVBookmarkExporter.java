/*
 * Writes a folder tree as tab-separated text: a header row, then one row per bookmark in
 * depth-first order, in the layout TSVBookmarkParser reads back. getExportedBookmarkCount covers
 * the latest export only.
 */
package it.jrc.osint.search.internal.exporter;

import it.jrc.osint.search.URLBookmark;
import it.jrc.osint.search.URLBookmarkFolder;
import it.jrc.osint.search.URLBookmarkFolderItem;

public class TSVBookmarkExporter {

	private int bookmarkCount;
	
	public String export(URLBookmarkFolder folder) {
		bookmarkCount = 0;
		
		StringBuffer outBuf = new StringBuffer();
		
		outBuf.append("URL \tTitle \tCreationDate \tSearchEngine \tSearchQuery\n"); //Header 
		exportFolder(folder, outBuf);
		return outBuf.toString();
	}
	
	private void exportItem(URLBookmarkFolderItem item, StringBuffer outBuf) {
		if(item.isBookmark()) {
			exportShortcut(item.getBookmark(), outBuf);
		}
		if(item.isFolder()) {
			exportFolder(item.getFolder(), outBuf);
		}
	}
	
	private void exportShortcut(URLBookmark bookmark, StringBuffer outBuf) {
		// The creation time is written as epoch milliseconds, the form the parser turns back into
		// a Date.
		outBuf.append(String.format("%s\t%s\t%d\t%s\t%s\n", 
				clean(bookmark.getURL()), 
				clean(bookmark.getTitle()),
				bookmark.getCreationTimestamp().getTime(),
				bookmark.getSearchEngine(),
				clean(bookmark.getSearchQuery())));
		
		bookmarkCount++;
	}
	
	/**
	 * Turns null into "null" and each tab, CR or LF into a space, so "a\tb" becomes "a b" and a
	 * row stays on one line.
	 */
	private static String clean(Object value) {
		return String.valueOf(value).replaceAll("[\t\r\n]", " ");
	}
	
	private void exportFolder(URLBookmarkFolder folder, StringBuffer outBuf) {
				
		// write content
		for(URLBookmarkFolderItem item : folder.getItems()) {
			exportItem(item, outBuf);
		}
	}
	
	public int getExportedBookmarkCount() {
		return bookmarkCount;
	}

}
