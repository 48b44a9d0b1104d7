/*
 * Wraps a search bookmark together with the file path it was loaded from, and forwards each getter
 * to the wrapped bookmark.
 */
package it.jrc.osint.script.internal;

import it.jrc.osint.script.api.Bookmark;
import it.jrc.osint.search.URLBookmark;
import it.jrc.osint.util.DateUtil;

public class BookmarkAdapter implements Bookmark {

	private URLBookmark bm;
	private String filePath;

	public BookmarkAdapter(URLBookmark bm, String filePath) {
		this.bm = bm;
		this.filePath = filePath; 
	}

	@Override
	public String getFilePath() {
		return filePath;
	}
	
	@Override
	public String getTitle() {
		return bm.getTitle();
	}
	
	@Override
	public String getURL() {
		return bm.getURL();
	}
	
	@Override
	public String toString() {
		return getURL();
	}

	@Override
	public long getCreationTime() {
		// Returns the getTime value of the creation timestamp, so a bookmark with no timestamp
		// makes this throw NullPointerException.
		return bm.getCreationTimestamp().getTime();
	}

	@Override
	public String getCreationTimeLabel() {
		return DateUtil.getFormattedTimestamp(bm.getCreationTimestamp());
	}

	@Override
	public String getSearchEngine() {
		return bm.getSearchEngine();
	}

	@Override
	public String getSearchQuery() {
		return bm.getSearchQuery();
	}

}
