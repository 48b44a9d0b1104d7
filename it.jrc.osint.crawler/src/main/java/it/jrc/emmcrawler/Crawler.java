package it.jrc.emmcrawler;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.rss.RSSItem;

import java.util.ArrayList;

/** Crawler abstract class for all crawlers.

 <br>&nbsp;&nbsp;configurable
 <ul>
 <li>nWorkers - number of worker threads</li>
 <li>nRandomDelay - number of milliseconds for delay between request. The actual delay in the url requests it a random number between zero and nRandomDelay</li>
 <li>minTextSize - the min text size length of the text in result items (text is less this size is not added to the item, but href are added for continuing)</li>
 <li>maxDepth - maximum depth from the starting url for url's to follow (-1 means no limit)</li>
 <li>htmlType - htmlType to be processed. Available types are
 <ul>
 <li>news - html pages as news items, text is extracted with the news filter (this is the default behaviour)</li>
 <li>plain - text is extracted in parseAllText mode</li>
 <li>rss - no text is extracted, only feeds and links are collected</li>
 </ul>
 Any other value extracts no text, only links are followed.
 </li>
 <li>xhost - case insensitive regular expression handed to the workers; pages for which the stream reports an x-host match are not parsed</li>
 </ul>
 */
public abstract class Crawler extends Thread {
	private final static boolean DEBUG = false;
	protected static Logger logger = null;

	protected HrefManager hrefManager;
	private ArrayList<GetItems> workers;
	/**
	 * nWait counts workers blocked in getNext; nDone counts workers that have returned from their
	 * run loop.
	 */
	private int nWait;
	protected int nWorkers;
	protected int nRandomDelay;
	protected String htmlType;
	protected int minTextSize;
	protected int maxDepth;
	private int nDone;
	protected String xHost;
	protected String source;

	/**
	 * True from start until every worker is idle, done() runs or cancel is called. While it is
	 * false, getNext hands out nothing.
	 */
	public volatile boolean bRunning;
	private boolean bFinished;
	private Object syncLock;

	protected abstract void newItem(RSSItem item);
	protected abstract void finished();
	/** Allows derived classes to return a previously stored item for the url.<br>
	 * Its last-modified date is used for a conditional request and the stored item is reused when the page is not modified.
	 * @param href the http url of the item
	 * @return the stored item or null
	 */
	public RSSItem checkItem(String href) {
		// The default stores nothing, so every request is sent without a last-modified date.
		return null;
	}
	/** This function allows derived classes to prohibit the processing of a non-text document.<br>
	 * It is called with the mime type of a fetched document that is neither html nor text.
	 * @param type the mime type of the document
	 * @return true if the document should be processed
	 */
	protected abstract boolean canExtract(String type);

	/**
	 * constructor for a crawler
	 * @param urls is the starting url
	 * @param maxd is the maximum depth from starting url (if maxd = 0 only the starting url is processed). If maxd = -1 there is no limit.
	 * @param p is a regexp pattern applied to the urls to get new links from (if p=null all links are followed).
	 */
	public Crawler (String urls, int maxd, String p) {
		// Defaults are set first so that maxDepth below replaces the -1 default.
		this();

		ArrayList<String> starturls = new ArrayList<String>();
		starturls.add (urls);

		maxDepth = maxd;
		hrefManager = new HrefManager(starturls, maxDepth, p);
		logger.info("crawler constructed");
	}
	/**
	 * constructor for a crawler
	 * @param urls is a starting arraylist
	 * @param maxd is the maximum depth from starting url (if maxd = 0 only the starting urls are processed). If maxd = -1 there is no limit.
	 * @param p is a regexp pattern applied to the urls to get new links from (if p=null all links are followed).
	 */
	public Crawler (ArrayList<String> urls, int maxd, String p) {
		this();

		maxDepth = maxd;
		hrefManager = new HrefManager(urls, maxDepth, p);
		logger.info("crawler constructed");
	}
	public void setWorkers (int nWork) {
		nWorkers = nWork;
	}
	/** Sets the x-host pattern handed to the workers.
	 * Pages for which the stream reports an x-host match are not parsed.
	 * It uses a case insensitive regular expression.
	 *
	 * @param host is the x-host pattern
	 */
	public void setXhost (String host) {
		xHost = host;
	}
	/** This is the minimum text size required to set the extracted text on the item.
	 * Otherwise the text is not added, but the hrefs are still followed.
	 *
	 * @param min is the min text size
	 */
	public void setMinTextSize (int min) {
		minTextSize = min;
	}
	public void setRandomDelay (int d) {
		nRandomDelay = d;
	}
	/** This is used for setting in the produced items as name of the source<br>
	 * It is default set to the host name of the document.
	 *
	 * @param s is the source name
	 */
	public void setSource (String s) {
		source = s;
	}
	/** This is the htmlType as it is used in the GetItems
	 *
	 */
	public void setHtmlType (String t) {
		htmlType = t;
	}
	public int getMinTextSize () {
		return minTextSize;
	}
	public int getMaxDepth () {
		return maxDepth;
	}
	public String getSource () {
		return source;
	}

