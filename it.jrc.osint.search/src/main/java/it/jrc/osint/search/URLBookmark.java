/*
 * Describes a bookmark as a set of editable properties: title, URL, description, the search engine
 * and query it was found with, and a creation timestamp, plus a conversion to a map.
 */
package it.jrc.osint.search;

import java.util.Date;
import java.util.Map;

public interface URLBookmark {

	/**
	 * Content type identifier string, exposed as a constant so other code can tag bookmark content
	 * with it.
	 */
	public final static String CONTENT_TYPE_ID = "it.jrc.osint.contenttype.URLBookmark";

	public String getTitle();

	public void setTitle(String title);

	public String getURL();

	public void setURL(String URL);

	public String getDescription();

	public void setDescription(String description);

	public String getSearchEngine();

	public void setSearchEngine(String searchEngine);

	public String getSearchQuery();

	public void setSearchQuery(String searchQuery);

	public Date getCreationTimestamp();

	public void setCreationTimestamp(Date timestamp);

	public Map<String, Object> toMap();

}
