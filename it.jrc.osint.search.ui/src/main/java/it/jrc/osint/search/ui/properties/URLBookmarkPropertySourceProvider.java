/*
 * Gives the property sheet a URLBookmarkPropertySource for a selected file. The search service
 * parses the file's contents into a bookmark. The workspace service supplies the file's resource
 * id from its full path, which the source uses for duplicate lookups. Non-file objects and
 * unreadable files yield null.
 */
package it.jrc.osint.search.ui.properties;

import it.jrc.osint.ResourceId;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.search.SearchService;
import it.jrc.osint.search.URLBookmark;
import it.jrc.osint.search.ui.SearchUIPlugin;
import it.jrc.osint.workspace.WorkspaceService;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.IPropertySourceProvider;

public class URLBookmarkPropertySourceProvider implements IPropertySourceProvider {

	private static final Logger log = LogManager.getLogger(URLBookmarkPropertySourceProvider.class.getName());

	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySourceProvider#getPropertySource(java.lang.Object)
	 */
	public IPropertySource getPropertySource(Object object) {
		
		if (object instanceof IFile) {
			
			IFile bookmarkFile = (IFile) object;
			URLBookmark bookmark = loadBookmark(bookmarkFile);
			WorkspaceService ws = SearchUIPlugin.getWorkspaceService();
			ResourceId id = ws.getId(bookmarkFile.getFullPath());
			
			// Only a parsed bookmark produces a source; a failed load returns null even though the
			// id was already looked up.
			if (bookmark != null) {
				return new URLBookmarkPropertySource(bookmark, id);
			}
		}
		
		return null;
	}

	/**
	  * Loads the bookmark stored in the given file, or returns null if it cannot be read.
	  */
	private URLBookmark loadBookmark(IFile aFile) {
		try {
			SearchService ss = SearchUIPlugin.getSearchService();
			return ss.loadBookmark(aFile.getContents());
		} catch (Throwable t) {
			// Catching Throwable turns any read or parse error into a null result; only the file
			// path is logged.
			log.error("Failed to load bookmark from file: " + aFile.getFullPath());
			return null;
		}
		
	}
	
}
