/*
 * Content provider for the bookmark navigator that treats every element as a leaf.
 */
package it.jrc.osint.search.ui.navigator;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import org.eclipse.ui.model.WorkbenchContentProvider;

public class BookmarkContentProvider extends WorkbenchContentProvider {

	private static final Logger log = LogManager.getLogger(BookmarkContentProvider.class.getName());

	/* (non-Javadoc)
	 * @see org.eclipse.ui.model.WorkbenchContentProvider#hasChildren(java.lang.Object)
	 */
	public boolean hasChildren(Object element) {
		// No element is ever reported as expandable.
		return false;
	}
	
}
