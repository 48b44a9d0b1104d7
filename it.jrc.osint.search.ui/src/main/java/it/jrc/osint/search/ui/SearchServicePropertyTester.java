/*
 * Answers the canExtract property: when the receiver is an OSINTWebBrowserEditor, it asks the
 * search service whether result links can be extracted from that editor's current URL, and any
 * other receiver or property yields false.
 */
package it.jrc.osint.search.ui;

import it.jrc.osint.search.SearchService;
import it.jrc.osint.ui.browser.OSINTWebBrowserEditor;

import org.eclipse.core.expressions.PropertyTester;

public class SearchServicePropertyTester extends PropertyTester {

	protected static final String CAN_EXTRACT = "canExtract";

	@Override
	public boolean test(Object receiver, String property, Object[] args,
			Object expectedValue) {
		if (receiver != null && receiver instanceof OSINTWebBrowserEditor) {
			OSINTWebBrowserEditor browserEditor = (OSINTWebBrowserEditor) receiver;
			
			final String currentURL = browserEditor.getURL();
			
			final SearchService sSvc = SearchUIPlugin.getSearchService();
			
			if (CAN_EXTRACT.equals(property)) {
				return sSvc.canExtractResultLinks(currentURL);
			}
		}
		return false;
	}

}
