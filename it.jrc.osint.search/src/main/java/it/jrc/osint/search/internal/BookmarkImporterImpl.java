/*
 * Imports bookmarks from Netscape HTML or TSV files and passes bookmark lists to a case project.
 * The HTML path parses the file into a folder tree and gives it to the search service under a
 * target workspace folder. The TSV path only parses the file and returns the list with a status,
 * so the caller can then hand the list to importBookmarks. Each failure builds its message from
 * ErrorConditions, and most failures also write it to the console.
 */
package it.jrc.osint.search.internal;

import it.jrc.osint.console.Console;
import it.jrc.osint.operations.OperationResult;
import it.jrc.osint.operations.OperationStatus;
import it.jrc.osint.search.BookmarkImporter;
import it.jrc.osint.search.ErrorConditions;
import it.jrc.osint.search.URLBookmark;
import it.jrc.osint.search.URLBookmarkFolder;
import it.jrc.osint.workspace.CaseProject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFolder;

public class BookmarkImporterImpl implements BookmarkImporter {

	private Console console;

	private SearchServiceImpl searchService;

	public BookmarkImporterImpl(Console console, SearchServiceImpl searchService) {
		this.console = console;
		this.searchService = searchService;
	}

	/**
	 * Checks run in a fixed order: target folder first, then a null path, then whether the file
	 * exists, and only then parsing, so the first problem found decides the error reported.
	 */
	public OperationStatus importBookmarksFromNetscapeHTML(String importFilePath, IFolder targetFolder) {

		if (targetFolder == null || !targetFolder.exists()) {
			console.error(
				ErrorConditions.getErrorConditions().getErrorCondition(ErrorConditions.IMPORT_FAILED_INVALID_FOLDER));
			OperationStatus errorStatus = new OperationStatus(
				ErrorConditions.getErrorConditions().getErrorCondition(ErrorConditions.IMPORT_FAILED_INVALID_FOLDER));
			return errorStatus;
		}
		if (importFilePath == null) {
			console.error(
				ErrorConditions.getErrorConditions().getErrorCondition(ErrorConditions.IMPORT_FAILED_INVALID_FILE));
			OperationStatus errorStatus = new OperationStatus(
				ErrorConditions.getErrorConditions().getErrorCondition(ErrorConditions.IMPORT_FAILED_INVALID_FILE));
			return errorStatus;
		}

		File importFile = new File(importFilePath);
		if (!importFile.exists()) {
			console.error(
				ErrorConditions.getErrorConditions().getErrorCondition(ErrorConditions.IMPORT_FAILED_INVALID_FILE));
			OperationStatus errorStatus = new OperationStatus(
				ErrorConditions.getErrorConditions().getErrorCondition(ErrorConditions.IMPORT_FAILED_INVALID_FILE));
			return errorStatus;
		}

		HTMLBookmarkParser parser = new HTMLBookmarkParser();
		URLBookmarkFolder importedBookmarkFolder = parser.parse(importFilePath);

		// A null tree means parsing failed. hasError decides whether the error status includes the
		// parser's cause.
		if (importedBookmarkFolder == null) {
			if (parser.hasError()) {
				console.error(ErrorConditions.getErrorConditions().getErrorCondition(
					ErrorConditions.IMPORT_FAILED_PARSE_ERROR, parser.getErrorCause()));
				OperationStatus errorStatus = new OperationStatus(ErrorConditions.getErrorConditions()
						.getErrorCondition(ErrorConditions.IMPORT_FAILED_PARSE_ERROR, parser.getErrorCause()));
				return errorStatus;
			}
			console.error(ErrorConditions.getErrorConditions()
					.getErrorCondition(ErrorConditions.IMPORT_FAILED_PARSE_ERROR));
			OperationStatus errorStatus = new OperationStatus(ErrorConditions.getErrorConditions()
					.getErrorCondition(ErrorConditions.IMPORT_FAILED_PARSE_ERROR));
			return errorStatus;
		}

		// OK is returned once the parsed tree has been handed to the search service; this method
		// does not check what that call produces.
		searchService.addBookmarksFromImport(targetFolder, importedBookmarkFolder);

		return OperationStatus.OK_STATUS;
	}

	/**
	 * Always returns an OperationResult. For a null or missing file the list is a new empty one,
	 * while after a parse failure the parser's own result, which may be null, is returned as
	 * given.
	 */
	public OperationResult<List<URLBookmark>> importBookmarksFromTSVFile(String importFilePath) {

		if (importFilePath == null) {
			console.error(
				ErrorConditions.getErrorConditions().getErrorCondition(ErrorConditions.IMPORT_FAILED_INVALID_FILE));
			OperationStatus errorStatus = new OperationStatus(
				ErrorConditions.getErrorConditions().getErrorCondition(ErrorConditions.IMPORT_FAILED_INVALID_FILE));
			return new OperationResult<List<URLBookmark>>(new ArrayList<URLBookmark>(), errorStatus);
		}

		File importFile = new File(importFilePath);
		if (!importFile.exists()) {
			console.error(
				ErrorConditions.getErrorConditions().getErrorCondition(ErrorConditions.IMPORT_FAILED_INVALID_FILE));
			OperationStatus errorStatus = new OperationStatus(
				ErrorConditions.getErrorConditions().getErrorCondition(ErrorConditions.IMPORT_FAILED_INVALID_FILE));
			return new OperationResult<List<URLBookmark>>(new ArrayList<URLBookmark>(), errorStatus);
		}

		TSVBookmarkParser parser = new TSVBookmarkParser();
		List<URLBookmark> importedBookmarks = parser.parse(importFilePath);

		// An empty result is also treated as a parse error, so a file that yields zero bookmarks
		// returns IMPORT_FAILED_PARSE_ERROR together with the empty list.
		if (importedBookmarks == null || importedBookmarks.isEmpty()) {
			if (parser.hasError()) {
				console.error(ErrorConditions.getErrorConditions().getErrorCondition(
					ErrorConditions.IMPORT_FAILED_PARSE_ERROR, parser.getErrorCause()));
				OperationStatus errorStatus = new OperationStatus(ErrorConditions.getErrorConditions()
						.getErrorCondition(ErrorConditions.IMPORT_FAILED_PARSE_ERROR, parser.getErrorCause()));
				return new OperationResult<List<URLBookmark>>(importedBookmarks, errorStatus);
			}
			console.error(ErrorConditions.getErrorConditions()
					.getErrorCondition(ErrorConditions.IMPORT_FAILED_PARSE_ERROR));
			OperationStatus errorStatus = new OperationStatus(ErrorConditions.getErrorConditions()
					.getErrorCondition(ErrorConditions.IMPORT_FAILED_PARSE_ERROR));
			return new OperationResult<List<URLBookmark>>(importedBookmarks, errorStatus);
		}
		return new OperationResult<List<URLBookmark>>(importedBookmarks, OperationStatus.OK_STATUS);

	}

	/**
	 * Any null argument gives an IMPORT_FAILED_PARSE_ERROR status and writes nothing to the
	 * console. An empty list is not rejected and is passed on to the search service.
	 */
	public OperationStatus importBookmarks(String operationName, CaseProject targetProject, List<URLBookmark> bookmarks) {
		if (operationName == null || targetProject == null || bookmarks == null) {
			OperationStatus errorStatus = new OperationStatus(
				ErrorConditions.getErrorConditions().getErrorCondition(ErrorConditions.IMPORT_FAILED_PARSE_ERROR));
			return errorStatus;
		}
		searchService.importBookmarks(operationName, targetProject, bookmarks);
		return OperationStatus.OK_STATUS;
	}
}
