/*
 * Stand-in for the outside library it.jrc.rss (EMM RSS), which no Maven registry serves.
 * Written from its callers in this tree; it is not the original code.
 */
package it.jrc.rss;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * One RSS item: the standard fields, the EMM fields and a list of extra elements. Categories are
 * extra elements named "category". The images and info are kept in memory only and are not
 * written by {@link RSS#toXML(Writer)}.
 */
public class RSSItem {

	static final String TITLE = "title";
	static final String LINK = "link";
	static final String DESCRIPTION = "description";
	static final String GUID = "guid";
	static final String PUB_DATE = "pubDate";
	static final String SOURCE = "source";
	static final String TEXT = "emm:text";
	static final String LANGUAGE = "emm:language";
	static final String CONTENT_TYPE = "emm:contentType";
	static final String LAST_MODIFIED = "emm:lastModified";
	static final String CATEGORY = "category";

	private String title;
	private String link;
	private String description;
	private String guid;
	private String pubDate;
	private String source;
	private String text;
	private String language;
	private String contentType;
	private String lastModified;
	private transient List<String> images;
	private transient Object info;
	private final ArrayList<SimpleElement> elements = new ArrayList<SimpleElement>();

	public RSSItem() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getLastModified() {
		return lastModified;
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}

	/** Image URLs of the page; kept in memory only. */
	public void setImages(List<String> images) {
		this.images = images;
	}

	/** Any object the caller wants to attach; kept in memory only. */
	public Object getInfo() {
		return info;
	}

	public void setInfo(Object info) {
		this.info = info;
	}

	/**
	 * Sets the guid to the MD5 hex digest of source and text, so the same source and text always
	 * give the same guid. Null counts as "".
	 */
	public void createGuid(String source, String text) {
		String input = (source == null ? "" : source) + "\n" + (text == null ? "" : text);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			this.guid = hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("MD5 not available", e);
		}
	}

	/** Appends the element; elements with the same name are all kept. */
	public void addElement(SimpleElement element) {
		elements.add(element);
	}

	/** Removes this very element object, if present. */
	public void removeElement(SimpleElement element) {
		for (int i = 0; i < elements.size(); i++) {
			if (elements.get(i) == element) {
				elements.remove(i);
				return;
			}
		}
	}

	/** The live list of all extra elements, categories included, in order. */
	public ArrayList<SimpleElement> getElements() {
		return elements;
	}

	/** A new list of the elements with that name, in order; empty if there are none. */
	public List<SimpleElement> getElements(String name) {
		List<SimpleElement> result = new ArrayList<SimpleElement>();
		for (SimpleElement element : elements) {
			if (element.getName().equals(name)) {
				result.add(element);
			}
		}
		return result;
	}

	/** A new list of the "category" elements, so callers may remove while iterating it. */
	public List<SimpleElement> getCategoryElements() {
		return getElements(CATEGORY);
	}

	/** Appends a category element (name "category", value the category id). */
	public void addCategory(SimpleElement category) {
		addElement(category);
	}

	public void removeCategory(SimpleElement category) {
		removeElement(category);
	}

	@Override
	public String toString() {
		return "RSSItem[title=" + title + ", link=" + link + ", guid=" + guid + ", elements=" + elements.size() + "]";
	}

	void collectPrefixes(Set<String> prefixes) {
		for (SimpleElement element : elements) {
			addPrefix(prefixes, element.getName());
			for (SimpleAttribute attribute : element.getAttributes()) {
				addPrefix(prefixes, attribute.name);
			}
		}
	}

	private static void addPrefix(Set<String> prefixes, String name) {
		int colon = name.indexOf(':');
		if (colon > 0) {
			prefixes.add(name.substring(0, colon));
		}
	}

	void write(Writer out) throws IOException {
		out.write("<item>\n");
		writeField(out, TITLE, title);
		writeField(out, LINK, link);
		writeField(out, DESCRIPTION, description);
		if (guid != null) {
			out.write("\t<guid isPermaLink=\"false\">");
			RSS.escape(out, guid, false);
			out.write("</guid>\n");
		}
		writeField(out, PUB_DATE, pubDate);
		writeField(out, SOURCE, source);
		writeField(out, LANGUAGE, language);
		writeField(out, CONTENT_TYPE, contentType);
		writeField(out, LAST_MODIFIED, lastModified);
		writeField(out, TEXT, text);
		for (SimpleElement element : elements) {
			out.write('\t');
			element.write(out);
			out.write('\n');
		}
		out.write("</item>\n");
	}

	private static void writeField(Writer out, String name, String value) throws IOException {
		if (value == null) {
			return;
		}
		out.write("\t<" + name + ">");
		RSS.escape(out, value, false);
		out.write("</" + name + ">\n");
	}

	/** Sets the field with that element name; false if the name is not one of the fields. */
	boolean setField(String name, String value) {
		switch (name) {
		case TITLE:
			title = value;
			return true;
		case LINK:
			link = value;
			return true;
		case DESCRIPTION:
			description = value;
			return true;
		case GUID:
			guid = value;
			return true;
		case PUB_DATE:
			pubDate = value;
			return true;
		case SOURCE:
			source = value;
			return true;
		case TEXT:
			text = value;
			return true;
		case LANGUAGE:
			language = value;
			return true;
		case CONTENT_TYPE:
			contentType = value;
			return true;
		case LAST_MODIFIED:
			lastModified = value;
			return true;
		default:
			return false;
		}
	}
}
