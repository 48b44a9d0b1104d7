/*
 * Holds the single catalog of error conditions for the search plugin, with its base code taken
 * from ErrorCodeRange.SEARCH.begin(). Each condition is registered once in the static initializer
 * under one of the public name constants. It gets a message and, for the two link-scraping
 * failures only, an extra support hint.
 */
package it.jrc.osint.search;

import it.jrc.osint.operations.ErrorCodeRange;
import it.jrc.osint.operations.ErrorConditionCatalog;

/**
 * This class contains all error conditions for search plugin
 * 
 */
public class ErrorConditions extends ErrorConditionCatalog {
	
	/**
	 * Private ctor - the only instance is the shared errorConditions
	 */
	private ErrorConditions(int baseErrorCode) {
		// The base code is handed on to ErrorConditionCatalog; the only caller passes
		// ErrorCodeRange.SEARCH.begin().
		super(baseErrorCode);
	}
	
	/**
	 * @return the error conditions for the Search Plugin
	 */
	public static ErrorConditions getErrorConditions() {
		return errorConditions;
	}
	
	// Error Condition messages/names
	public static String IMPORT_FAILED_INVALID_FOLDER = "importFailedInvalidFolder";
	/**
	 * These name constants are declared above the singleton field and the static block, and static
	 * initializers run in textual order. So the names are already set when registration runs;
	 * moving them below would register null keys.
	 */
	public static String IMPORT_FAILED_INVALID_FILE = "importFailedInvalidSource";
	public static String IMPORT_FAILED_PARSE_ERROR = "importFailedParseError";
	public static String EXPORT_FAILED = "exportFailed";
	public static String DUPLICATE_BOOKMARK_DELETION_FAILED = "duplicateBookmarkDeletionFailed";
	public static String BOOKMARK_EXTRACTION_FAILED = "bookmarkExtractionFailed";
	public static String NEXT_PAGE_LINK_SCRAPING_FAILED = "nextPageLinkScrapingFailed";
	public static String RESULT_LINK_SCRAPING_FAILED = "resultLinkScrapingFailed";
	
	// Implementation
	private static ErrorConditions errorConditions = new ErrorConditions(ErrorCodeRange.SEARCH.begin());
	static {
		errorConditions.registerErrorCondition(IMPORT_FAILED_INVALID_FOLDER, "Import failed: Source folder invalid or not found"); 
		errorConditions.registerErrorCondition(IMPORT_FAILED_INVALID_FILE, "Import failed: Source file invalid or not found"); 
		errorConditions.registerErrorCondition(IMPORT_FAILED_PARSE_ERROR, "Import failed: No bookmarks found or parse error"); 
		errorConditions.registerErrorCondition(EXPORT_FAILED, "Export failed"); 
		errorConditions.registerErrorCondition(DUPLICATE_BOOKMARK_DELETION_FAILED, "Failed to delete duplicate bookmarks"); 
		errorConditions.registerErrorCondition(BOOKMARK_EXTRACTION_FAILED, "Failed to extract bookmark"); 
		errorConditions.registerErrorCondition(NEXT_PAGE_LINK_SCRAPING_FAILED, "Failed to extract link to next page", "Check link extractor definition or contact support"); 
		errorConditions.registerErrorCondition(RESULT_LINK_SCRAPING_FAILED, "Failed to extract result links", "Check link extractor definition or contact support"); 
	}
}
