package it.jrc.osint.extract;

import it.jrc.rss.RSSItem;

import java.io.InputStream;

/**
 * Basic interface for classes that are responsible of extracting text from raw source documents
 */
public interface TextExtractor {
	
	/**
	 * Reads text from the given input stream, based on the context of the given
	 * {@link RSSItem} to as much metadata information as needed for the extraction
	 * of the text. 
	 * @param is the {@link InputStream} containing the raw document data from which the
	 * text has to be extracted.
	 * @param context the RSS item representing the document for which the text has to 
	 * be extracted.
	 * @return true if the process was successful, false otherwise.
	 */
	boolean extract(InputStream is,RSSItem context);

}
