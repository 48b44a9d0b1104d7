/*
 * Read-only property sheet source for a URL bookmark. getPropertyDescriptors builds the visible
 * rows, adding a description row only when the description is non-empty and a duplicate-of row
 * when the search service flags the resource id. getPropertyValue maps each row key back to a
 * bookmark getter or a service lookup. The set, reset and isPropertySet methods do nothing, so
 * sheet edits are not applied.
 */
package it.jrc.osint.search.ui.properties;

import it.jrc.osint.ResourceId;
import it.jrc.osint.search.SearchService;
import it.jrc.osint.search.URLBookmark;
import it.jrc.osint.search.ui.SearchUIPlugin;
import it.jrc.osint.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class URLBookmarkPropertySource implements IPropertySource {

	private URLBookmark bookmark;
	/**
	 * Identifies the bookmark's resource for the duplicate lookups; it stays null when the
	 * one-argument constructor is used.
	 */
	private ResourceId id;
	
	
	
	public URLBookmarkPropertySource(URLBookmark bm) {
		this.bookmark = bm;
	}


	public URLBookmarkPropertySource(URLBookmark bm, ResourceId id) {
		this(bm);
		this.id = id;
	}


	public Object getEditableValue() {
		return null;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		List<IPropertyDescriptor> properties = new ArrayList<IPropertyDescriptor>();
		properties.add(new TextPropertyDescriptor("url", "URL"));
		properties.add(new TextPropertyDescriptor("title", "Title"));
		
		// A null description and an empty one both leave out the row.
		if (bookmark.getDescription() != null && !"".equals(bookmark.getDescription())) {
			properties.add(new TextPropertyDescriptor("desc", "Description"));
		}
		
		properties.add(new TextPropertyDescriptor("searchEngine", "Search Engine"));
		properties.add(new TextPropertyDescriptor("searchQuery", "Search Query"));
		properties.add(new TextPropertyDescriptor("timestamp", "Timestamp"));
		
		SearchService ss = SearchUIPlugin.getSearchService();
		// Asked on every descriptor request, so the row follows the service's current duplicate
		// state.
		if (ss.isDuplicateBookmark(id)) {
			properties.add(new TextPropertyDescriptor("duplicateOf", "Duplicate of file"));
		}
		
		return properties.toArray(new IPropertyDescriptor[0]);
	}

	/**
	 * The parameter id is the row key and shadows the resource id field, which is why the
	 * duplicate branch uses this.id.
	 */
	public Object getPropertyValue(Object id) {
		
		if (id.equals("url")) {
			return bookmark.getURL();
		} else if (id.equals("title")) {
			return bookmark.getTitle();
		} else if (id.equals("desc")) {
			return bookmark.getDescription();
		} else if (id.equals("searchEngine")) {
			return bookmark.getSearchEngine();
		} else if (id.equals("searchQuery")) {
			return bookmark.getSearchQuery();
		} else if (id.equals("timestamp")) {
			Date aDate = bookmark.getCreationTimestamp();
			if (aDate == null)
				return "--";
			return DateUtil.getFormattedTimestamp(aDate);
		} else if (id.equals("duplicateOf")) {
			SearchService ss = SearchUIPlugin.getSearchService();
			// When the service finds no original, this branch falls through to the final null.
			IPath originalFilePath = ss.getOriginalOfDuplicateBookmark(this.id);
			if (originalFilePath != null)
				return originalFilePath.toString();
		} 
		
		return null;
	}

	public boolean isPropertySet(Object id) {
		return false;
	}

	public void resetPropertyValue(Object id) {

	}

	public void setPropertyValue(Object id, Object value) {

	}

}
