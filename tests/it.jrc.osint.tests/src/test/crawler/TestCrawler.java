package test.crawler;

import it.jrc.osint.crawler.internal.BookmarkCrawler;
import it.jrc.osint.util.test.TestUtil;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

public class TestCrawler {
	

	@BeforeClass public static void beforeClass() {
		TestUtil.setupLogging();
	}
	
	
	/**
	 * Crawls a live site with no assertions; the test fails only if start or sync throws.
	 */
	@Test public void crawlSite() {  
				
		ArrayList<String> urls= new ArrayList<String>();
		urls.add("http://www.golem.de");
		//Random delay (in milliseconds) between link follows
		int randomDelayMs  = 2500; 
		int maxDepth = 1;
		int minTextSize = 200;  
		int workersPerSite = 1;
		String baseDir = null;	
		
		BookmarkCrawler simpleCrawler = new BookmarkCrawler(urls, maxDepth, workersPerSite, randomDelayMs, baseDir);

		simpleCrawler.start(); 
		simpleCrawler.sync();	
	}
	
	
}
