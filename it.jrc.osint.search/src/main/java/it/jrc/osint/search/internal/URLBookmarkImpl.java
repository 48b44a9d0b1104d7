/*
 * Stores every bookmark attribute in one PersistentMap under fixed string keys, so the getters and
 * setters are typed views over that map. toMap and toPersistentMap hand out that same map. The
 * no-argument constructor seeds every key, the text fields with empty strings and the creation
 * time with 0, and the Date and String constructors build on it.
 */
package it.jrc.osint.search.internal;

import it.jrc.osint.search.URLBookmark;
import it.jrc.osint.util.io.PersistentMap;

import java.util.Date;
import java.util.Map;

public class URLBookmarkImpl implements URLBookmark {

	/**
	 * Sentinel compared by identity in URLBookmarkFolderImpl; its URL is the literal text "null".
	 */
	static final URLBookmark NULL_BOOKMARK = new URLBookmarkImpl("null"); 
	
	private static final String URL = "url"; 
	private static final String TITLE = "title"; 
	private static final String DESCRIPTION = "description";
	private static final String SEARCH_ENGINE = "searchEngine"; 
	private static final String SEARCH_QUERY = "searchQuery"; 
	private static final String CREATION_TIMESTAMP = "creationTimestamp"; 

	private PersistentMap map;
	
	/**
	 * Wraps an existing map as is; getCreationTimestamp unboxes the value under the creation key,
	 * so the map must hold a Long there.
	 */
	URLBookmarkImpl(PersistentMap map) {
		this.map = map; 
	}
	
	URLBookmarkImpl() {
		this.map = new PersistentMap("it.jrc.osint.contenttype.URLBookmark");
		map.put(URL, "");
		map.put(TITLE, "");
		map.put(DESCRIPTION, "");
		map.put(SEARCH_ENGINE, "");
		map.put(SEARCH_QUERY, "");
		map.put(CREATION_TIMESTAMP, new Long(0));
	}
	
	/**
	 * creationTimestamp must not be null; its epoch milliseconds replace the seeded 0.
	 */
	URLBookmarkImpl(Date creationTimestamp) {
		this();
		
		map.put(CREATION_TIMESTAMP, Long.valueOf(creationTimestamp.getTime()));
	}

	public URLBookmarkImpl(String url) {
		this(); 
		setURL(url);
	}
	
	PersistentMap toPersistentMap() {
		return map;
	}

	@Override
	public Map<String, Object> toMap() {
		return map;
	}

	@Override
	public String getTitle() {
		return (String) map.get(TITLE);
	}
	
	@Override
	public void setTitle(String newTitle) {
		map.put(TITLE, newTitle);
	}
	
	@Override
	public String getURL() {
		return (String) map.get(URL);
	}
	
	@Override
	public void setURL(String newURL) {
		map.put(URL, newURL);
	}
	
	@Override
	public String getDescription() {
		return (String) map.get(DESCRIPTION);
	}
	
	@Override
	public void setDescription(String newDescription) {
		map.put(DESCRIPTION, newDescription);
	}
	
	@Override
	public String toString() {
		return getURL();
	}

	@Override
	public Date getCreationTimestamp(){
		
		long ts = (Long) map.get(CREATION_TIMESTAMP);

		return new Date(ts);
	}
	
	@Override
	public void setCreationTimestamp(Date creationTimestamp) {
		// A null date leaves the stored time unchanged.
		if(creationTimestamp == null) {
			return;
		}
		long ts = creationTimestamp.getTime();
		map.put(CREATION_TIMESTAMP, Long.valueOf(ts));
	}

	@Override
	public String getSearchEngine() {
		return (String) map.get(SEARCH_ENGINE);
	}

	@Override
	public void setSearchEngine(String searchEngine) {
		map.put(SEARCH_ENGINE, searchEngine);
	}

	@Override
	public String getSearchQuery() {
		return (String) map.get(SEARCH_QUERY);
	}
	
	@Override
	public void setSearchQuery(String newQuery){
		map.put(SEARCH_QUERY, newQuery);
	}
}
