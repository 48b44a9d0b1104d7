package it.jrc.osint.operations;

/**
 * Enumeration represents statuses associated to the fetch operation, that is an
 * the operation that retrieve the content of a web page into a local machine.
 * 
 */
public enum FetchStatus {

	/** The web page was not yet fetched. */
	NOT_FETCHED,

	/** The fetch operation was successful. */
	SUCCESS,

	/** The page was not modified from the last time it was fetched */
	NOT_MODIFIED,

	/** The operation failed. Check the description for more details. */
	FAILED,

	/** The fetched content could not be interpreted by the parser. */
	CONTENT_PARSING_FAILED,

	/** The fetched content type is not supported. */
	CONTENT_NOT_SUPPORTED,

	/** The fetched content is too short: it does not contain useful information */
	CONTENT_TOO_SHORT,

	/** The status is not known */
	UNKNOWN;

}
