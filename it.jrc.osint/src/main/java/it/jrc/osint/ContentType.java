package it.jrc.osint;

/**
 * Immutable class wrapping a MIME content type.
 * 
 */
public class ContentType {
	/**
	 * Utility instance of this class representing an unknown MIME type 
	 */
	public static ContentType NULL_CONTENT_TYPE = new ContentType("application/x-osint-null", new String[] {"bin"}, true);

	private String mimeType;
	private String[] fileExtensions;
	private boolean binaryType;

	/**
	 * Constructor
	 * @param mimeType the MIME type representation as a String
	 * @param fileExtensions the array of recognized file suffixes for this MIME type
	 * @param isBinaryType <code>true</code> if the MIME type is binary and <code>false</code> if it is textual.
	 */
	public ContentType(String mimeType, String[] fileExtensions, boolean isBinaryType) {
		this.mimeType = mimeType;
		// The caller's array is kept as is, so getFileExtensions hands back the same array and any
		// change to it is seen by this type and its registry entries.
		this.fileExtensions = fileExtensions;
		this.binaryType = isBinaryType;
	}

	/**
	 * Getter of the MIME type string
	 * @return a MIME type such as "application/pdf" or "text/plain".
	 */
	public String getMimeType() {
		return mimeType;
	}
	
	/**
	 * Getter for the array of recognized file extensions for this MIME type.
	 * @return an array of file extensions (no "."-char included) such as "pdf" or "htm"
	 */
	public String[] getFileExtensions() {
		return fileExtensions;
	}
	
	/**
	 * Check for binary types.
	 * @return <code>true</code> if this MIME type represents binary files
	 */
	public boolean isBinary() {
		return binaryType;
	}
	
	/**
	 * Getter of the typical file extension for this MIME type. 
	 * This extension is the first item of {@link #getFileExtensions()}.
	 * @return The usual file extension such as "pdf" or "htm"
	 */
	public String getDefaultFileExtension() {
		// The first entry is the default, e.g. "htm" for HTML gives "html". An empty extension
		// array makes this throw ArrayIndexOutOfBoundsException.
		return fileExtensions[0];
	}

	@Override
	public String toString() {
		return mimeType;
	}
	
}
