/*
 * A folder entry that reports whether it is a folder or a bookmark and returns either one.
 */
package it.jrc.osint.search;

public interface URLBookmarkFolderItem {

	boolean isFolder();

	boolean isBookmark();

	URLBookmark getBookmark();

	URLBookmarkFolder getFolder();
}
