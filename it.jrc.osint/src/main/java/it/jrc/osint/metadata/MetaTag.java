package it.jrc.osint.metadata;

/**
 * A named element with string attributes and a text value. The *MetaData classes read and write
 * it.
 */
public interface MetaTag {
	
	/**
	 * Get the name of the current element, this is part of the implementation that represents the data embedded into the DocumentMetaItem
	 * @return
	 */
	public String getName();
	
	public String getAttribute(String attributeName);
	
	public void setAttribute(String attributeName, String attributeValue);
	
	public void setValue(String value);
	
	public String getValue();
	
	/**
	 * Set when the tag is created and never changed afterwards.
	 */
	boolean isNew();

}
