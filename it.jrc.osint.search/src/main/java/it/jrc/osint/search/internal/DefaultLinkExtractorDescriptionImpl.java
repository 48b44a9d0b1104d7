/*
 * Holds one editable link-extractor description entirely inside a PersistentMap, so the map itself
 * is what gets persisted and reloaded. Fresh instances are seeded with a random id and empty
 * defaults. Instances rebuilt from a stored map are upgraded to the current schema before use.
 * Getters read and cast map entries, and every setter writes its entry and then calls the
 * inherited modelChanged.
 */
package it.jrc.osint.search.internal;

import it.jrc.osint.search.LinkExtractorDescription;
import it.jrc.osint.util.WorkspaceFileEditorModelImpl;
import it.jrc.osint.util.io.PersistentMap;

import java.io.Serializable;
import java.util.UUID;

public class DefaultLinkExtractorDescriptionImpl extends WorkspaceFileEditorModelImpl implements LinkExtractorDescription {

	
	private static final long serialVersionUID = 4387669823345783L;
	
	/**
	 * Schema version written into new maps; the loading constructor compares stored maps against 2
	 * to decide whether to backfill entries.
	 */
	private static final int VERSION = 2;
	
	/**
	 * These strings are the keys inside persisted maps, so changing a value would leave previously
	 * saved descriptions without that entry and the matching getter would return null.
	 */
	private static final String EXTRACT_URL_PATTERN = "extractURLPattern";
	private static final String HOMEPAGE_URL = "homepageURL";
	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String NEXT_PAGE_EXPR = "nextPageJQueryExpr";
	private static final String RESULT_LINK_EXPR = "resultLinkJQuerzExpr";
	private static final String SEARCH_QUERY_EXPR = "searchQueryJQueryExpr";
	private static final String PRIORITY = "priority";
	private static final String CONTAINS_JQUERY = "containsJQuery";
	private static final String EXTRACT_URL_SCRIPT = "extractURLScript";
	private PersistentMap map;
	
	DefaultLinkExtractorDescriptionImpl() {
		this.map = new PersistentMap("it.jrc.osint.contenttype.LinkExtractorDescription");
		this.map.setVersion(VERSION);
		this.map.put(HOMEPAGE_URL,"");
		this.map.put(EXTRACT_URL_PATTERN,"");
		// Each new description gets its own random id, and no setter in this class changes it
		// afterwards.
		this.map.put(ID,UUID.randomUUID().toString());
		this.map.put(NAME, "");
		this.map.put(NEXT_PAGE_EXPR, "");
		this.map.put(RESULT_LINK_EXPR, "");
		this.map.put(SEARCH_QUERY_EXPR, "");
		this.map.put(PRIORITY, new Integer(0));
		this.map.put(CONTAINS_JQUERY, Boolean.FALSE);
		this.map.put(EXTRACT_URL_SCRIPT, "");
	}
	
	DefaultLinkExtractorDescriptionImpl(PersistentMap persistentMap) {
		
		// Maps saved before version 2 may lack the script and jQuery-flag entries, so they are
		// added with the same defaults the no-argument constructor uses, and the casts and the
		// Boolean unboxing in the getters then find a value. The passed map is modified in place
		// and adopted, not copied.
		if(persistentMap.getVersion() < 2) {
			//older versions lack the attributes added in version 2, fill them with defaults
			
			
			if(!persistentMap.containsKey(EXTRACT_URL_SCRIPT)) {
				persistentMap.put(EXTRACT_URL_SCRIPT, "");
			}
			
			if(!persistentMap.containsKey(CONTAINS_JQUERY)) {
				persistentMap.put(CONTAINS_JQUERY, Boolean.FALSE);
			}
			
		}
		this.map = persistentMap;
	}
	
	PersistentMap getPersistentMap() {
		return this.map;
	}
	


	@Override
	public String getHomePageURL() {
		return (String)map.get(HOMEPAGE_URL);
	}


	@Override
	public String getExtractURLPattern() {
		return (String)map.get(EXTRACT_URL_PATTERN);
	}

	@Override
	public String getName() {
		return (String)map.get(NAME);
	}

	@Override
	public String getResultLinkJQuerySelector() {
		return (String)map.get(RESULT_LINK_EXPR);
	}

	@Override
	public String getNextPageJQuerySelector() {
		return (String)map.get(NEXT_PAGE_EXPR);
	}


	@Override
	public void setName(String newName) {
		this.map.put(NAME, newName);
		modelChanged();
	}

	@Override
	public void setHomePageURL(String newUrl) {
		this.map.put(HOMEPAGE_URL, newUrl);
		modelChanged();
	}

	@Override
	public void setExtractURLPattern(String newPattern) {
		this.map.put(EXTRACT_URL_PATTERN, newPattern);
		modelChanged();
	}


	@Override
	public void setResultLinkJQuerySelector(String newXPath) {
		this.map.put(RESULT_LINK_EXPR,newXPath);
		modelChanged();
	}

	@Override
	public void setNextPageJQuerySelector(String newXPath) {
		this.map.put(NEXT_PAGE_EXPR,newXPath);
		modelChanged();
	}

	/**
	 * Returns the live map rather than a snapshot, so whatever is persisted reflects every edit
	 * made through the setters so far.
	 */
	protected Serializable getPersistenceObject() {
		return this.map;
	}
	
	
	@Override
	public String getSearchQueryJQuerySelector() {
		return (String)map.get(SEARCH_QUERY_EXPR);
	}

	@Override
	public void setSearchQueryJQuerySelector(String newXPath) {
		this.map.put(SEARCH_QUERY_EXPR,newXPath);
		modelChanged();
	}

	@Override
	public boolean getSiteAlreadyJQuery() {
		return (Boolean)map.get(CONTAINS_JQUERY);
	}

	@Override
	public void setSiteAlreadyJQuery(boolean containsAlreadyJQuery) {
		this.map.put(CONTAINS_JQUERY, Boolean.valueOf(containsAlreadyJQuery));
		modelChanged();
	}

	@Override
	public String getExtractResultURLScript() {
		return (String)map.get(EXTRACT_URL_SCRIPT);
	}

	@Override
	public void setExtractResultURLScript(String newScript) {
		this.map.put(EXTRACT_URL_SCRIPT, newScript);
		modelChanged();
	}
}