	/**
	 * Workers pass the href they just finished, and the manager records it as done. With nothing
	 * queued, the caller waits until putItem, failItem or done wakes it. A null return tells the
	 * worker to stop.
	 */
	public synchronized Href getNext (Href hrefDone) {

		if (!bRunning) return null;

		Href href = hrefManager.getNext (hrefDone);

		if (href == null) {
			nWait++;
			// The crawl ends when every worker waits at once. With 3 workers, the third idle
			// caller sets bRunning false and gets null. Its done() call then wakes the other two,
			// whose loop exits.
			bRunning = (nWait < nWorkers);
			while ((href == null) && bRunning) {
				try {
					wait();
					// The finished href was already recorded above, so nothing is passed here.
					href = hrefManager.getNext();
				} catch (InterruptedException e) {
					; // for now nothing is done
				}
			}
			if (bRunning) nWait--;

		}

		return href;
	}

	public synchronized void putItem (RSSItem item) {
		if (item != null) {
			newItem (item);

			// Hrefs found on the page travel in the item's info. hrefManager.add ignores a null
			// list.
			ArrayList<Href> hrefs = (ArrayList<Href>)item.getInfo();
			hrefManager.add(hrefs);
		}

		// Wakes workers waiting in getNext so they can take the new hrefs.
		notifyAll();
	}

	public synchronized void failItem (Href href) {
		logger.info ("failed " + href.url + " status:" + href.retCode);
		// No hrefs are added, but waiting workers recheck the queue.
		notifyAll();
	}

	public synchronized void done() {
		logger.info ("crawler done() called for " + source + " nDone = " + nDone);

		nDone++;
		notifyAll();

		// Only the last worker to finish reports completion and releases the manager. By then
		// every worker has left getNext.
		if (nDone == nWorkers) {
			finished();

			hrefManager.close();
			hrefManager = null;
			workers.clear();
			workers = null;

			bFinished = true;
			bRunning = false;
			// Both flags are set before the notify, so a thread in sync sees them when it wakes.
			synchronized (syncLock) {
				syncLock.notifyAll();
			}
		}
	}

	/**
	 * Blocks until the crawl finishes or is cancelled. The 5 second timeout rechecks bRunning in
	 * case the notify came before the wait. An interrupt ends the wait early.
	 */
	public void sync() {
		logger.info("crawler sync");
		if (bFinished) return;

		synchronized (syncLock) {
			try {
				logger.info("have to wait");

				while (bRunning) syncLock.wait(5000);

				logger.info("sync done");
			} catch (InterruptedException e) {
			}
		}
	}

	public synchronized void cancel() {
		// Workers get null at their next getNext call and then call done.
		bRunning = false;
		notifyAll();
		synchronized (syncLock) {
			syncLock.notifyAll();
		}
	}

	public Crawler() {
		if (logger == null) {
			logger = LogManager.getLogger("it.jrc.emmcrawler.Crawler");
		}

		nWait = 0;
		nDone = 0;
		nWorkers = 1;
		nRandomDelay = 0;
		minTextSize = 200;
		maxDepth = -1;
		workers = new ArrayList<GetItems>();
		xHost = null;
		source = null;
		htmlType = null;

		syncLock = new Object();

		bRunning = false;
		bFinished = false;
	}

	@Override
	synchronized public void start() {
		// Set before the thread runs, so a sync call made right after start waits instead of
		// returning at once.
		bRunning = true;
		super.start();
	}

	/**
	 * Settings are copied into each worker here, so setters called later do not reach them. All
	 * workers are created before any starts.
	 */
	public void run() {
		logger.info ("crawler start with " + nWorkers + " workers");

		bRunning = true;

		for (int i=0;i<nWorkers;i++) {
			GetItems getItems = new GetItems (this, i);
			getItems.setMinTextSize(minTextSize);
			getItems.setHtmlType(htmlType);
			getItems.setRandomDelay(nRandomDelay);

			// An empty x-host pattern counts as none.
			if ((xHost != null) && !xHost.equals("")) getItems.setXhostPattern(xHost);

			if (source != null) getItems.setSource (source);

			workers.add(getItems);
		}

		for (GetItems w : new ArrayList<GetItems>(workers)) {
			w.start();
		}
	}
}
