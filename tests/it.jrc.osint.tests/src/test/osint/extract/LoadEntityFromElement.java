/*
 * Tests loading document meta items from sample RSS files. loadMetaItems parses every file in the
 * meta/sampleItems test directory and turns the first item of each feed into a DocumentMetaItem.
 * testLoadEntityElement then asserts that at least one item loaded. Logging is set up once before
 * any test runs, because failures during loading are only logged.
 */
package test.osint.extract;

import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.io.FileUtil;
import it.jrc.osint.util.test.TestUtil;
import it.jrc.rss.RSS;
import it.jrc.rss.RSSItem;
import it.jrc.rss.RSSParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class LoadEntityFromElement {
	
	private static final Logger log = LogManager.getLogger(LoadEntityFromElement.class.getName());

	@BeforeClass
	public static void setup() {
		TestUtil.setupLogging();
	}
	
	@Test
	public void testLoadEntityElement() {
		List<DocumentMetaItem> testItems = loadMetaItems();
		// Files that fail to load are skipped, so this passes as long as one file in the directory
		// yields an item.
		Assert.assertTrue(testItems.size() > 0);
	}

	@Test
	public void testParsePersonElement() {
	}
	
	@Test
	public void testParseOrganisationElement() {
		
	}

	/**
	 * Single-file version of the loop below; returns null when opening the file, parsing it or
	 * reading its first item fails.
	 */
	private DocumentMetaItem loadMetaItem(String filePath) {
		
		RSSParser rssParser = new RSSParser();
		
		DocumentMetaItem metaItem = null;
		FileInputStream fileIn = null;
		try {
			fileIn = new FileInputStream(filePath);
			RSS rssIn = rssParser.parse(new InputStreamReader(fileIn, "utf-8"));
			RSSItem rssItem = rssIn.getItems().get(0);
			metaItem = new DocumentMetaItem(rssItem);
		} catch (Throwable t) {
			log.error("Failed to load meta item from file", t);
		} finally {
			FileUtil.close(fileIn);
		}
		
		return metaItem;
	}

	private List<DocumentMetaItem> loadMetaItems() {
		List<DocumentMetaItem> metaItems = new ArrayList<DocumentMetaItem>();
		
		String testBaseDirPath = TestUtil.getTestBaseDir("meta/sampleItems");
		File testDir = new File(testBaseDirPath);
		
		File[] metaItemFiles = testDir.listFiles();
		
		RSSParser rssParser = new RSSParser();
		
		for (File metaItemFile: metaItemFiles) {
			
			FileInputStream fileIn = null;
			try {
				fileIn = new FileInputStream(metaItemFile);
				RSS rssIn = rssParser.parse(new InputStreamReader(fileIn, "utf-8"));
				// Only the first item is used; a feed with no items throws here and is caught as a
				// load failure.
				RSSItem rssItem = rssIn.getItems().get(0);
				metaItems.add(new DocumentMetaItem(rssItem));
			} catch (Throwable t) {
				log.error("Failed to load meta item from file", t);
			} finally {
				FileUtil.close(fileIn);
			}
		}
		
		return metaItems;
	}
}
