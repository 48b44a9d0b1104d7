/*
 * Parses an HTML bookmarks file from the search test data and checks that it yields at least one
 * top-level item. Logging is configured before each test. The test then walks the top-level items
 * and hands each to one of two dump overloads: bookmarks are logged, and folders are logged and
 * then recursed into depth-first.
 */
package test.search;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.search.URLBookmark;
import it.jrc.osint.search.URLBookmarkFolder;
import it.jrc.osint.search.URLBookmarkFolderItem;
import it.jrc.osint.search.internal.HTMLBookmarkParser;
import it.jrc.osint.util.test.TestUtil;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Test;

public class HTMLBookmarkImporterTest {
	private static final Logger log = LogManager.getLogger(HTMLBookmarkImporterTest.class.getName());
	
	@Before
	public void setup() {
		TestUtil.setupLogging();
	}
	
	@Test
	public void testBookmarkImport() {
		
		HTMLBookmarkParser importer = new HTMLBookmarkParser();
		// Reads the bookmarks file of the test data.
		URLBookmarkFolder importedBookmarks = importer.parse(TestUtil.getTestBaseDir("search") + "/bookmarks.html");
		
		// Only the top-level item count is asserted; the nested content is just logged at debug
		// level.
		Assert.assertTrue("bookmarks parsed", importedBookmarks.getItems().size()>0);
		
		for(URLBookmarkFolderItem item : importedBookmarks.getItems()) {
			if(item.isFolder()) {
				dump(item.getFolder());
			} else {
				dump(item.getBookmark());
			}
		}
	
	}
	
	private void dump(URLBookmark bookmark) {
		log.debug(new StringBuilder("Bookmark: ").append(bookmark.getURL()).append(":").append(bookmark.getTitle()).toString());		
	}
	
	/**
	 * Each folder's name is logged before its children, so nested folders appear in document
	 * order.
	 */
	private void dump(URLBookmarkFolder folder) {
		log.debug(new StringBuilder("Folder name: ").append(folder.getName()).toString());
		for(URLBookmarkFolderItem i : folder.getItems()) {
			if(i.isFolder()) {
				dump(i.getFolder());
			} else {
				dump(i.getBookmark());
			}
		}
	}
	
}
