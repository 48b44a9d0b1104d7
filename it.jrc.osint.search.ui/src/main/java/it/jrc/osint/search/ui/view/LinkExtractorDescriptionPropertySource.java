/*
 * Shows a LinkExtractorDescription in the property sheet. getPropertyDescriptors() lists eight
 * string ids with their labels, and getPropertyValue() maps each id back to the matching getter on
 * the wrapped description. The ids in the two methods must match exactly: a listed id with no
 * branch shows an empty value.
 */
package it.jrc.osint.search.ui.view;

import it.jrc.osint.search.LinkExtractorDescription;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Properties of a link extractor description selected in the Search Tools view. Read-only: the
 * rows have no cell editor, there is no editable value, nothing is ever reported as set, and set
 * or reset requests are ignored. The description is changed in its editor.
 */
public class LinkExtractorDescriptionPropertySource implements IPropertySource {

	/**
	 * Only referenced, never copied. Each getPropertyValue() call reads the description's current
	 * values.
	 */
	private LinkExtractorDescription description;

	public LinkExtractorDescriptionPropertySource(LinkExtractorDescription led) {
		this.description = led;
	}

	public Object getEditableValue() {
		return null;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		// A fresh list and array are built on every call. The order of adding is the order in
		// which the rows are reported.
		List<IPropertyDescriptor> properties = new ArrayList<IPropertyDescriptor>();
		properties.add(new PropertyDescriptor("name", "Name"));
		properties.add(new PropertyDescriptor("homePageURL", "Homepage URL"));
		properties.add(new PropertyDescriptor("extractURLPattern", "Matches URL"));
		properties.add(new PropertyDescriptor("searchQueryJQuerySelector", "Query Input Field"));
		properties.add(new PropertyDescriptor("resultLinkJQuerySelector", "Result Links"));
		properties.add(new PropertyDescriptor("nextPageJQuerySelector", "Next Page"));
		properties.add(new PropertyDescriptor("siteAlreadyJQuery", "Contains JQuery"));
		properties.add(new PropertyDescriptor("extractResultURLScript", "GroovyScript"));

		return properties.toArray(new IPropertyDescriptor[0]);
	}

	/**
	 * id is compared with equals() on itself, so a null id throws NullPointerException rather than
	 * returning null.
	 */
	public Object getPropertyValue(Object id) {

		if (id.equals("name")) {
			return description.getName();
		} else if (id.equals("homePageURL")) {
			return description.getHomePageURL();
		} else if (id.equals("extractURLPattern")) {
			return description.getExtractURLPattern();
		} else if (id.equals("searchQueryJQuerySelector")) {
			return description.getSearchQueryJQuerySelector();
		} else if (id.equals("resultLinkJQuerySelector")) {
			return description.getResultLinkJQuerySelector();
		} else if (id.equals("nextPageJQuerySelector")) {
			return description.getNextPageJQuerySelector();
		} else if (id.equals("siteAlreadyJQuery")) {
			// String.valueOf turns the value into text, so a boolean shows as "true" or "false"
			// and a null reference as "null".
			return String.valueOf(description.getSiteAlreadyJQuery());
		} else if (id.equals("extractResultURLScript")) {
			return description.getExtractResultURLScript();
		}

		// Any id not listed in getPropertyDescriptors() falls through to null.
		return null;
	}

	public boolean isPropertySet(Object id) {
		return false;
	}

	public void resetPropertyValue(Object id) {

	}

	public void setPropertyValue(Object id, Object value) {

	}

}
