package it.jrc.osint;

import java.util.HashMap;
import java.util.Map;

/**
 * Central registry of MIME types for the OSINT library.
 * MIME types are registered in a static initializer and may be looked up with
 * {@link #getContentTypeByFileExtension(String)} and
 * {@link #getContentTypeByMimeType(String)}.
 * 
 */
public class ContentTypes {
	/**
	 * MIME type "text/plain"
	 */
	public static final String TEXT_PLAIN = "text/plain";
	/**
	 * MIME type "text/html"
	 */
	public static final String TEXT_HTML = "text/html";
	/**
	 * MIME type "application/pdf"
	 */
	public static final String APPLICATION_PDF = "application/pdf";
	/**
	 * MIME type "application/x-osint-meta"
	 */
	public static final String APPLICATION_OSINT_META_FILE = "application/x-osint-meta";
	/**
	 * MIME type "application/xml"
	 */
	public static final String APPLICATION_XML = "application/xml";

	/**
	 * MIME type "application/msword"
	 */
	public static final String APPLICATION_MSWORD = "application/msword";
	/**
	 * MIME type "application/vnd.ms-excel"
	 */
	public static final String APPLICATION_EXCEL = "application/vnd.ms-excel";
	/**
	 * MIME type "application/vnd.ms-powerpoint"
	 */
	public static final String APPLICATION_POWERPOINT = "application/vnd.ms-powerpoint";

	/**
	 * MIME type "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
	 */
	public static final String APPLICATION_OFFICE_OPEN_XML_DOC = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
	/**
	 * MIME type "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
	 */
	public static final String APPLICATION_OFFICE_OPEN_XML_EXCEL = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
	/**
	 * MIME type "application/vnd.openxmlformats-officedocument.presentationml.presentation"
	 */
	public static final String APPLICATION_OFFICE_OPEN_XML_POWERPOINT = "application/vnd.openxmlformats-officedocument.presentationml.presentation";

	/**
	 * MIME type "application/vnd.oasis.opendocument.text"
	 */
	public static final String APPLICATION_OPEN_DOCUMENT_TEXT = "application/vnd.oasis.opendocument.text";
	/**
	 * MIME type "application/vnd.oasis.opendocument.spreadsheet"
	 */
	public static final String APPLICATION_OPEN_DOCUMENT_SPREADSHEET = "application/vnd.oasis.opendocument.spreadsheet";
	/**
	 * MIME type "application/vnd.oasis.opendocument.presentation"
	 */
	public static final String APPLICATION_OPEN_DOCUMENT_PRESENTATION = "application/vnd.oasis.opendocument.presentation";
	
	/**
	 * Predefined ContentType instance for MIME type "text/plain".
	 */
	public static final ContentType TEXT = new ContentType(TEXT_PLAIN, new String[] {"txt"}, false);
	/**
	  * Predefined ContentType instance for MIME type "text/html".
	  */
	public static final ContentType HTML = new ContentType(TEXT_HTML, new String[] {"html","htm"}, false);
	/**
	 * Predefined ContentType instance for MIME type "application/pdf".
	 */
	public static final ContentType PDF = new ContentType(APPLICATION_PDF, new String[] {"pdf"}, true);
	/**
	 * Predefined ContentType instance for MIME type "application/x-osint-meta".
	 */
	public static final ContentType OSINT_META_FILE = new ContentType(APPLICATION_OSINT_META_FILE, new String[] {"osd"}, false);
	/**
	 * Predefined ContentType instance for MIME type "application/xml".
	 */
	public static final ContentType XML = new ContentType(APPLICATION_XML, new String[] {"xml"}, false);

	
	/**
	 * Predefined ContentType instance for MIME type "application/msword".
	 */
	public static final ContentType MSWORD = new ContentType(APPLICATION_MSWORD, new String[] {"doc","dot"}, true);
	/**
	 * Predefined ContentType instance for MIME type "application/vnd.ms-excel".
	 */
	public static final ContentType EXCEL = new ContentType(APPLICATION_EXCEL, new String[] {"xls","xlm","xla","xlc","xlt","xlw","xll","xld"}, true);
	/**
	 * Predefined ContentType instance for MIME type "application/vnd.ms-powerpoint".
	 */
	public static final ContentType POWERPOINT = new ContentType(APPLICATION_POWERPOINT, new String[] {"ppt","ppz","pps","pot","ppa"}, true);
	
