package it.jrc.emmcrawler;

import it.jrc.emmutils.HTTPStream;
import it.jrc.emmutils.HTTPUrl;
import it.jrc.htmlparser.HTMLDocument;
import it.jrc.htmlparser.HTMLDocumentBuilder;
import it.jrc.htmlparser.HTMLNode;
import it.jrc.htmlparser.TextFilter;
import it.jrc.htmlparser.Token;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.rss.RSSItem;
import it.jrc.rss.SimpleElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * This class is a worker for the Crawler class it gets an href, fetches the url and process it by providing back to the Crawler a newItem together with a set of further Hrefs to process, while binary data of types accepted by the parent crawler are presented with their mime type.
 *
 * <p>Configurable are
 <ul>
 <li>minTextSize - the mininum length of the extracted text for setting it on the item. If this is not reached only the hrefs to follow are returned.</li>
 <li>htmlType - the html type (news, plain or rss)
 <ul>
 <li>news (or null) will extract the text with the news filter</li>
 <li>plain will extract all text of the page</li>
 <li>rss will extract no text</li>
 </ul>
 </li>
 <li>source - a source which is associated to the item. If source is null it is taken from the host of the item.</li>
 <li>xhostPattern - a case insensitive pattern handed to the http stream; pages for which an x-host match is reported are not parsed.</li>
 </ul>
 </p>
 *
 */
public class GetItems extends Thread {
	private final static boolean DEBUG = false;
	private Logger logger;
	private HTMLDocumentBuilder htmlDocBuilder;
	private Crawler parent;

	private Pattern xhostPattern;
	private String lastBuildDate;
	private int minTextSize;
	private int nRandomDelay;
	private String htmlType;
	private String source;

	public GetItems (Crawler c, int n) {
		logger = null;
		htmlDocBuilder = null;
		parent = null;

		logger = LogManager.getLogger("it.jrc.emmcrawler.GetItems:" + n);

		parent = c;
		xhostPattern = null;
		minTextSize = 0;
		htmlDocBuilder = new HTMLDocumentBuilder();
	}

	/** This is the minimum text size required to set the extracted text on the item.
	 * Otherwise the text is not added, but the Hrefs are still returned.
	 *
	 * @param minSize is the min text size
	 */
	public void setMinTextSize (int minSize) {
		minTextSize = minSize;
	}
	public void setRandomDelay (int delay) {
		nRandomDelay = delay;
	}
	/** This is used for setting in the produced items as name of the source<br>
	 * It is default set to the host name of the document.
	 * It needs to be set before starting the crawler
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

	public void setXhostPattern (String x) {
		xhostPattern = Pattern.compile(x, Pattern.CASE_INSENSITIVE);
	}

	/**
	 * True if s holds at least one letter or digit, and false for an empty string. Link texts
	 * without one are not used as titles.
	 */
	private boolean hasAlphaNum (String s) {
		boolean alphanum = false;
		int nc = 0;

		while (!alphanum && (nc < s.length())) alphanum = Character.isLetterOrDigit(s.charAt (nc++));

		return alphanum;
	}

