/*
 * Accepts only workspace files whose extension is exactly obm, compared case-sensitively; other
 * objects and files without an extension are rejected.
 */
package it.jrc.osint.search.ui.properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IFilter;

public class URLBookmarkFileFilter implements IFilter {

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IFilter#select(java.lang.Object)
	 */
	public boolean select(Object toTest) {
		
		if (toTest instanceof IFile) {
			
			IFile file = (IFile) toTest;
			return "obm".equals(file.getFileExtension());
		} else {
			return false;
		}
	}

}
