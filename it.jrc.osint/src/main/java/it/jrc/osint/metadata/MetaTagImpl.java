package it.jrc.osint.metadata;

import it.jrc.rss.SimpleElement;

/**
 * Represents an item extracted from the DocumentMetaData
 * 
 */

public class MetaTagImpl implements MetaTag {

	/**
	 * The underlying element
	 */
	private SimpleElement element;

	/**
	 * True if the entity is new, false if the entity is just been analyzed
	 */
	private boolean isNew;

	/**
	 * isNew is fixed here. No setter exists, so it cannot change later.
	 */
	public MetaTagImpl(SimpleElement se, boolean isNew) {
		this.element = se;
		this.isNew = isNew;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see it.jrc.osint.metadata.MetaTag#getAttribute(java.lang.String)
	 */
	public String getAttribute(String attributeName) {
		return element.getAttributeValue(attributeName);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see it.jrc.osint.metadata.MetaTag#setAttribute(java.lang.String,
	 * java.lang.String)
	 */
	public void setAttribute(String attributeName, String attributeValue) {
		element.setAttribute(attributeName, attributeValue);
	}

	/* (non-Javadoc)
	 * @see it.jrc.osint.metadata.MetaTag#getName()
	 */
	public String getName() {
		return element.getName();
	}

	/**
	 * Get the direct underlying representation of the entity typically SimpleElement
	 * @return
	 */
	public SimpleElement getSimpleElement() {
		return element;
	}

	/* (non-Javadoc)
	 * @see it.jrc.osint.metadata.MetaTag#isNew()
	 */
	public boolean isNew() {
		return isNew;
	}

	/* (non-Javadoc)
	 * @see it.jrc.osint.metadata.MetaTag#setValue(java.lang.String)
	 */
	public void setValue(String value) {
		element.setValue(value);
	}

	/* (non-Javadoc)
	 * @see it.jrc.osint.metadata.MetaTag#getValue()
	 */
	public String getValue() {
		return element.getValue();
	}

}
