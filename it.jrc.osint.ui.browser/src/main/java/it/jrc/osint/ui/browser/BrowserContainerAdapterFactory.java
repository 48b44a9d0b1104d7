/*
 * Adapts the OSINTWebBrowserEditor to BrowserContainer through the Eclipse adapter mechanism,
 * wrapping the editor in a small delegate that forwards browser and title requests to it.
 */
package it.jrc.osint.ui.browser;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.swt.browser.Browser;

public class BrowserContainerAdapterFactory implements IAdapterFactory {
	/**
	 * Specialized implementation of the BrowserContainer interface
	 */
	private class SearchBrowserInstanceAdapter implements BrowserContainer {
		// ref to the underlying editor object
		private OSINTWebBrowserEditor browserEditor;
		
		public SearchBrowserInstanceAdapter(OSINTWebBrowserEditor browserEditor) {
			this.browserEditor = browserEditor;
		}

		public Browser getBrowser() {
			return browserEditor.getBrowser();
		}
		
		public String getTitle() {
			return browserEditor.getTitle();
		}
	}
	
	public BrowserContainerAdapterFactory() {
		super();
	}

	@Override
	@SuppressWarnings({"unchecked", "rawtypes"})
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		// Each matching call builds a new wrapper around the same editor, and any other type pair
		// yields null, meaning no adapter.
		if(adapterType == BrowserContainer.class && adaptableObject instanceof OSINTWebBrowserEditor) {
			OSINTWebBrowserEditor browserEditor = (OSINTWebBrowserEditor)adaptableObject;
			return new SearchBrowserInstanceAdapter(browserEditor);
		}
		return null;
	}

	@Override
	public Class[] getAdapterList() {
		// Lists the one adapter type getAdapter can produce.
		return new Class[] { BrowserContainer.class };
	}

}
