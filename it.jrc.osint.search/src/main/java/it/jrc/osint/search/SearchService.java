package it.jrc.osint.search;

import it.jrc.osint.ResourceId;
import it.jrc.osint.operations.OperationStatus;
import it.jrc.osint.workspace.CaseProject;

import java.io.InputStream;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.browser.Browser;

/**
 * Service for result link extraction, bookmark storage, duplicate marking, and bookmark import and
 * export.
 */
public interface SearchService {
	/**
	 * Marker type for marking duplicate bookmarks
	 */
	public static final String MARKER_TYPE_DUPLICATE_BOOKMARK = SearchPlugin.PLUGIN_ID + ".duplicateBookmarkMarker";
	/**
	 * Attribute key used on MARKER_TYPE_DUPLICATE_BOOKMARK markers. That marker type is prefixed
	 * with PLUGIN_ID, so renaming the plugin id also changes the marker type existing markers were
	 * created with.
	 */
	public static final String MARKER_ATTRIBUTE_ORIGINAL_BOOKMARK_PATH = "originalBookmarkPath";
	
	/**
	 * Check if the <url>link</url> has been defined as a search hit on search engine
	 * @param queryString
	 * @return
	 */
	boolean canExtractResultLinks(String queryString);
	
	/**
	 * extract result-link from source via javascript
	 * @param queryString
	 * @param project
	 * @param chromepage
	 * @return
	 */
	String extractResultLinks(String queryString, CaseProject project, Browser chromepage);

	/**
	 * @return the preferences for link extraction
	 */
	LinkExtractionPreferences getLinkExtractionPreferences();

	/**
	 * Read a LinkExtractorDescription from the specified InputStream
	 * @param pageStream
	 * @return
	 */
	LinkExtractorDescription loadLinkExtractorDescription(InputStream pageStream);
	
	/**
	 * Save the specified LinkExtractorDescription and return the content as InputStream
	 * @param desc
	 * @return
	 */
	InputStream saveLinkExtractorDescription(LinkExtractorDescription desc);

	/**
	 * Create a new URLBookmark
	 * @param url
	 * @return a new URLBookmark 
	 */
	URLBookmark createBookmark(String url);

	/**
	 * Checks whether the specified file is a bookmark file
	 * @param file
	 * @return true iff file is a bookmark file
	 */
	boolean isBookmark(IFile file);
	/**
	 * Counterpart of isBookmark for document files.
	 */
	public boolean isDocument(IFile file);
	
	/**
	 * @param ResourceId for a bookmark resource
	 * @return true if a DUPLICATE_BOOKMARK marker is associated with the bookmark file pointed by the resId
	 */
	boolean isDuplicateBookmark(ResourceId resId);
	
	/**
	 * @param ResourceId for a bookmark resource
	 * @return the IPath of the bookmark original resource associated with this duplicate bookmark
	 */
	IPath getOriginalOfDuplicateBookmark(ResourceId resId);

	/**
	 * Save the specified URlBookmark and return the content as InputStream
	 * @param urlBookmark
	 * @return
	 */
	InputStream saveBookmark(URLBookmark urlBookmark);

	/**
	 * Create a URLBookmark by loading content from a stream
	 * @param inputStream
	 * @return a new URLBookmark 
	 */
	URLBookmark loadBookmark(InputStream inputStream);
	
	/**
	 * Load a URLBookmark from a file with the specified ResourceId
	 * @param resId
	 * @return an URLBookmark loaded from the file pointed by resId
	 */
	URLBookmark loadBookmark(ResourceId resId);

	/**
	 * Load all bookmark files contained in <folder>
	 * @param folder
	 * @return the list of bookmarks contained in folder
	 */
	List<URLBookmark> loadBookmarks(IFolder folder);
	
	/**
	 * Invoked by the browser when the url has been loaded
	 */
	void signalURLLoaded();

	/**
	 * Link extractor descriptions known to the service, in the model form used by
	 * loadLinkExtractorDescription.
	 */
	List<LinkExtractorDescription> getLinkExtractorDescriptions();
	
	/**
	 * Creates an unsaved description. Use saveLinkExtractorDescription to get its content as a
	 * stream.
	 */
	LinkExtractorDescription createLinkExtractorDescription();

	/**
	 * Remove duplicate bookmarks from folder
	 * @param folder the parent folder
	 */
	OperationStatus deleteDuplicateBookmarks(IFolder folder);
	
	/** 
	 * Find and mark duplicate links in all bookmarks in project
  	*/
    void findDuplicateBookmarks(CaseProject sourceProject);
    
	String getBookmarkTitle(IFile resource);
	
	/**
	 * @return a BookmarkExporter
	 */
	BookmarkExporter getExporter();
	
	/**
	 * @return a BookmarkImporter
	 */
	BookmarkImporter getImporter();
}
