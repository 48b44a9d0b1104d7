/*
 * Keeps the crawl frontier for one Crawler. Start urls enter at level 0, and links found on
 * fetched pages are filtered by depth, confidence and a follow pattern before they are queued.
 * getNext hands out the next url and records the finished one. Crawler calls add and getNext only
 * from its synchronized methods, and the manager does no locking of its own. close must come last
 * because it drops every map.
 */
package it.jrc.emmcrawler;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Queues hrefs by level and always hands out the lowest level first. hrefs holds pending urls
 * and those handed out; done holds those returned by workers.
 */
public class HrefManager {
	private final static boolean DEBUG = false;

	private HashMap<String,Href> done;
	private HashMap<String,Href> hrefs;
	private HashMap<Integer,ArrayList<String>> sorted;
	private int maxLevel;

	private static Logger logger = null;

	private Pattern followLinks;

	public HrefManager (ArrayList<String> urls, int lmax, String l) {

		if (logger == null) logger = LogManager.getLogger("it.jrc.emmcrawler.HrefManager");

		logger.info ("construct new HrefManager with maxLevel = " + lmax);

		done = new HashMap<String,Href>();
		hrefs = new HashMap<String,Href>();
		sorted = new HashMap<Integer,ArrayList<String>>();

		maxLevel = lmax;

		for (int i=0; i<urls.size(); i++) {
			String url = urls.get(i);
			Href href = new Href (url);
			href.title = "";
			href.confidence = 10;
			href.xhost = 0;
			href.type = 1;
			href.count = 0;

			hrefs.put (href.url, href);

			Integer level = new Integer(0);
			ArrayList<String> levelHrefs = sorted.get (level);
			if (levelHrefs == null) {
				levelHrefs = new ArrayList<String>();
				sorted.put (level, levelHrefs);
			}
			levelHrefs.add (href.url);

			logger.info ("start at " + href.url);
		}

		if (l == null) l = ".*";
		// A null pattern becomes .*, so every url passes. matches() needs the whole url to fit,
		// ignoring case.
		followLinks = Pattern.compile(l, Pattern.CASE_INSENSITIVE);
	}

	private void addHref (Href href) {
		if (!followLinks.matcher(href.url).matches()) return;

		Href h = hrefs.get (href.url);

		if (h == null) {
			logger.debug("adding " + href.url);

			hrefs.put(href.url, href);

			ArrayList<String> levelHrefs = sorted.get (href.level);
			if (levelHrefs == null) {
				levelHrefs = new ArrayList<String>();
				sorted.put (href.level, levelHrefs);
			}
			levelHrefs.add (href.url);
		} else {
			// keep the longer title and the lower level of the known href
			String title = "";
			if (h.title != null) title = h.title;
			if (href.title != null) {
				if (href.title.length() > title.length()) title = href.title;
			}
			h.title = title;

			if (h.level > href.level) h.level = href.level;
			h.count++;
		}
	}

	private void addRemote (Href href) {

	}

	public void add (ArrayList<Href> pageHrefs) {

		if (pageHrefs == null) return;

		for (int i=0; i<pageHrefs.size(); i++) {
			Href href = pageHrefs.get(i);

			// Urls already returned by a worker are not queued again; only their reference count
			// grows. Local links within maxLevel, or at any depth when maxLevel is negative, and
			// with confidence above zero go on to addHref.
			Href h = done.get(href.url);
			if (h == null) {
				if (((maxLevel < 0) || (href.level <= maxLevel)) && (href.confidence > 0)) {
					if (href.isLocal()) addHref (href);
					else if (href.isRemote()) addRemote (href); // this is still to implement
				}
			} else {
				h.count++;
			}
		}
	}

	public Href getNext() {
		return getNext(null);
	}

	public Href getNext (Href hrefDone) {
		logger.debug ("hrefs to do " + hrefs.size());

		if (hrefDone != null) done.put(hrefDone.url, hrefDone);

		String sURL = null;

		int level = 0;
		// Scans levels upward from 0 and takes the first url of the lowest non-empty level,
		// removing that level's list once it is empty. For example, with sorted {0:[a], 2:[b]} and
		// maxLevel 1, the first call returns a. The next call returns null and leaves b queued.
		while (((maxLevel < 0) || (level <= maxLevel)) && (sURL == null) && (sorted.size() > 0)) {

			ArrayList<String> levelHrefs = sorted.get(level);

			if (levelHrefs != null) {
				sURL = levelHrefs.remove(0);
				if (levelHrefs.size() == 0) sorted.remove(new Integer(level));
			}
			level++;
		}

		if (sURL != null) {
			return hrefs.get(sURL);
		}
		return null;
	}

	public HashMap<String,Href> getHrefs() {
		return done;
	}

	public void close() {
		done.clear();
		done = null;
		hrefs.clear();
		hrefs = null;
		sorted.clear();
		sorted = null;
	}
}
