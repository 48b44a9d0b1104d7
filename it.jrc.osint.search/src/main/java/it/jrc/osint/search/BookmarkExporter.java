/*
 * Declares exports of a workspace folder's bookmarks or documents to a named file or folder as
 * Netscape HTML, plain text, TSV or XML; each method reports its outcome as an OperationStatus.
 */
package it.jrc.osint.search;

import it.jrc.osint.operations.OperationStatus;

import org.eclipse.core.resources.IFolder;

public interface BookmarkExporter {
	
	OperationStatus exportBookmarksToNetscapeHTML(IFolder sourceBookmarkFolder, String exportFileName);
	
	OperationStatus exportBookmarksToPlainText(IFolder sourceBookmarkFolder, String exportFileName);

	OperationStatus exportDocumentsToXMLFile(IFolder sourceFolder, String exportFileName);

	OperationStatus exportDocumentsToXMLFolder(IFolder sourceFolder, String exportFolderName);
	
	OperationStatus exportBookmarksToTSVFile(IFolder sourceFolder, String exportFileName);


}