	private RSSItem processHTML (HTTPStream httpStream, Href href) throws IOException {
		RSSItem item = null;

		HTTPUrl pageUrl = href.httpUrl;
		String lastModified = httpStream.getLastModified();

		String encoding = httpStream.getEncoding();
		if (encoding == null) encoding = "iso-8859-1";

		HTMLDocument htmlDoc = htmlDocBuilder.parse (httpStream, encoding);
		String title = href.title;

		// The link text from the referring page is preferred over the page's own title.
		if ((title == null) || title.equals("")) title = htmlDoc.getTitle();

		String src = source;
		if (src == null) src = httpStream.getHost();

		item = new RSSItem();
		// first the attributes we know already
		item.setTitle(title);
		item.setLink(href.url);
		item.setLastModified(lastModified);
		item.setSource(src);
		// Now find rss feeds listed in the HTML
		HTTPUrl docBase = pageUrl;
		Vector<HTMLNode> nodelist = htmlDoc.getNodeList("base");
		if (nodelist.size() > 0) {
			HTMLNode node = nodelist.get(0);
			HashMap<String,String> attrib = node.getToken().attList;
			String baseHref = attrib.get("href");
			if (baseHref != null && !baseHref.equals("")) {
				// Attribute values keep their surrounding quotes, as the comparisons below show,
				// so the first and last characters are cut.
				baseHref = baseHref.substring(1,baseHref.length()-1).trim();
				docBase = new HTTPUrl (baseHref);
			}
		}
		Vector<HTMLNode> linkElements = htmlDoc.getNodeList("link");
		for (HTMLNode node : linkElements) {
			String rssUrl = null;
			Token t = node.getToken();
			HashMap<String,String> attList = t.attList;
			if (attList.get("rel") != null && attList.get("rel").equals("\"alternate\"") &&
					(attList.get("type") != null) && attList.get("type").equals("\"application/rss+xml\"")) {
				String value = attList.get("href");
				if (value != null) {
					String url = value.substring(1,value.length()-1);
					HTTPUrl httpUrl = new HTTPUrl(docBase,url);
					rssUrl = httpUrl.getUrl();
					item.addElement(new SimpleElement("emm:feed",rssUrl));
				}
			}
		}

		// And now find hrefs
		int confidence = href.confidence - 1;
		boolean doText = (this.htmlType == null) || !this.htmlType.equals("rss");
		// Text needs a title and an htmlType other than rss. null or news uses the news filter,
		// plain takes all text, and any other type leaves text null.
		if (doText && (title != null) && !title.equals("")) {
			try {
				TextFilter textFilter = new TextFilter();

				String text = null;
				if ((htmlType != null) && !htmlType.equals("news")) {
					if ((htmlType != null) && htmlType.equals("plain")) {
						textFilter.parseAllText(htmlDoc, null);
						text = textFilter.getPlainText();
					}
				} else {
					// else if htmlType is null or equals news
					textFilter.parse(htmlDoc, null);
					text = textFilter.getPlainText();
				}

				// The check is strictly greater: with minTextSize 200, a 200 character text is not
				// set. The link becomes the stream's final URI.
				if ((text != null) && (text.length() > minTextSize)) {
					item.setText(text);
					item.setLink(httpStream.getURI());
					item.setDescription(textFilter.getDescription());
					item.setContentType("text/html");

					item.createGuid (src, text);
				}

				item.setImages (htmlDoc.getImages(".jp", true));
			} catch (Exception ex) {
				logger.error(href.url + ": " + ex.getMessage());
			}
		}

		ArrayList<String> urls = new ArrayList<String>();
		ArrayList<Href> hrefs = new ArrayList<Href>();
		HashMap<String, String> links = htmlDoc.getHrefs();
		Set<String> keys = links.keySet();
		Iterator<String> it = keys.iterator();
		while (it.hasNext()) {
			String url = it.next();

			Href h = new Href (docBase, url);
			// Different raw links can resolve to the same url; only the first is kept.
			if (urls.contains(h.url)) continue;
			urls.add(h.url);

			h.confidence = confidence;
			// Children sit one level deeper and inherit the parent's x-host count.
			h.level = href.level + 1;
			h.xhost = href.xhost; /* x-host is added at top when the actual page is processed but the hrefs came from previous redirected page */

			String text = links.get(url);
			if ((text != null) && hasAlphaNum(text)) h.title = text.trim();

			hrefs.add (h);
		}

		Vector<String> frames = htmlDoc.getFrames();

		String frameTitle = title;
		if (frameTitle == null) frameTitle = "";
		for (int f=0; f<frames.size(); f++) {
			String frameUrl = frames.get (f);
			if (links.containsKey(frameUrl)) continue;

			Href h = new Href (docBase, frameUrl);
			if (urls.contains(h.url)) continue;
			urls.add(h.url);
			h.title = frameTitle;

			h.confidence = confidence;
			h.level = href.level + 1;
			h.xhost = href.xhost; /* x-host is added at top when the actual page is processed but the hrefs came from previous redirected page */
			hrefs.add(h);
		}
		item.setInfo(hrefs);
		return item;
	}

