/*
 * Wraps either a bookmark or a folder as one entry of a folder's list; the constructor used
 * decides which, and the getter for the other kind returns null.
 */
package it.jrc.osint.search.internal;

import it.jrc.osint.search.URLBookmark;
import it.jrc.osint.search.URLBookmarkFolder;
import it.jrc.osint.search.URLBookmarkFolderItem;

public class URLBookmarkFolderItemImpl  implements URLBookmarkFolderItem {

	private URLBookmarkFolder folder;
	private URLBookmark bookmark;
	/**
	 * Fixed at construction; isBookmark returns its negation.
	 */
	private boolean isFolder;

	URLBookmarkFolderItemImpl(URLBookmark bookmark) {
		isFolder = false;
		this.bookmark = bookmark;
	}

	URLBookmarkFolderItemImpl(URLBookmarkFolder folder) {
		isFolder = true;
		this.folder = folder;
	}

	@Override
	public boolean isFolder() {
		return isFolder;
	}

	@Override
	public boolean isBookmark() {
		return !isFolder;
	}

	@Override
	public URLBookmark getBookmark() {
		return bookmark;
	}

	@Override
	public URLBookmarkFolder getFolder() {
		return folder;
	}

}
