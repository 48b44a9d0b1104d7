/*
 * Exports bookmarks held in a workspace folder to plain text, TSV or Netscape HTML, and exports
 * document folders to XML. For bookmark formats, the workspace folder is first walked into an
 * in-memory tree of URLBookmarkFolder objects; a format-specific exporter then turns the tree into
 * one string, which is written to the target file as UTF-8. XML export is delegated to
 * XmlDocumentExporter and is only allowed for folders whose project-relative path begins with
 * "Documents". Each method reports its outcome on the console and returns an OperationStatus
 * instead of throwing.
 */
package it.jrc.osint.search.internal;

import it.jrc.osint.console.Console;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.operations.OperationStatus;
import it.jrc.osint.search.BookmarkExporter;
import it.jrc.osint.search.ErrorConditions;
import it.jrc.osint.search.URLBookmark;
import it.jrc.osint.search.URLBookmarkFolder;
import it.jrc.osint.search.internal.exporter.HTMLBookmarkExporter;
import it.jrc.osint.search.internal.exporter.PlainTextBookmarkExporter;
import it.jrc.osint.search.internal.exporter.TSVBookmarkExporter;
import it.jrc.osint.search.internal.exporter.XmlDocumentExporter;
import it.jrc.osint.workspace.WorkspaceService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public class BookmarkExporterImpl implements BookmarkExporter {

	private final static Logger log = LogManager.getLogger(BookmarkExporterImpl.class.getName());

	private Console console;

	private SearchServiceImpl searchService;

	private WorkspaceService workspaceService;

	/**
	 * Builds a bookmark tree that mirrors the visited workspace tree. folderRegistry maps each
	 * workspace folder path to its bookmark folder so that a child can look up its parent; this
	 * only works because Eclipse visits a container before its members.
	 */
	private class BookmarkTraverseVisitor implements IResourceVisitor {

		private URLBookmarkFolder rootBookmarkFolder;

		private Map<IPath, URLBookmarkFolder> folderRegistry = new HashMap<IPath, URLBookmarkFolder>();

		public BookmarkTraverseVisitor(IResource rootFolder) {
			// The root is registered before traversal so its direct children find a parent. When
			// accept later visits the root itself, the containsKey check below skips it.
			this.rootBookmarkFolder = new URLBookmarkFolderImpl(rootFolder.getName());
			this.folderRegistry.put(rootFolder.getFullPath(), rootBookmarkFolder);
		}

		public boolean visit(IResource resource) throws CoreException {
			if (resource instanceof IFile) {
				IFile file = (IFile) resource;
				// Files that the search service does not recognise as bookmarks are skipped, and
				// traversal still goes on.
				if (searchService.isBookmark(file)) {
					URLBookmarkFolder parentFolder = getParentBookmarkFolder(file);
					URLBookmark bookmark = searchService.loadURLBookmark(file);
					parentFolder.add(new URLBookmarkFolderItemImpl(bookmark));
				}
				return true;
			} else if (resource instanceof IFolder) {
				IFolder folder = (IFolder) resource;
				// Only the root is registered before its own visit, so this check keeps it from
				// being added again as a child of itself.
				if (folderRegistry.containsKey(folder.getFullPath())) {
					return true;
				}
				URLBookmarkFolder parentFolder = getParentBookmarkFolder(folder);
				// Returning false stops descent into this folder, so none of its contents are
				// exported.
				if (parentFolder == null) {
					log.error("No parent folder found for folder: " + folder.getFullPath());
					return false;
				}
				URLBookmarkFolder newFolder = new URLBookmarkFolderImpl(folder.getName());
				parentFolder.add(new URLBookmarkFolderItemImpl(newFolder));
				// Registering the new folder lets its own files and subfolders, visited next, find
				// it as their parent.
				folderRegistry.put(folder.getFullPath(), newFolder);
			}
			return true;
		}

		private URLBookmarkFolder getParentBookmarkFolder(IResource aResource) {
			IContainer parentContainer = aResource.getParent();
			return folderRegistry.get(parentContainer.getFullPath());
		}

		public URLBookmarkFolder getRootFolder() {
			return rootBookmarkFolder;
		}
	}

	public BookmarkExporterImpl(Console console, SearchServiceImpl searchService, WorkspaceService workspaceService) {
		this.console = console;
		this.searchService = searchService;
		this.workspaceService = workspaceService;
	}

	public OperationStatus exportBookmarksToPlainText(IFolder sourceFolder, String filePath) {
		try {
			URLBookmarkFolder folder = traverseBookmarkFolder(sourceFolder);
			PlainTextBookmarkExporter exporter = new PlainTextBookmarkExporter();
			// FileUtils.writeStringToFile replaces any existing file at this path.
			FileUtils.writeStringToFile(new File(filePath), exporter.export(folder), "utf-8");
			// The count is read after export because the exporter gathers it while producing the
			// string.
			int bookmarkCount = exporter.getExportedBookmarkCount();
			console.info("Exported " + bookmarkCount + " bookmarks to file " + filePath);
			return OperationStatus.OK_STATUS;
		} catch (Throwable t) {
			log.error("Failed to export bookmarks to tab separated value file");
			console.error(ErrorConditions.getErrorConditions().getErrorCondition(ErrorConditions.EXPORT_FAILED));
			OperationStatus errorStatus = new OperationStatus(
				ErrorConditions.getErrorConditions().getErrorCondition(ErrorConditions.EXPORT_FAILED, t));
			return errorStatus;
		}
	}
	
	public OperationStatus exportDocumentsToXMLFile(IFolder sourceFolder, String filePath) {
		// Only the prefix of the project-relative path is checked: "Documents/Reports" passes,
		// while "Bookmarks/News" returns CANCEL_STATUS rather than an error status.
		String sourcepath =  sourceFolder.getProjectRelativePath().toOSString();
		if (!sourcepath.startsWith("Documents")) {
			log.error("exportDocumentsToXMLFile: the folder is not valid for XML exporting");
			console.info("Failed to export XML: the folder is not valid for XML exporting");
			return OperationStatus.CANCEL_STATUS;
		}
		
		console.info("Exporting documents of folder " + sourceFolder.getName() +" to an unique XML file...");
		
		XmlDocumentExporter xmldoc = new XmlDocumentExporter(sourceFolder, console);
		
		// The result is compared by identity with the shared OK_STATUS constant, so any other
		// returned status object counts as failure.
		if (xmldoc.exportToXmlFile(filePath, workspaceService)== OperationStatus.OK_STATUS) {
			console.info("Exported " + xmldoc.getExportedDocs() + " of " + xmldoc.getTotalDocs() +" documents to the XML file " + filePath);
			return OperationStatus.OK_STATUS;
		} else {
			console.error(ErrorConditions.getErrorConditions().getErrorCondition(ErrorConditions.EXPORT_FAILED));
			OperationStatus errorStatus = new OperationStatus(
				ErrorConditions.getErrorConditions().getErrorCondition(ErrorConditions.EXPORT_FAILED));
			return errorStatus;
		}
		
	}

	public OperationStatus exportDocumentsToXMLFolder(IFolder sourceFolder, String folderPath) {
		
		String sourcepath =  sourceFolder.getProjectRelativePath().toOSString();
		if (!sourcepath.startsWith("Documents")) {
			log.error("exportDocumentsToXMLFolder: the folder is not valid for XML exporting");
			console.info("Failed to export XML: the folder is not valid for XML exporting");
			return OperationStatus.CANCEL_STATUS;
		}
		
		console.info("Exporting documents of folder " + sourceFolder.getName() +" to several XML files...");
		
		XmlDocumentExporter xmldoc = new XmlDocumentExporter(sourceFolder, console);
		
		// Unlike the single-file export, a failure here returns CANCEL_STATUS and writes an info
		// line rather than an error status.
		if (xmldoc.exportToXmlFiles(folderPath, workspaceService)== OperationStatus.OK_STATUS) {
			console.info("Exported " + xmldoc.getExportedDocs() +" of " + xmldoc.getTotalDocs() +" documents to several XML files in folder " + folderPath);
			return OperationStatus.OK_STATUS;
		} else {
			console.info("Failed to export documents to several XML files");
			return OperationStatus.CANCEL_STATUS;
		}
	
	}
	
	/**
	 * Same flow as the plain-text export, differing only in the exporter; the log records the
	 * cause.
	 */
	public OperationStatus exportBookmarksToTSVFile(IFolder sourceFolder, String filePath) {
		try {
			URLBookmarkFolder folder = traverseBookmarkFolder(sourceFolder);
			TSVBookmarkExporter exporter = new TSVBookmarkExporter();
			FileUtils.writeStringToFile(new File(filePath), exporter.export(folder), "utf-8");
			int bookmarkCount = exporter.getExportedBookmarkCount();
			console.info("Exported " + bookmarkCount + " bookmarks to file " + filePath);
			return OperationStatus.OK_STATUS;
		} catch (Throwable t) {
			log.error("Failed to export to tsv file", t);
			console.error(ErrorConditions.getErrorConditions().getErrorCondition(ErrorConditions.EXPORT_FAILED));
			OperationStatus errorStatus = new OperationStatus(
				ErrorConditions.getErrorConditions().getErrorCondition(ErrorConditions.EXPORT_FAILED, t));
			return errorStatus;
		}
	}

	/**
	 * Same flow again with the HTML exporter, which writes the Netscape bookmark format.
	 */
	public OperationStatus exportBookmarksToNetscapeHTML(IFolder sourceFolder, String filePath) {
		try {
			URLBookmarkFolder folder = traverseBookmarkFolder(sourceFolder);
			HTMLBookmarkExporter exporter = new HTMLBookmarkExporter();
			FileUtils.writeStringToFile(new File(filePath), exporter.export(folder), "utf-8");
			int bookmarkCount = exporter.getExportedBookmarkCount();
			console.info("Exported " + bookmarkCount + " bookmarks to file " + filePath);
			return OperationStatus.OK_STATUS;
		} catch (Throwable t) {
			log.error("Failed to export to netscape bookmark format", t);
			console.error(ErrorConditions.getErrorConditions().getErrorCondition(ErrorConditions.EXPORT_FAILED));
			OperationStatus errorStatus = new OperationStatus(
				ErrorConditions.getErrorConditions().getErrorCondition(ErrorConditions.EXPORT_FAILED, t));
			return errorStatus;

		}
	}

	
	/**
	 * Returns the root of the built tree, or logs and returns null if the traversal throws.
	 */
	private URLBookmarkFolder traverseBookmarkFolder(IFolder folder) {
		try {
			BookmarkTraverseVisitor visitor = new BookmarkTraverseVisitor(folder);
			// accept visits the folder itself and then all of its descendants, each container
			// before its members, which the visitor's parent lookup depends on.
			folder.accept(visitor);
			return visitor.getRootFolder();
		} catch (Throwable t) {
			log.error("Failed to traverse bookmark folder " + folder.getFullPath().toString(), t);
			return null;
		}
	}
}
