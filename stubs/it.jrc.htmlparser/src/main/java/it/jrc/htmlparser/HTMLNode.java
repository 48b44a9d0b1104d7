/*
 * Stand-in for the outside library it.jrc.htmlparser (EMM HTML parser), which no Maven registry
 * serves. Written from its callers in this tree; it is not the original code.
 */
package it.jrc.htmlparser;

import java.util.HashMap;

import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Element;

/**
 * One element of an {@link HTMLDocument}, as returned by {@link HTMLDocument#getNodeList(String)}.
 */
public class HTMLNode {
	private final Element element;
	private Token token;

	HTMLNode(Element element) {
		this.element = element;
	}

	/** The start tag of the element, with its attributes; the same object on every call. */
	public synchronized Token getToken() {
		if (token == null) {
			HashMap<String, String> attList = new HashMap<String, String>();
			for (Attribute attribute : element.attributes()) {
				String value = attribute.getValue();
				attList.put(attribute.getKey(), "\"" + (value == null ? "" : value) + "\"");
			}
			token = new Token(element.normalName(), attList);
		}
		return token;
	}

	/** The text of the element and its descendants, whitespace normalised. */
	public String getText() {
		return element.text();
	}

	@Override
	public String toString() {
		return getToken().toString();
	}
}
