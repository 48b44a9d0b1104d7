/*
 * Stand-in for the outside library it.jrc.htmlparser (EMM HTML parser), which no Maven registry
 * serves. Written from its callers in this tree; it is not the original code.
 */
package it.jrc.htmlparser;

import java.util.HashMap;

/**
 * The start tag of one element: its name and its attributes.
 * <p>
 * {@link #attList} maps the attribute names, in lower case, to their values <b>with surrounding
 * double quotes</b>, as the callers expect: {@code rel="alternate"} is stored as the key
 * {@code rel} with the value {@code "alternate"} (quotes included), and the callers cut the
 * first and last character to get the plain value. Every value is quoted, also when the page
 * wrote it with single quotes or without quotes; an attribute without a value gets {@code ""}
 * (two quote characters). Entities in the values are decoded.
 */
public class Token {
	/** Attribute name (lower case) to the quoted value. */
	public HashMap<String, String> attList;

	private final String name;

	Token(String name, HashMap<String, String> attList) {
		this.name = name;
		this.attList = attList;
	}

	/** The tag name in lower case, e.g. "link". */
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("<").append(name);
		attList.forEach((key, value) -> sb.append(' ').append(key).append('=').append(value));
		return sb.append('>').toString();
	}
}
