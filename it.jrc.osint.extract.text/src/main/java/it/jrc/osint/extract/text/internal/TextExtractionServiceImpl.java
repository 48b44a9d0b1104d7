package it.jrc.osint.extract.text.internal;

import it.jrc.osint.ContentType;
import it.jrc.osint.ContentTypes;
import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.extract.text.ErrorConditions;
import it.jrc.osint.extract.text.TextExtractionProvider;
import it.jrc.osint.extract.text.TextExtractionService;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.operations.OperationStatus;
import it.jrc.osint.util.event.EventBroker;
import it.jrc.osint.util.io.FileUtil;
import it.jrc.osint.workspace.WorkspaceService;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.tika.Tika;

/**
 * Keeps extraction providers keyed by file extension. Content type comes from a registered
 * extension first and from Tika otherwise.
 */
public class TextExtractionServiceImpl implements TextExtractionService {

	/** The log */
	private static final Logger log = LogManager.getLogger(TextExtractionServiceImpl.class
			.getCanonicalName());

	/**
	 * Registry for the extraction providers by file extension
	 */
	private Map<String, TextExtractionProviderRegistration> providerRegistry = new HashMap<String, TextExtractionProviderRegistration>();

	
	/**
	 * The constructor arguments are not used.
	 */
	public TextExtractionServiceImpl(EventBroker eventBroker, WorkspaceService ws) {

	}
	
	
	/**
	 * Starts the Text Extraction Service.
	 */
	public void start() {
		registerExtractionProviders();

	}

	/**
	 * A later registration for the same extension replaces an earlier one. Each content type gets
	 * its own provider instance.
	 */
	private void registerExtractionProviders() {

		register(ContentTypes.HTML, new HTMLTextExtractionProvider());
		register(ContentTypes.TEXT, new TextTextExtractionProvider());
		register(ContentTypes.OSINT_META_FILE, new OSINTDocumentTextExtractionProvider());
		register(ContentTypes.XML, new TikaTextExtractionProvider());
		register(ContentTypes.MSWORD, new TikaTextExtractionProvider());
		register(ContentTypes.EXCEL, new TikaTextExtractionProvider());
		register(ContentTypes.POWERPOINT, new TikaTextExtractionProvider());
		register(ContentTypes.OFFICE_OPEN_XML_DOC, new TikaTextExtractionProvider());
		register(ContentTypes.OFFICE_OPEN_XML_EXCEL, new TikaTextExtractionProvider());
		register(ContentTypes.OFFICE_OPEN_XML_POWERPOINT, new TikaTextExtractionProvider());
		register(ContentTypes.OPEN_DOCUMENT_TEXT, new TikaTextExtractionProvider());
		register(ContentTypes.OPEN_DOCUMENT_PRESENTATION, new TikaTextExtractionProvider());
		register(ContentTypes.OPEN_DOCUMENT_SPREADSHEET, new TikaTextExtractionProvider());
		register(ContentTypes.PDF, new TikaTextExtractionProvider());
	}

	
	
	@Override
	public String detectContentType(InputStream in, String fileName) {
		String contentType = null;

		// Check the registry first
		TextExtractionProviderRegistration registration = getRegistry().get(FileUtil.getFileExtension(fileName));
		// A registered extension decides the type without reading the stream, and the stream is
		// still closed. For example, a name with an HTML extension yields the HTML MIME type.
		if (registration != null) {
			contentType = registration.contentType; 
			FileUtil.close(in);
			return contentType;
		}
		
		// proceed with Tika detection
		try {
			// On IOException the result stays null. The stream is closed in every case.
			contentType = getTika().detect(in, fileName);	
		} catch (IOException e) {
			log.error("Failed to detect content type", e);
		} finally {
			FileUtil.close(in);
		}
		return contentType;
	}

	/**
	 * Verifies if there is a text extraction provider for the give content type that can extract the text from a file of the given
	 * content type.
	 * 
	 * @see it.jrc.osint.extract.text.TextExtractionService#canExtract(java.lang.String)
	 */
	@Override
	public boolean canExtract(String contentType) {
		// Null means no content type was detected, so nothing can extract it.
		if (contentType == null) {
			return false;
		}
		TextExtractionProvider provider = findProviderForContentType(contentType);
		if (provider != null) {
			return true;
		}

		return false;
	}

