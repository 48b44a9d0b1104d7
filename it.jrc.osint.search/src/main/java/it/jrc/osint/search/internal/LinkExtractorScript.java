/*
 * Names the three functions a Groovy extractor script may define, and declares one Java call for
 * each that dispatches to it.
 */
package it.jrc.osint.search.internal;

public interface LinkExtractorScript {
	
	public static final String SCRIPT_FUNCTION_EXTRACT_RESULT_URL = "extractResultURL";
	public static final String SCRIPT_FUNCTION_EXTRACT_NEXT_PAGE_URL = "extractNextPageURL";
	public static final String SCRIPT_FUNCTION_FILTER_RESULT_URL = "filterResultURL";

	String extractNextPageURL(String URL, int pageIndex);

	String extractResultURL(String URL);

	boolean filterResultURL(String URL);
}
