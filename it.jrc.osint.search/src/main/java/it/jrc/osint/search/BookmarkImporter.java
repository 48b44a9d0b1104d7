/*
 * Declares bookmark imports: Netscape HTML goes straight into a target folder, while a TSV file is
 * parsed into an OperationResult list, and importBookmarks takes such a list with a case project.
 */
package it.jrc.osint.search;

import it.jrc.osint.operations.OperationResult;
import it.jrc.osint.operations.OperationStatus;
import it.jrc.osint.workspace.CaseProject;

import java.util.List;

import org.eclipse.core.resources.IFolder;

public interface BookmarkImporter {
	
	OperationStatus importBookmarksFromNetscapeHTML(String sourceFileName, IFolder targetFolder);
	OperationResult<List<URLBookmark>> importBookmarksFromTSVFile(String sourceFileName);
	OperationStatus importBookmarks(String sourceFileName, CaseProject project, List<URLBookmark> bookmarks);
}
