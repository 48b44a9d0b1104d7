/*
 * Reads and writes the source attribute of the acquisition meta tag, which records how a document
 * was obtained; the SOURCE_ constants are the values offered for it. No state is kept here, so
 * every change lands directly in the wrapped MetaTag.
 */
package it.jrc.osint.metadata;

import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.logging.Logger;

/**
 * Wrapper around the content of an &lt;acquisition&gt; element.
 * 
 */
public class AcquisitionMetaData {

	public static final String NAME = "acquisition";

	private static final String SOURCE = "source";

	public static final String SOURCE_GRABBER = "HTTP Web Grabber";

	public static final String SOURCE_CRAWLER = "HTTP Web Crawler";

	public static final String SOURCE_IMPORT = "Import local disk";

	private MetaTag mt;

	public AcquisitionMetaData(MetaTag mdc) {
		this.mt = mdc;
	}

	public AcquisitionMetaData(DocumentMetaItem metaItem) {
		// Looks up the tag named acquisition on the item and keeps a reference, not a copy, so
		// later reads and writes go through that tag.
		this.mt = metaItem.getTag(NAME);
	}

	public String getSource() {
		return mt.getAttribute(SOURCE);
	}

	public void setSource(String source) {
		mt.setAttribute(SOURCE, source);
	}

	/**
	 * Dump current state to the logging system.
	 * 
	 * @param log
	 */
	public void dump(Logger log) {
		log.debug("---Acquisition Meta Data ---");
		log.debug("Source: \t\t" + getSource());
	}

}
