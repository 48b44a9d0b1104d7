/*
 * Stand-in for the outside library it.jrc.rss (EMM RSS), which no Maven registry serves.
 * Written from its callers in this tree; it is not the original code.
 */
package it.jrc.rss;

import java.io.Reader;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Reads what {@link RSS#toXML(java.io.Writer)} writes. Every "item" element in the document
 * becomes an {@link RSSItem}; its children either fill the item's fields or become
 * {@link SimpleElement}s, named by prefix and local name as written.
 */
public class RSSParser {

	public RSSParser() {
	}

	/** Reads the whole document. The reader is not closed. */
	public RSS parse(Reader in) throws XMLStreamException {
		XMLInputFactory factory = XMLInputFactory.newDefaultFactory();
		factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.TRUE);
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		XMLStreamReader reader = factory.createXMLStreamReader(in);
		RSS rss = new RSS();
		try {
			while (reader.hasNext()) {
				if (reader.next() == XMLStreamConstants.START_ELEMENT && "item".equals(qualifiedName(reader.getPrefix(), reader.getLocalName()))) {
					rss.addItem(readItem(reader));
				}
			}
		} finally {
			reader.close();
		}
		return rss;
	}

	/** Reads from the item's start tag up to and including its end tag. */
	private RSSItem readItem(XMLStreamReader reader) throws XMLStreamException {
		RSSItem item = new RSSItem();
		while (true) {
			int event = reader.next();
			if (event == XMLStreamConstants.END_ELEMENT) {
				return item;
			}
			if (event != XMLStreamConstants.START_ELEMENT) {
				continue;
			}
			String name = qualifiedName(reader.getPrefix(), reader.getLocalName());
			SimpleElement element = new SimpleElement(name);
			for (int i = 0; i < reader.getAttributeCount(); i++) {
				element.addAttribute(qualifiedName(reader.getAttributePrefix(i), reader.getAttributeLocalName(i)), reader.getAttributeValue(i));
			}
			String text = readText(reader);
			if (!item.setField(name, text)) {
				element.setValue(text.isEmpty() ? null : text);
				item.addElement(element);
			}
		}
	}

	/** Collects all text up to and including the current element's end tag. */
	private String readText(XMLStreamReader reader) throws XMLStreamException {
		StringBuilder text = new StringBuilder();
		int depth = 1;
		while (depth > 0) {
			switch (reader.next()) {
			case XMLStreamConstants.START_ELEMENT:
				depth++;
				break;
			case XMLStreamConstants.END_ELEMENT:
				depth--;
				break;
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.CDATA:
			case XMLStreamConstants.SPACE:
			case XMLStreamConstants.ENTITY_REFERENCE:
				text.append(reader.getText());
				break;
			default:
				break;
			}
		}
		return text.toString();
	}

	private static String qualifiedName(String prefix, String localName) {
		return prefix == null || prefix.isEmpty() ? localName : prefix + ":" + localName;
	}
}
