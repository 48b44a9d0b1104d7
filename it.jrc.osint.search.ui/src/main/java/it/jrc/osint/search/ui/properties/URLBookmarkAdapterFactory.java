package it.jrc.osint.search.ui.properties;

import it.jrc.osint.search.URLBookmark;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.views.properties.IPropertySource;

public class URLBookmarkAdapterFactory implements IAdapterFactory {

	/** This adapter factory returns an IPropertySource only if the 
	  * adapterType is IPropertySource, and the object is an URLBookmark instance
	  */
	public Object getAdapter(Object adaptableObject, Class adapterType) {

		// The class is compared by identity, so only a request for exactly IPropertySource is
		// answered. Each call builds a new property source.
		if (adapterType == IPropertySource.class && adaptableObject instanceof URLBookmark) {
			return new URLBookmarkPropertySource((URLBookmark) adaptableObject);
		} else {
			return null;
		}
		
	}

	/**
	 * Must list exactly the types getAdapter can return.
	 */
	public Class[] getAdapterList() {
		return new Class[] { IPropertySource.class };
	}

}
