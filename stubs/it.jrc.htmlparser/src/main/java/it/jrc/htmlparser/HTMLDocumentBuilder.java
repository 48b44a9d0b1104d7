/*
 * Stand-in for the outside library it.jrc.htmlparser (EMM HTML parser), which no Maven registry
 * serves. Written from its callers in this tree; it is not the original code.
 */
package it.jrc.htmlparser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Parses HTML pages into {@link HTMLDocument}s, with the lenient HTML5 parser of jsoup: any
 * markup gives a document, however broken. One builder may be used for many pages and by many
 * threads; it keeps no state between calls.
 */
public class HTMLDocumentBuilder {
	/** How much of the page is searched for a {@code <meta>} character set declaration. */
	private static final int SNIFF_LENGTH = 8192;

	private static final Pattern META_CHARSET = Pattern.compile(
			"<meta\\s[^>]*?charset\\s*=\\s*[\"']?\\s*([A-Za-z0-9._:\\-]+)", Pattern.CASE_INSENSITIVE);

	public HTMLDocumentBuilder() {
	}

	/**
	 * Reads the stream to its end and parses it. The stream is not closed; the caller closes it.
	 * <p>
	 * Character set, first match wins:
	 * <ol>
	 * <li>a byte order mark (UTF-8, UTF-16);</li>
	 * <li>the page's own declaration, {@code <meta charset="...">} or
	 * {@code <meta http-equiv="Content-Type" content="...; charset=...">} in its first 8 KB, if
	 * Java knows that character set;</li>
	 * <li>the encoding passed in, if Java knows it;</li>
	 * <li>jsoup's own detection (e.g. an XML declaration), else UTF-8.</li>
	 * </ol>
	 * The page's declaration goes before the encoding passed in because the callers pass a
	 * default when they know nothing better (the crawler "iso-8859-1" when the HTTP header names
	 * no character set, the text extraction "UTF-8" for stored pages). As browsers do,
	 * ISO-8859-1 and US-ASCII are read as windows-1252, and a UTF-16 or UTF-32 declaration in a
	 * page that could be read as ASCII is taken as UTF-8.
	 *
	 * @param in the page
	 * @param encoding the character set to use when the page declares none, e.g. "UTF-8" or
	 *            "iso-8859-1"; may be null
	 * @return the parsed page, never null
	 * @throws IOException if the stream cannot be read, or is null
	 */
	public HTMLDocument parse(InputStream in, String encoding) throws IOException {
		if (in == null) {
			throw new IOException("No input stream to parse");
		}
		byte[] page = in.readAllBytes();
		String charset = declaredCharset(page);
		if (charset == null) charset = knownCharset(encoding);
		// jsoup lets a byte order mark win over the character set given here. Without one it
		// detects the character set itself (meta, XML declaration, else UTF-8).
		Document document = Jsoup.parse(new ByteArrayInputStream(page), charset, "");
		return new HTMLDocument(document);
	}

	/** The character set named by a meta element near the start of the page, or null. */
	private static String declaredCharset(byte[] page) {
		String head = new String(page, 0, Math.min(page.length, SNIFF_LENGTH), StandardCharsets.ISO_8859_1);
		Matcher matcher = META_CHARSET.matcher(head);
		while (matcher.find()) {
			String charset = knownCharset(matcher.group(1));
			if (charset != null) {
				String lower = charset.toLowerCase(Locale.ROOT);
				if (lower.startsWith("utf-16") || lower.startsWith("utf-32")) return "UTF-8";
				return charset;
			}
		}
		return null;
	}

	/** The canonical name if Java supports that character set, else null. */
	private static String knownCharset(String encoding) {
		if (encoding == null) return null;
		// Content-Type values are sometimes passed on quoted.
		String name = encoding.trim().replaceAll("^[\"']+|[\"']+$", "").trim();
		if (name.isEmpty()) return null;
		try {
			if (!Charset.isSupported(name)) return null;
			String canonical = Charset.forName(name).name();
			if (canonical.equals("ISO-8859-1") || canonical.equals("US-ASCII")) {
				return Charset.isSupported("windows-1252") ? "windows-1252" : canonical;
			}
			return canonical;
		} catch (IllegalArgumentException e) {
			// IllegalCharsetNameException
			return null;
		}
	}
}
