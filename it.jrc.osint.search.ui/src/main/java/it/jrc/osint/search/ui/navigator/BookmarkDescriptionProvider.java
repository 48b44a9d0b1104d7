/*
 * Supplies the navigator description for bookmark files. When the search service recognizes an
 * IFile as a bookmark, its contents are parsed into a URLBookmark and the bookmark's URL is
 * returned.
 */
package it.jrc.osint.search.ui.navigator;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.search.SearchService;
import it.jrc.osint.search.URLBookmark;
import it.jrc.osint.search.ui.SearchUIPlugin;
import it.jrc.osint.util.io.FileUtil;
import it.jrc.osint.util.ui.LabelProviderAdapter;

import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.navigator.IDescriptionProvider;

public class BookmarkDescriptionProvider extends LabelProviderAdapter implements IDescriptionProvider {

	private static final Logger log = LogManager.getLogger(BookmarkDescriptionProvider.class.getName());

	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.navigator.IDescriptionProvider#getDescription(java.lang.Object)
	 */
	public String getDescription(Object anElement) {
		
		// Non-file elements, and files the service does not treat as bookmarks, go straight to the
		// null result.
		if (anElement instanceof IFile && getSearchService().isBookmark((IFile) anElement)) {
			
			IFile bookmarkFile = (IFile) anElement;
			InputStream in = null;
			
			try {
				
				SearchService ss = SearchUIPlugin.getSearchService();
				in = bookmarkFile.getContents();
				URLBookmark bookmark = ss.loadBookmark(in);
				return bookmark.getURL();
				
			} catch (Throwable t) {
				// Read or parse failures are logged and fall through to the null result.
				log.error("Failed to load bookmark file", t);
			} finally {
				// Runs on every path, including after the URL has been returned from the try
				// block.
				FileUtil.close(in);
			}
		}
		
		return null;
	}

	private SearchService getSearchService() {
		return SearchUIPlugin.getSearchService();
	}
}
