package it.jrc.osint.ui.browser;

import org.eclipse.swt.browser.Browser;

/**
 * Adapts an Editor for interaction with internal Browser
 */
public interface BrowserContainer {
	/**
	 * Get the underlying browser from the editor
	 * @return
	 */
	public Browser getBrowser();
	
	/**
	 * Get name of the document loaded
	 * @return
	 */
	public String getTitle();
}
