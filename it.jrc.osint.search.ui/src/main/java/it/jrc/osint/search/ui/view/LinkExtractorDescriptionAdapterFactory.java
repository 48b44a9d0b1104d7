/*
 * Lets the Eclipse adapter mechanism turn a link extractor description into an IPropertySource, so
 * property views can show it. getAdapterList advertises that single type, and getAdapter builds a
 * new property source around the description on each request.
 */
package it.jrc.osint.search.ui.view;

import it.jrc.osint.search.LinkExtractorDescription;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.views.properties.IPropertySource;

public class LinkExtractorDescriptionAdapterFactory implements
		IAdapterFactory {

	public LinkExtractorDescriptionAdapterFactory() {
		super();
	}

	@SuppressWarnings("unchecked")
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		// Any other adapter type or object gets null, which the adapter mechanism reads as "cannot
		// adapt".
		if (adapterType == IPropertySource.class &&
				adaptableObject instanceof LinkExtractorDescription )
			return new LinkExtractorDescriptionPropertySource(
					(LinkExtractorDescription) adaptableObject);
		return null;
	}

	@SuppressWarnings("unchecked")
	public Class[] getAdapterList() {
		return new Class[] { IPropertySource.class };
	}
}