	/**
	 * @see it.jrc.osint.extract.text.TextExtractionService#extract(java.io.InputStream,
	 *      java.lang.String, it.jrc.osint.DocumentMetaItem)
	 */
	@Override
	public OperationStatus extract(InputStream in, String fileName,
			DocumentMetaItem metaItem) {

		try {
			String fileExtension = FileUtil.getFileExtension(fileName);
			// The provider is chosen by file extension, not by content type. A type Tika detected
			// for an unregistered extension can pass canExtract yet get
			// EXTRACTION_PROVIDER_NOT_FOUND here.
			TextExtractionProvider tep = findProviderForFileExtension(fileExtension);
			if (tep != null) {
				return tep.extract(in, metaItem);
			}

			return new OperationStatus(ErrorConditions.getErrorConditions().getErrorCondition(ErrorConditions.EXTRACTION_PROVIDER_NOT_FOUND));

		} finally {
			// The stream is always closed here, whatever the provider does with it.
			FileUtil.close(in);
		}
	}

	
	/**
	 * Registers a text extraction provider
	 * 
	 * @param fileExtensions
	 *            the file extensions associated with this content type
	 * @param provider
	 *            the text extraction provider
	 */
	public void register(String contentType, String[] fileExtensions,
			TextExtractionProvider provider) {

		TextExtractionProviderRegistration registration = new TextExtractionProviderRegistration(
				contentType, fileExtensions, provider);
		// Any registration already stored under one of these extensions is overwritten.
		for (String ext : fileExtensions) {
			providerRegistry.put(ext, registration);
		}
	}
	
	/**
	 * Registers a provider for a content type 
	 * @param contentType
	 * @param provider
	 */
	public void register(ContentType contentType, TextExtractionProvider provider) {
		TextExtractionProviderRegistration registration = new TextExtractionProviderRegistration(
				contentType.getMimeType(), contentType.getFileExtensions(), provider);
		for (String ext : contentType.getFileExtensions()) {
			providerRegistry.put(ext, registration);
		}
	}

	/**
	 * Finds a text extraction provider for the given file extension
	 * 
	 * @param fileExtension
	 * @return the provider, or null if none is registered
	 */
	TextExtractionProvider findProviderForFileExtension(String fileExtension) {

		TextExtractionProviderRegistration reg = getRegistry().get(
				fileExtension);

		if (reg != null) {
			return reg.provider;
		}

		return null;
	}
	
	
	/**
	 * Finds a text extraction provider for the given content type
	 * 
	 * @param contentType
	 * @return the provider, or null if none is registered
	 */
	TextExtractionProvider findProviderForContentType(String contentType) {

		
		// A registration is stored once per extension, so it may be visited several times. HashMap
		// order is unspecified, so when several registrations share a content type, which provider
		// is returned is not defined.
		for (Iterator iterator = getRegistry().values().iterator(); iterator.hasNext();) {
			TextExtractionProviderRegistration reg = (TextExtractionProviderRegistration) iterator.next();
			if (reg.getContentType().equals(contentType)) {
				return reg.provider;
			}
		}
		return null;
	}

	/**
	 * Returns the text extraction providers registry
	 */
	private Map<String, TextExtractionProviderRegistration> getRegistry() {
		return providerRegistry;
	}

	/**
	 * Returns a Tika instance
	 */
	private Tika getTika() {
		return TikaInstanceProvider.getTika();
	}

	/**
	 * Container for the text extraction providers used by the Text Extraction
	 * service
	 */
	private class TextExtractionProviderRegistration {
		private TextExtractionProvider provider;
		private String[] fileExtensions;
		private String contentType;

		TextExtractionProviderRegistration(String contentType, String[] fileExtensions,
				TextExtractionProvider provider) {
			this.provider = provider;
			this.fileExtensions = fileExtensions;
			this.contentType = contentType;
		}
		
		boolean hasExtension(String fileExtension) {
			for (String ext : fileExtensions) {
				// Match is exact and case-sensitive.
				if (ext.equals(fileExtension)) {
					return true;
				}
			}
			return false;
		}

		String getContentType() {
			return contentType;
		}
		
	}
	
	
}
