/*
 * Labels navigator items with a bookmark title. Only existing files with the obm extension get
 * text, looked up through the search service; every other element gets null.
 */
package it.jrc.osint.search.ui.navigator;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.search.ui.SearchUIPlugin;
import it.jrc.osint.util.ui.LabelProviderAdapter;

import org.eclipse.core.resources.IFile;

public class BookmarkTitleLabelProvider extends LabelProviderAdapter {

	private static final Logger log = LogManager.getLogger(BookmarkTitleLabelProvider.class.getName());

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object element) {

		if (element instanceof IFile) {
			
			IFile file = (IFile) element;
			
			// Checked first so a deleted file is never passed to the search service.
			if (!file.exists()) {
				return null;
			}
			
			if ("obm".equals(file.getFileExtension())) {
				return SearchUIPlugin.getSearchService().getBookmarkTitle(file);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
}
