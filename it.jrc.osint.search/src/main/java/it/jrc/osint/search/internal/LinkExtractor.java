/*
 * Contract for a search-page scraper: canExtract tells whether a URL suits it, and extractLinks
 * starts an extraction and returns an identifier for its result.
 */
package it.jrc.osint.search.internal;

import it.jrc.osint.search.LinkExtractionPreferences;
import it.jrc.osint.workspace.CaseProject;

import org.eclipse.swt.browser.Browser;

public interface LinkExtractor {

	boolean canExtract(String url);
	String extractLinks(String url, LinkExtractionPreferences params, CaseProject targetProject, Browser browser);
	
}
