/*
 * Flattens a folder tree into plain text, one bookmark URL per line, visiting items depth-first in
 * list order and writing no folder names. export resets the count, so getExportedBookmarkCount
 * reports only the bookmarks written by the latest export.
 */
package it.jrc.osint.search.internal.exporter;

import it.jrc.osint.search.URLBookmark;
import it.jrc.osint.search.URLBookmarkFolder;
import it.jrc.osint.search.URLBookmarkFolderItem;

public class PlainTextBookmarkExporter {
	private int bookmarkCount;

	public String export(URLBookmarkFolder folder) {
		bookmarkCount = 0;
		StringBuffer outBuf = new StringBuffer();   
		exportFolder(folder, outBuf);
		return outBuf.toString();
	}

	public int getExportedBookmarkCount() {
		return bookmarkCount;
	}

	private void exportItem(URLBookmarkFolderItem item, StringBuffer outBuf) {
		if(item.isBookmark()) {
			exportShortcut(item.getBookmark(), outBuf);
		}
		if(item.isFolder()) {
			exportFolder(item.getFolder(), outBuf);
		}
	}

	/**
	 * A null URL is appended as the text "null".
	 */
	private void exportShortcut(URLBookmark bookmark, StringBuffer outBuf) {
		outBuf.append(bookmark.getURL());
		outBuf.append("\n");
		bookmarkCount++;
	}

	private void exportFolder(URLBookmarkFolder folder, StringBuffer outBuf) {
		// write content
		for(URLBookmarkFolderItem item : folder.getItems()) {
			exportItem(item, outBuf);
		}
	}
}
