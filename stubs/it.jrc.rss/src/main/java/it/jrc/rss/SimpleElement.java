/*
 * Stand-in for the outside library it.jrc.rss (EMM RSS), which no Maven registry serves.
 * Written from its callers in this tree; it is not the original code.
 */
package it.jrc.rss;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

/**
 * An extra element of an {@link RSSItem}: a qualified name (for example "emm:entity" or
 * "category"), an optional text value and attributes in insertion order. Equality is identity.
 */
public class SimpleElement {

	private final String name;
	private String value;
	private final ArrayList<SimpleAttribute> attributes = new ArrayList<SimpleAttribute>();

	public SimpleElement(String name) {
		this(name, null);
	}

	public SimpleElement(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Adds the attribute unless one with that name exists, in which case the first value stays. A
	 * null value adds nothing.
	 */
	public void addAttribute(String name, String value) {
		if (value == null || getAttribute(name) != null) {
			return;
		}
		attributes.add(new SimpleAttribute(name, value));
	}

	/**
	 * Replaces the value of the attribute, or adds it. A null value removes the attribute.
	 */
	public void setAttribute(String name, String value) {
		SimpleAttribute attribute = getAttribute(name);
		if (value == null) {
			if (attribute != null) {
				attributes.remove(attribute);
			}
		} else if (attribute == null) {
			attributes.add(new SimpleAttribute(name, value));
		} else {
			attribute.value = value;
		}
	}

	/** Returns null if there is no attribute with that name. */
	public String getAttributeValue(String name) {
		SimpleAttribute attribute = getAttribute(name);
		return attribute == null ? null : attribute.value;
	}

	/** Returns null if there is no attribute with that name. */
	public SimpleAttribute getAttribute(String name) {
		for (SimpleAttribute attribute : attributes) {
			if (attribute.name.equals(name)) {
				return attribute;
			}
		}
		return null;
	}

	/** The live list, in insertion order. */
	public ArrayList<SimpleAttribute> getAttributes() {
		return attributes;
	}

	/** The element as XML, for example {@code <emm:entity id="1">Rome</emm:entity>}. */
	@Override
	public String toString() {
		StringWriter out = new StringWriter();
		try {
			write(out);
		} catch (IOException e) {
			// A StringWriter does not throw.
		}
		return out.toString();
	}

	void write(Writer out) throws IOException {
		out.write('<');
		out.write(name);
		for (SimpleAttribute attribute : attributes) {
			out.write(' ');
			out.write(attribute.name);
			out.write("=\"");
			RSS.escape(out, attribute.value, true);
			out.write('"');
		}
		if (value == null || value.isEmpty()) {
			out.write("/>");
		} else {
			out.write('>');
			RSS.escape(out, value, false);
			out.write("</");
			out.write(name);
			out.write('>');
		}
	}
}
