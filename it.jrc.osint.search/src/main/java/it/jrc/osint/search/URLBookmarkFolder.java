/*
 * A named folder whose items are returned as a list and added one at a time.
 */
package it.jrc.osint.search;

import java.util.List;

public interface URLBookmarkFolder {

	public String getName();

	public List<URLBookmarkFolderItem> getItems();

	public void add(URLBookmarkFolderItem item);
}
