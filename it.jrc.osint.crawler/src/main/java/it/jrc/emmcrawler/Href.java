/*
 * Holds one link the crawler may visit, with its title, depth, confidence, x-host count and
 * reference count. It can be written out as an emm:href element or as XML, and rebuilt from such
 * an element. HrefManager queues these links, and workers fetch them and store the HTTP status in
 * retCode.
 */
package it.jrc.emmcrawler;

import it.jrc.emmutils.HTTPUrl;
import it.jrc.emmutils.Utils;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.rss.SimpleAttribute;
import it.jrc.rss.SimpleElement;

import java.util.ArrayList;

public class Href {
	public String title;
	/**
	 * Start urls get 10 in HrefManager, and each page's links get the page's value minus one.
	 * HrefManager.add drops links whose value is not above zero, so from a start url links are
	 * followed at most nine levels down.
	 */
	public int confidence;
	public int level;
	/**
	 * Counts x-host matches reported by the stream. GetItems hands its pattern to the stream only
	 * while this is 0, and skips parsing once it is above 0. Child links inherit the value.
	 */
	public int xhost;
	public int count ; // reference count
	public String url;
	public HTTPUrl httpUrl;
	public int type;
	public int retCode;

	private static Logger logger = null;

	public Href() {
		if (logger == null) {
			logger = LogManager.getLogger("it.jrc.emmcrawler.Href");
		}

		title = null;
		confidence = 0;
		level = 0;
		xhost = 0;
		count = 0;
		url = null;
		httpUrl = null;
		type = -1;
	}
	// Constructor using only url
	public Href(String u) {
		this();
		httpUrl = new HTTPUrl (u);
		url = httpUrl.getUrl();
	}
	// Constructor using url which gets added to the base url.
	public Href(HTTPUrl baseUrl, String u) {
		this();
		httpUrl = new HTTPUrl (baseUrl, u);
		url = httpUrl.getUrl();
		if (httpUrl.isLocal(baseUrl)) {
			type = 1; // local
		} else if (!url.startsWith("#") && !url.startsWith("ftp://") && !url.startsWith("javascript") && !url.startsWith("mail") && !url.startsWith("file://") && !url.startsWith("skype:")) {
			type = 2; // remote
		}
	}
	public Href(Href org) {
		this();
		if (org != null) {
			title = org.title;
			confidence = org.confidence;
			level = org.level;
			xhost = org.xhost;
			url = org.url;
			httpUrl = org.httpUrl;
			type = org.type;
			count = org.count;
		}
	}
	/**
	 * Rebuilds a link from the attributes written by toElement. The status attribute has no branch
	 * in setProperty, so retCode keeps its default of 0. httpUrl is built from url only after all
	 * attributes have been read.
	 */
	public Href(SimpleElement elem) {
		this();
		ArrayList<SimpleAttribute> atts = elem.getAttributes();
		for (SimpleAttribute att:atts)
			setProperty (att.name, att.value);
		httpUrl = new HTTPUrl (url);
	}

	private void setProperty (String name, String value) {
		if (name.equals("title"))
			title = value;
		else if (name.equals("url"))
			url = value;
		else if (name.equals("level")) {
			// A value that fails to parse leaves the default set by Href() in place.
			try {
				level = (new Integer(value)).intValue();
			} catch (Exception e) {}
		} else if (name.equals("refCount")) {
			try {
				count = (new Integer(value)).intValue();
			} catch (Exception e) {}
		} else if (name.equals("xhost")) {
			try {
				xhost = (new Integer(value)).intValue();
			} catch (Exception e) {}
		} else if (name.equals("confidence")) {
			try {
				confidence = (new Integer(value)).intValue();
			} catch (Exception e) {}
		} else if (name.equals("type")) {
			try {
				type = (new Integer(value)).intValue();
			} catch (Exception e) {}
		}
	}
	public boolean isLocal() {
		if (type == 1) return true;

		return false;
	}
	public boolean isRemote() {
		if (type == 2) return true;

		return false;
	}

	public SimpleElement toElement() {
		SimpleElement elem = new SimpleElement("emm:href");
		elem.addAttribute("title",Utils.encodeXML(title));
		elem.addAttribute("url",Utils.encodeXML(url));
		elem.addAttribute("level",Integer.toString(level));
		elem.addAttribute("confidence",Integer.toString(confidence));
		elem.addAttribute("type",Integer.toString(type));
		elem.addAttribute("xhost",Integer.toString(xhost));
		elem.addAttribute("refCount",Integer.toString(count));
		elem.addAttribute("status",Integer.toString(retCode));
		return elem;
	}

	public String toString() {
		return ("url=" + url + "; title=" + title + "; refCount=" + count + "; level=" + level + "; confidence=" + confidence + "; xhost=" + xhost + "; status=" + retCode);
	}

	public String toXML() {
		StringBuffer sb = new StringBuffer();
		sb.append ("<emm:href>");
		sb.append ("<title>"); if (title != null) sb.append(Utils.encodeXML(title)); sb.append ("</title>");
		sb.append ("<url>" + Utils.encodeXML(url) + "</url>");
		sb.append ("<level>" + level + "</level>");
		sb.append ("<refCount>" + count+ "</refCount>");
		sb.append ("<confidence>" + confidence + "</confidence>");
		sb.append ("<xhost>" + xhost + "</xhost>");
		sb.append ("<type>" + type + "</type>");
		sb.append ("<status>" + retCode+ "</status>");
		sb.append ("</emm:href>");

		return sb.toString();
	}
}