	/**
	 * Predefined ContentType instance for MIME type "application/vnd.openxmlformats-officedocument.wordprocessingml.document".
	 */
	public static final ContentType OFFICE_OPEN_XML_DOC = new ContentType(APPLICATION_OFFICE_OPEN_XML_DOC, new String[] {"docx"}, true);
	/**
	 * Predefined ContentType instance for MIME type "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".
	 */
	public static final ContentType OFFICE_OPEN_XML_EXCEL = new ContentType(APPLICATION_OFFICE_OPEN_XML_EXCEL, new String[] {"xlsx"}, true);
	/**
	 * Predefined ContentType instance for MIME type "application/vnd.openxmlformats-officedocument.presentationml.presentation".
	 */
	public static final ContentType OFFICE_OPEN_XML_POWERPOINT = new ContentType(APPLICATION_OFFICE_OPEN_XML_POWERPOINT, new String[] {"pptx","thmx"}, true);
	
	/**
	 * Predefined ContentType instance for MIME type "application/vnd.oasis.opendocument.text".
	 */
	public static final ContentType OPEN_DOCUMENT_TEXT = new ContentType(APPLICATION_OPEN_DOCUMENT_TEXT, new String[] {"odt"}, true);
	/**
	 * Predefined ContentType instance for MIME type "application/vnd.oasis.opendocument.spreadsheet".
	 */
	public static final ContentType OPEN_DOCUMENT_SPREADSHEET = new ContentType(APPLICATION_OPEN_DOCUMENT_SPREADSHEET, new String[] {"ods"}, true);
	/**
	 * Predefined ContentType instance for MIME type "application/vnd.oasis.opendocument.presentation".
	 */
	public static final ContentType OPEN_DOCUMENT_PRESENTATION = new ContentType(APPLICATION_OPEN_DOCUMENT_PRESENTATION, new String[] {"odp"}, true);
	
	
	/**
	 * Both maps must be declared above the static block: static fields initialize in source order,
	 * and register would otherwise find them null. Keys match exactly, so lookups are
	 * case-sensitive.
	 */
	private static Map<String, ContentType> extensionMap = new HashMap<String, ContentType>();
	private static Map<String, ContentType> mimeMap = new HashMap<String, ContentType>();
	
	static {
		// A later registration replaces an earlier one that shares an extension or MIME string, so
		// order decides the winner. NULL_CONTENT_TYPE is never registered, so "bin" stays unknown.
		register(TEXT);
		register(HTML);
		register(PDF);
		register(XML);

		register(OSINT_META_FILE);

		register(MSWORD);
		register(EXCEL);
		register(POWERPOINT);

		register(OFFICE_OPEN_XML_DOC);
		register(OFFICE_OPEN_XML_EXCEL);
		register(OFFICE_OPEN_XML_POWERPOINT);
		
		register(OPEN_DOCUMENT_TEXT);
		register(OPEN_DOCUMENT_SPREADSHEET);
		register(OPEN_DOCUMENT_PRESENTATION);
	}
	
	/**
	 * Each extension maps to the type, but the MIME string is stored once. For example, EXCEL adds
	 * eight extension keys and one MIME key.
	 */
	private static void register(ContentType type) {
		for (String ext : type.getFileExtensions()) {
			extensionMap.put(ext, type);
		}
		mimeMap.put(type.getMimeType(), type);
	}

	/**
	 * Static check for known MIME types with a given file extension
	 * @param fileExtension some String as file extension (no "."-char included)
	 * @return <code>true</code> if the given string is a file extension for a registered MIME type
	 */
	public static boolean containsFileExtension(String fileExtension) {
		// A leading dot never matches, so ".pdf" gives false. Upper case also fails, so "PDF"
		// gives false. A null argument gives false.
		return extensionMap.containsKey(fileExtension);
	}

	/**
	 * Getter of {@link ContentType} instance for a given file extension
	 * @param fileExtension some String as file extension (no "."-char included)
	 * @return the ContentType instance registered for the given file extension or 
	 * 		<code>null</code> if the extension is unknown.
	 */
	public static ContentType getContentTypeByFileExtension(String fileExtension) {
		// Returns null rather than NULL_CONTENT_TYPE for an unknown extension, so callers must
		// check the result.
		return extensionMap.get(fileExtension);
	}
	
	/**
	 * ContentType lookup from MIME type strings
	 * @param mimeType the MIME type of interest
	 * @return the ContentType instance associated to this MIME type or 
	 * 		<code>null</code> if {@code mimeType} is not registered.
	 */
	public static ContentType getContentTypeByMimeType(String mimeType) {
		// Needs an exact match. A value with parameters such as "text/html; charset=UTF-8" returns
		// null.
		return mimeMap.get(mimeType);
	}
	
	
}
