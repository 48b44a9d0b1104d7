/*
 * Holds a named, ordered list of folder items, each wrapping a bookmark or a nested folder, so
 * folders form a tree.
 */
package it.jrc.osint.search.internal;

import it.jrc.osint.search.URLBookmark;
import it.jrc.osint.search.URLBookmarkFolder;
import it.jrc.osint.search.URLBookmarkFolderItem;

import java.util.ArrayList;
import java.util.List;

public class URLBookmarkFolderImpl implements URLBookmarkFolder {

	/**
	 * Sentinel folder; the package-private add overload skips it by identity, so it never enters a
	 * tree.
	 */
	static final URLBookmarkFolderImpl NULL_FOLDER = new URLBookmarkFolderImpl("null");
	
	private String name;
	private List<URLBookmarkFolderItem> items = new ArrayList<URLBookmarkFolderItem>();

	public URLBookmarkFolderImpl(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public List<URLBookmarkFolderItem> getItems() {
		// Returns the live list, so changes the caller makes show in this folder.
		return items;
	}

	@Override
	public void add(URLBookmarkFolderItem anItem) {
		items.add(anItem);
	}
	
	void add(URLBookmark bookmark) {
		if(bookmark == URLBookmarkImpl.NULL_BOOKMARK) {
			return;
		} 
		add(new URLBookmarkFolderItemImpl(bookmark));
	}
	
	void add(URLBookmarkFolder folder) {
		if(folder == NULL_FOLDER) {
			return;
		} 
		add(new URLBookmarkFolderItemImpl(folder));
	}

}
