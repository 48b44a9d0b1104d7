package test.crawler;

import it.jrc.emmcrawler.Crawler;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.rss.RSS;
import it.jrc.rss.RSSItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

/**
 * Crawler that gathers found items into one RSS feed, keeping only the first item seen for each
 * link.
 */
public class SimpleCrawler extends Crawler {

	private static Logger log =LogManager.getLogger(SimpleCrawler.class.getName());
	private RSS rss; 
	private HashSet<String> urls ; 
	
	public SimpleCrawler(int nWorkers, ArrayList<String> startUrls, int maxDepth) {
		super(startUrls, maxDepth, null);
		this.setWorkers(nWorkers); 		
		rss = new RSS(); 
		urls = new HashSet<String>(); 
	}
	
	public RSS getRSS() {
		return rss; 
	}
	
	@Override
	public void newItem(RSSItem item) {	
		// Items are matched on link alone, so a later item with an already seen link is dropped
		// even if its other fields differ.
		if (!this.urls.contains(item.getLink())) {
			rss.addItem(item);
			urls.add(item.getLink()); 
		}		
	}

	@Override
	public void finished() {
	}

	private static void setupLogging() {
	}
	@Override
    protected boolean canExtract(String contentType) {

        // Exact, case-sensitive comparison; a null content type throws NullPointerException.
        if (contentType.equals("text/html")) {
            return true;
        } else{

            return false;
        }
    }
	
	
	public static void main(String [] args) {
		
		//setup logging
		setupLogging();		
		
		//set up workers 
		ArrayList<String> urls = new ArrayList<String>();
		String url = "http://www.golem.de";
		urls.add(url); 
		SimpleCrawler simpleCrawler = new SimpleCrawler(3, urls, 1);

        simpleCrawler.setHtmlType("news");

		simpleCrawler.setSource("bbc");
		simpleCrawler.start();
		simpleCrawler.sync();
		
		//Just printout feeds 
		RSS rss = simpleCrawler.getRSS();		
		Vector<RSSItem> items = rss.getItems(); 
		for (RSSItem anItem : items) {
			// Items are logged at debug level, so they appear only when that level is enabled.
			log.debug(anItem.toString());
		}
		
		
	}
	
	
	
}