	private RSSItem processBinary (HTTPStream httpStream, Href href, String contentType) {
		RSSItem item = new RSSItem();
		item.setTitle("Linke to binary document of type " + contentType);
		item.setContentType(contentType);
		item.setLink(httpStream.getURI());

		return item;
	}

	private RSSItem ItemfromWeb (HTTPStream httpStream, Href href) throws Exception {
		RSSItem item = null;

		String contentType = httpStream.getType();

		// The stream reports short names such as html or text. A null type throws here, and get
		// treats it as a failed fetch.
		if (contentType.startsWith("html") || contentType.startsWith("text")){
			item = processHTML (httpStream, href);
		} else if (parent.canExtract (translateContentType (contentType))) {
			item = processBinary (httpStream, href, translateContentType (contentType));
		}

		return item;
	}

	private String translateContentType (String httpStreamContentType) {
		if (httpStreamContentType == null) return null;

		// Unknown names pass through unchanged, and null stays null.
		if (httpStreamContentType.equals("xml"))
			return "application/xml";
		else if (httpStreamContentType.equals("html"))
			return "text/html";
		else if (httpStreamContentType.equals("text"))
			return "text/plain";
		else if (httpStreamContentType.equals("pdf"))
			return "application/pdf";

		return httpStreamContentType;
	}

	private RSSItem get (Href href) {
		RSSItem item = null;

		try {
			// A stored item supplies the date for a conditional request and is returned unchanged
			// on 304.
			RSSItem check = parent.checkItem(href.url);
			String lastModified = null;
			if (check == null) {
				lastModified = null; // if not available make it a null argument for the HTTPStream Object
			} else {
				lastModified = check.getLastModified(); // last-modified date of the stored item
			}

			Pattern xhost = null;
			// The pattern is passed only for pages not reached after an x-host match.
			if (href.xhost == 0) xhost = xhostPattern;

			HTTPStream httpStream = new HTTPStream (href.url, lastModified, xhost);
			try {
				int status = httpStream.getStatus();

				href.retCode = status;
				if (status == 304) { // not modified
					item = check; // reuse the stored item
				} else if (status == 301) { // redirect
					logger.warn ("redirect not allowed to " + httpStream.getRedirectLocation() + " for " + href.url);
					// The item stays null, so the href fails. getNext then records it as done
					// under the redirect target.
					href.url = httpStream.getRedirectLocation();
				} else if (status == 200) {
					// The final URI after any redirects the stream followed becomes the key used
					// for the done map.
					href.url = httpStream.getURI();

					if (httpStream.getXhost()) href.xhost++;

					// Once xhost is above zero the page is not parsed, so it yields no item and no
					// links.
					if (href.xhost <= 0) item = ItemfromWeb (httpStream, href); // but if x-host is ignored skip the parsing
				} else {
					logger.error ("statuscode " + status + " for " + href.url);
				}
			} finally {
				httpStream.close();
			}
		} catch (Exception e) {
			logger.error ("could not get " + href.url, e);
			item = null;
		}

		return item;
	}

	/**
	 * Synchronized because wait needs this object's monitor.
	 */
	private synchronized void delay() {
		try {
			long ms = (long)(nRandomDelay * Math.random());
			if (ms > 0) wait (ms);
		} catch (java.lang.InterruptedException ie) {
			logger.error("random delay wait interrupted");
		}
	}

	public void run() {
		logger.info ("running: xhost=" + xhostPattern + " minTextSize=" + minTextSize + " source=" + source + " htmlType=" + htmlType);
		// Each processed href goes back to getNext, which records it as done. A null ends the
		// loop.
		Href href = parent.getNext(null);
		while (href != null) {
			if (nRandomDelay > 0) delay();

			RSSItem item = get (href);
			if (item != null) {
				parent.putItem(item);
			} else {
				parent.failItem (href);
			}
			href = parent.getNext (href);
		}

		parent.done();
	}
}
