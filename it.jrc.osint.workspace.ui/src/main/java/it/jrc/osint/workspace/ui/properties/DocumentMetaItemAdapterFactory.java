/*
 * Adapts DocumentMetaItem objects to IPropertySource so the properties view can show their
 * metadata. Each request wraps the item in a new DocumentMetaItemPropertySource, and any other
 * object or adapter type yields null.
 */
package it.jrc.osint.workspace.ui.properties;

import it.jrc.osint.DocumentMetaItem;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Creates wrapper property sources around DocumentMetaItem to be used in properties view.
 * 
 */
public class DocumentMetaItemAdapterFactory implements IAdapterFactory {

	
	@SuppressWarnings("unchecked")
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		
		if ( adapterType == IPropertySource.class && adaptableObject instanceof DocumentMetaItem ) {
			return new DocumentMetaItemPropertySource ( (DocumentMetaItem) adaptableObject );
		}
		
		return null;
	}

	
	@SuppressWarnings("unchecked")
	public Class[] getAdapterList() {		
		return new Class[] { IPropertySource.class };
	}

}
