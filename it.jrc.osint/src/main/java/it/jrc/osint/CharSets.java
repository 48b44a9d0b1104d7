package it.jrc.osint;

/**
 * Constants for character encodings.
 * 
 */
public class CharSets {
	/**
	 * Default character encoding: UTF-8.
	 */
	public final static String DEFAULT_UTF_8 = "UTF-8";
	/**
	 * Default character encoding for the platform which runs this JVM
	 */
	public final static String PLATFORM_DEFAULT_ENCODING = System.getProperty("file.encoding"); 
}
