/*
 * Stand-in for the outside library it.jrc.htmlparser (EMM HTML parser), which no Maven registry
 * serves. Written from its callers in this tree; it is not the original code.
 */
package it.jrc.htmlparser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * A parsed HTML page, made by {@link HTMLDocumentBuilder#parse(java.io.InputStream, String)}.
 * The page is only read by the methods here and by {@link TextFilter}, never changed, so all of
 * them may be called in any order and more than once.
 * <p>
 * The document does not know the URL it came from. Links, frames and images are given as the
 * page wrote them (entities decoded, surrounding whitespace trimmed); the callers resolve them.
 */
public class HTMLDocument {
	private final Document document;

	HTMLDocument(Document document) {
		this.document = document;
	}

	/** The jsoup document, for {@link TextFilter}. */
	Document getDocument() {
		return document;
	}

	/**
	 * The text of the first {@code <title>} element, whitespace normalised; "" if the page has
	 * none.
	 */
	public String getTitle() {
		return TextFilter.normalise(document.title()).trim();
	}

	/**
	 * All elements with the tag name, in document order; an empty vector if there are none. The
	 * name is not case sensitive.
	 */
	public Vector<HTMLNode> getNodeList(String tagName) {
		Vector<HTMLNode> nodes = new Vector<HTMLNode>();
		if (tagName == null || tagName.trim().isEmpty()) return nodes;
		for (Element element : document.getElementsByTag(tagName.trim().toLowerCase(Locale.ROOT))) {
			nodes.add(new HTMLNode(element));
		}
		return nodes;
	}

	/**
	 * The links of the page: the href of every {@code <a>} and {@code <area>} element, as written
	 * (trimmed), mapped to the link text. Links of any scheme are kept (mailto:, javascript:,
	 * "#top", ...); the caller filters. An empty href is left out. The map keeps document order.
	 * <p>
	 * The link text is the element's text, whitespace normalised; for a link without text (an
	 * image link) it is the title attribute, else the alt text of the images inside, else "".
	 * When the same href occurs more than once, the first non-empty text is kept.
	 */
	public HashMap<String, String> getHrefs() {
		LinkedHashMap<String, String> hrefs = new LinkedHashMap<String, String>();
		for (Element link : document.select("a[href], area[href]")) {
			String href = link.attr("href").trim();
			if (href.isEmpty()) continue;
			String text = linkText(link);
			String known = hrefs.get(href);
			if (known == null || (known.isEmpty() && !text.isEmpty())) {
				hrefs.put(href, text);
			}
		}
		return hrefs;
	}

	private static String linkText(Element link) {
		String text = TextFilter.normalise(link.text()).trim();
		if (text.isEmpty()) text = TextFilter.normalise(link.attr("title")).trim();
		if (text.isEmpty()) text = TextFilter.normalise(link.attr("alt")).trim();
		if (text.isEmpty()) {
			StringBuilder alt = new StringBuilder();
			for (Element image : link.select("img[alt]")) {
				String a = TextFilter.normalise(image.attr("alt")).trim();
				if (a.isEmpty()) continue;
				if (alt.length() > 0) alt.append(' ');
				alt.append(a);
			}
			text = alt.toString();
		}
		return text;
	}

	/**
	 * The src of every {@code <frame>} and {@code <iframe>} element, as written (trimmed), in
	 * document order and without repeats. Empty values and about:/javascript:/data: sources are
	 * left out.
	 */
	public Vector<String> getFrames() {
		Set<String> frames = new LinkedHashSet<String>();
		for (Element frame : document.select("frame[src], iframe[src]")) {
			String src = frame.attr("src").trim();
			if (src.isEmpty() || isPseudoUrl(src)) continue;
			frames.add(src);
		}
		return new Vector<String>(frames);
	}

	/**
	 * The image URLs of the page that contain the given text, e.g. ".jp" for JPEG images, in
	 * document order and without repeats.
	 * <p>
	 * Images are the {@code <img>} elements. For lazily loaded images whose src is missing or a
	 * data: placeholder, the data-src, data-original or data-lazy-src attribute is used. data:
	 * URIs are never returned.
	 *
	 * @param substring text the URL must contain, compared without regard to case; null or ""
	 *            accepts every image
	 * @param absolute true to resolve the URLs against the page's {@code <base href>} when the
	 *            page has an absolute one (URLs that cannot be resolved stay as written); false
	 *            for the URLs as written (trimmed)
	 * @return a modifiable list, empty if no image matches
	 */
	public List<String> getImages(String substring, boolean absolute) {
		String wanted = substring == null ? "" : substring.toLowerCase(Locale.ROOT);
		Set<String> images = new LinkedHashSet<String>();
		for (Element image : document.getElementsByTag("img")) {
			String attribute = "src";
			String src = image.attr(attribute).trim();
			if (src.isEmpty() || src.regionMatches(true, 0, "data:", 0, 5)) {
				src = "";
				for (String lazy : new String[] { "data-src", "data-original", "data-lazy-src" }) {
					String value = image.attr(lazy).trim();
					if (!value.isEmpty() && !value.regionMatches(true, 0, "data:", 0, 5)) {
						attribute = lazy;
						src = value;
						break;
					}
				}
			}
			if (src.isEmpty()) continue;
			if (absolute) {
				String resolved = image.absUrl(attribute);
				if (!resolved.isEmpty()) src = resolved;
			}
			if (src.toLowerCase(Locale.ROOT).contains(wanted)) images.add(src);
		}
		return new ArrayList<String>(images);
	}

	private static boolean isPseudoUrl(String url) {
		String lower = url.toLowerCase(Locale.ROOT);
		return lower.startsWith("about:") || lower.startsWith("javascript:") || lower.startsWith("data:");
	}

	@Override
	public String toString() {
		return "HTMLDocument[" + getTitle() + "]";
	}
}
