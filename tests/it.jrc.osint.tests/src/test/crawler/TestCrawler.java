package test.crawler;

import it.jrc.osint.crawler.internal.BookmarkCrawler;
import it.jrc.osint.util.test.TestUtil;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.junit.AfterClass;
import org.junit.BeforeClass;

import com.sun.net.httpserver.HttpServer;
import org.junit.Test;

public class TestCrawler {
	

	static HttpServer server;

	@BeforeClass public static void beforeClass() throws Exception {
		TestUtil.setupLogging();
		// a small site on this machine instead of a live one
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "<html><head><title>Home</title></head><body><a href=\"/a.html\">a</a></body></html>".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	@AfterClass public static void afterClass() {
		server.stop(0);
	}
	
	
	/**
	 * Crawls a live site with no assertions; the test fails only if start or sync throws.
	 */
	@Test public void crawlSite() {  
				
		ArrayList<String> urls= new ArrayList<String>();
		urls.add("http://127.0.0.1:" + server.getAddress().getPort() + "/");
		//Random delay (in milliseconds) between link follows
		int randomDelayMs  = 2500; 
		int maxDepth = 1;
		int workersPerSite = 1;
		IProgressMonitor monitor = null;	
		
		BookmarkCrawler simpleCrawler = new BookmarkCrawler(urls, maxDepth, workersPerSite, randomDelayMs, monitor);

		simpleCrawler.start(); 
		simpleCrawler.sync();	
	}
	
	
}
