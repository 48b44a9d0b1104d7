/*
 * Holds repository attributes of a document in the repository meta tag: resource id, whether text
 * was extracted, linked file, content type, binary hash and file name. Both constructors reject a
 * null tag with IllegalArgumentException, so the instance methods use the tag without further
 * checks. Booleans and ids are stored as strings and converted on access, and a static helper
 * reads the id straight from a DocumentMetaItem.
 */
package it.jrc.osint.metadata;

import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.ResourceId;
import it.jrc.osint.logging.Logger;

/**
 * Meta data about the repository.
 * 
 */
public class RepositoryMetaData {

	public static final String NAME = "repository";

	private static final String ID = "id";

	private static final String TEXT_EXTRACTION_SUCCESSFUL = "text-extracted";

	private static final String LINKED_FILE = "linked-file";

	private static final String CONTENT_TYPE_ID = "content-type";

	private static final String BINARY_HASH = "binary-hash";

	private static final String FILENAME = "filename";

	private MetaTag mt;

	/**
	 * Fails fast with IllegalArgumentException when the item returns no repository tag.
	 */
	public RepositoryMetaData(DocumentMetaItem dmi) {
		MetaTag tag = dmi.getTag(NAME);
		if (tag == null) {
			throw new IllegalArgumentException(
					"Could not find MetaTag for NAME");
		}
		mt = tag;
	}

	public RepositoryMetaData(MetaTag mdc) {
		if (mdc == null) {
			throw new IllegalArgumentException("Assigned null MetaTag");
		}
		this.mt = mdc;
	}

	public boolean isTextExtracted() {
		String textExtraction = mt.getAttribute(TEXT_EXTRACTION_SUCCESSFUL);
		// Only the exact text "true" counts; "TRUE", "yes" or a missing attribute all give false.
		if (textExtraction != null && "true".equals(textExtraction)) {
			return true;
		}
		return false;
	}

	public void setTextExtracted(boolean extracted) {
		mt.setAttribute(TEXT_EXTRACTION_SUCCESSFUL, Boolean.toString(extracted));
	}

	/**
	 * Convenience method to obtain the resource id associated to a
	 * DocumentMeta item. It also handles the case where no ID is available.
	 * 
	 * @param dmi
	 * @return
	 */
	public static ResourceId getResourceId(DocumentMetaItem dmi) {
		String resourceIdStr = dmi.getTag(NAME).getAttribute(ID);

		// Unlike the instance getter, a missing id becomes ResourceId.NULL_ID instead of being
		// passed to the ResourceId constructor.
		if (resourceIdStr == null) {
			return ResourceId.NULL_ID;
		}

		return new ResourceId(resourceIdStr);
	}

	public ResourceId getResourceId() {
		// The stored value, null included, goes straight to the ResourceId constructor with no
		// NULL_ID substitution.
		String resourceIdStr = mt.getAttribute(ID);
		return new ResourceId(resourceIdStr);
	}

	public void setResourceId(ResourceId id) {
		if (id == null) {
			throw new IllegalArgumentException("ResourceId is null");
		}
		// The id is stored in its toString form, and getResourceId rebuilds it from that string.
		mt.setAttribute(ID, id.toString());
	}

	public String getLinkedFile() {
		return mt.getAttribute(LINKED_FILE);
	}

	public void setLinkedFile(String linkedFile) {
		mt.setAttribute(LINKED_FILE, linkedFile);
	}

	public String getContentTypeId() {
		return mt.getAttribute(CONTENT_TYPE_ID);
	}

	public void setContentTypeId(String contentTypeId) {
		mt.setAttribute(CONTENT_TYPE_ID, contentTypeId);
	}

	public String getBinaryHash() {
		return mt.getAttribute(BINARY_HASH);
	}

	public void setBinaryHash(String binaryHash) {
		mt.setAttribute(BINARY_HASH, binaryHash);
	}

	public String getFileName() {
		return mt.getAttribute(FILENAME);
	}

	public void setFileName(String fileName) {
		mt.setAttribute(FILENAME, fileName);
	}

	/**
	 * Dump current state to the logging system.
	 * 
	 * @param log
	 */
	public void dump(Logger log) {
		log.debug("---Repository Meta Data ---");
		log.debug("ResourceId: \t\t" + getResourceId().toString());
		log.debug("TextExtractionSuccess: \t\t" + isTextExtracted());
		log.debug("LinkedFile: \t\t" + getLinkedFile());
		log.debug("ContentTypeId: \t\t" + getContentTypeId());
		log.debug("FileName: \t\t" + getFileName());
	}

}
