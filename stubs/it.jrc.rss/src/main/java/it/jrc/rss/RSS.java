/*
 * Stand-in for the outside library it.jrc.rss (EMM RSS), which no Maven registry serves.
 * Written from its callers in this tree; it is not the original code.
 */
package it.jrc.rss;

import java.io.IOException;
import java.io.Writer;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

/**
 * An RSS 2.0 feed: a list of items. {@link #toXML(Writer)} writes it and {@link RSSParser} reads
 * it back.
 */
public class RSS {

	/** Namespace bound to the "emm" prefix on the root element. */
	static final String EMM_NAMESPACE = "urn:emm";

	/** Other prefixes used in element or attribute names are bound to this plus the prefix. */
	static final String OTHER_NAMESPACE = "urn:x-prefix:";

	private final Vector<RSSItem> items = new Vector<RSSItem>();

	public RSS() {
	}

	public void addItem(RSSItem item) {
		items.add(item);
	}

	/** The live list of items, in order. */
	public Vector<RSSItem> getItems() {
		return items;
	}

	/**
	 * Writes the feed as an RSS 2.0 document. The XML declaration names UTF-8, which the writer
	 * should use. The writer is flushed, not closed.
	 */
	public void toXML(Writer out) throws IOException {
		Set<String> prefixes = new TreeSet<String>();
		for (RSSItem item : items) {
			item.collectPrefixes(prefixes);
		}
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		out.write("<rss version=\"2.0\" xmlns:emm=\"" + EMM_NAMESPACE + "\"");
		for (String prefix : prefixes) {
			if (!prefix.equals("emm") && !prefix.equals("xml") && !prefix.equals("xmlns")) {
				out.write(" xmlns:" + prefix + "=\"" + OTHER_NAMESPACE + prefix + "\"");
			}
		}
		out.write(">\n<channel>\n<title></title>\n<link></link>\n<description></description>\n");
		for (RSSItem item : items) {
			item.write(out);
		}
		out.write("</channel>\n</rss>\n");
		out.flush();
	}

	/**
	 * Writes the text XML-escaped. In attributes the quote, tab and line breaks are escaped too, so
	 * they read back unchanged. Characters XML 1.0 cannot hold become U+FFFD.
	 */
	static void escape(Writer out, String text, boolean attribute) throws IOException {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				out.write("&amp;");
				break;
			case '<':
				out.write("&lt;");
				break;
			case '>':
				out.write("&gt;");
				break;
			case '"':
				out.write(attribute ? "&quot;" : "\"");
				break;
			case '\r':
				out.write("&#13;");
				break;
			case '\n':
				out.write(attribute ? "&#10;" : "\n");
				break;
			case '\t':
				out.write(attribute ? "&#9;" : "\t");
				break;
			default:
				if (Character.isHighSurrogate(c) && i + 1 < text.length() && Character.isLowSurrogate(text.charAt(i + 1))) {
					out.write(c);
					out.write(text.charAt(++i));
				} else if (c < 0x20 || Character.isSurrogate(c) || c == 0xFFFE || c == 0xFFFF) {
					out.write('\uFFFD');
				} else {
					out.write(c);
				}
			}
		}
	}
}
