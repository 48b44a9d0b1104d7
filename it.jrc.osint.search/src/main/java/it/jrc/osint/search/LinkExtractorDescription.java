package it.jrc.osint.search;

import it.jrc.osint.util.WorkspaceFileEditorModel;

/**
 * Model object for link extractor workspace files.
 * Link extractor descriptions can define how to extract search result links
 * from a specific search site/portal
 *
 */
public interface LinkExtractorDescription extends WorkspaceFileEditorModel {
	
	/**
	 * Content type id for this file representation
	 */
	public final static String CONTENT_TYPE_ID = "it.jrc.osint.contenttype.LinkExtractorDescription";
	

	/**
	 * The interface sets no format or null rule for name, home page URL or URL pattern.
	 * Implementations decide.
	 */
	public String getName();

	public void setName(String name);

	/**
	 * Per the interface doc, a description applies to one search site, which this URL belongs to.
	 */
	public String getHomePageURL();

	public void setHomePageURL(String homePageURL);

	public String getExtractURLPattern();

	public void setExtractURLPattern(String extractURLPattern);

	/**
	 * @return the JQueryScript selector used to find search results in a search results page
	 */
	public String getResultLinkJQuerySelector();

	/**
	 * Set the JQueryScript selector used to find search results in a search results page
	 * @param resultLinkJQuerySelector
	 */
	public void setResultLinkJQuerySelector(String resultLinkJQuerySelector);

	/**
	 * @return the JQueryScript selector used to find the "Next Page" link in a search results page
	 */
	public String getNextPageJQuerySelector();

	/**
	 * Set the JQueryScript selector used to find the "Next Page" link in a search results page
	 * @param nextPageJQuerySelector
	 */
	public void setNextPageJQuerySelector(String nextPageJQuerySelector);

	/**
	 * @return the JQueryScript selector used to find the search Query in the site
	 */
	public String getSearchQueryJQuerySelector();

	/**
	 * Set the JQueryScript selector used to find the search Query in the site
	 * @param searchQueryJQuerySelector
	 */
	public void setSearchQueryJQuerySelector(String searchQueryJQuerySelector);

	/**
	 * @return true if site is already loaded at scraping time with JQuery
	 */
	public boolean getSiteAlreadyJQuery();

	/**
	 * Marks the site as being already loaded with JQuery
	 * @param siteAlreadyPostedWithJQueryVar
	 */
	public void setSiteAlreadyJQuery(boolean siteAlreadyPostedWithJQueryVar);

	/**
	 * @return javascript fragment used to extract a set of links (eg. search hits) from a search engine results page
	 */
	public String getExtractResultURLScript();

	/**
	 * Set javascript fragment used to extract a set of links (eg. search hits) from current document displayed in the browser
	 * @param extractResultURLScript
	 */
	public void setExtractResultURLScript(String extractResultURLScript);
}
