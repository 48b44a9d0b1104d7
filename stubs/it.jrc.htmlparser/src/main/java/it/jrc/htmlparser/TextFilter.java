/*
 * Stand-in for the outside library it.jrc.htmlparser (EMM HTML parser), which no Maven registry
 * serves. Written from its callers in this tree; it is not the original code.
 */
package it.jrc.htmlparser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

/**
 * Turns an {@link HTMLDocument} into plain text, in one of two ways:
 * <ul>
 * <li>{@link #parse(HTMLDocument, Object)}: the main content of the page, e.g. the article of a
 * news page, without menus, headers, footers, side bars, forms and link lists (the crawler's
 * "news" type and the workspace's content extraction mode);</li>
 * <li>{@link #parseAllText(HTMLDocument, Object)}: all visible text of the page body (the
 * crawler's "plain" type and the workspace's complete extraction mode).</li>
 * </ul>
 * Then {@link #getPlainText()} gives the text and {@link #getDescription()} a short summary. The
 * document is not changed. A filter may be reused; each parse replaces the previous result.
 * <p>
 * The text has one line per block (paragraph, heading, list item, table row, ...), lines
 * separated by "\n", runs of white space inside a line collapsed to one space (preformatted
 * text keeps its lines and spacing), no empty lines.
 * <p>
 * Main content: boilerplate elements are dropped (nav, header and footer outside an article,
 * aside, form, menus; elements whose class or id names them as menus, side bars, comments, share
 * buttons, adverts, ...; hidden elements). Each paragraph-like block of at least 25 characters
 * scores for its parent and grandparent (more for longer text and for commas); the block with
 * the best score, weighed by the share of text that is not link text, is taken together with
 * siblings that score well, are of the same kind or are real paragraphs; link lists inside it
 * are dropped. A page with no such paragraph gives the text left after dropping the
 * boilerplate, and a page that is all boilerplate gives all its visible text, so that
 * {@code parse} returns false only for a page without visible text.
 */
public class TextFilter {
	/** Longest description made from the text. */
	private static final int DESCRIPTION_LENGTH = 200;
	/** Shortest text of a block that counts as a paragraph. */
	private static final int MIN_PARAGRAPH = 25;

	/** Elements whose content is never shown as text. */
	private static final Set<String> INVISIBLE = set("head", "title", "meta", "link", "base", "script",
			"style", "noscript", "template", "object", "embed", "applet", "param", "iframe", "frame",
			"frameset", "noframes", "svg", "math", "canvas", "audio", "video", "source", "track", "map",
			"select", "datalist", "textarea", "input");

	/** Elements that are boilerplate for the main content. */
	private static final Set<String> BOILERPLATE = set("nav", "aside", "form", "button", "menu", "dialog",
			"label", "fieldset", "output", "progress", "meter");

	/** Elements that end a line of text. */
	private static final Set<String> BLOCKS = set("address", "article", "aside", "blockquote", "body", "br",
			"caption", "center", "dd", "details", "dialog", "dir", "div", "dl", "dt", "fieldset",
			"figcaption", "figure", "footer", "form", "h1", "h2", "h3", "h4", "h5", "h6", "header", "hgroup",
			"hr", "html", "legend", "li", "listing", "main", "menu", "nav", "ol", "p", "pre", "section",
			"summary", "table", "tbody", "tfoot", "thead", "tr", "ul", "xmp", "plaintext", "option");

	/** Table cells are separated by a space. */
	private static final Set<String> CELLS = set("td", "th");

	/** Blocks whose own text counts for scoring. */
	private static final Set<String> PARAGRAPHS = set("p", "pre", "blockquote", "td", "dd", "li");

	/** Containers that count as a paragraph when they hold text directly (text with br). */
	private static final Set<String> TEXT_CONTAINERS = set("div", "section", "article", "main", "center");

	/** Containers that may be dropped from the content when they are mostly links. */
	private static final Set<String> LINK_LIST_CANDIDATES = set("ul", "ol", "dl", "div", "section", "table",
			"p", "span");

	private static final Pattern UNLIKELY = Pattern.compile(
			"(?i)(^|[^a-z])(nav|navbar|navigation|menu|menubar|footer|sidebar|sidebox|side-bar|comment|comments|"
					+ "share|sharing|social|related|advert|advertisement|ad|ads|adsense|banner|breadcrumbs?|cookies?|"
					+ "consent|popup|modal|promo|sponsored?|widget|subscribe|newsletter|masthead|skip|toolbar|"
					+ "pagination|pager|tags|rss|login|signin|signup|disqus)($|[^a-z])");

	private static final Pattern LIKELY = Pattern.compile(
			"(?i)(article|body|content|entry|main|post|story|text|blog|news)");

	private static final Pattern NEGATIVE_WEIGHT = Pattern.compile(
			"(?i)(comment|meta|footer|footnote|foot|sidebar|widget|related|share|social|promo|sponsor|ad-|"
					+ "banner|menu|nav|byline|caption|hidden)");

	private static final Pattern POSITIVE_WEIGHT = Pattern.compile(
			"(?i)(article|body|content|entry|hentry|h-entry|main|page|post|text|blog|story)");

	private static final Pattern HIDDEN_STYLE = Pattern.compile(
			"(?i)(display\\s*:\\s*none|visibility\\s*:\\s*hidden)");

	private static final Pattern WHITESPACE = Pattern.compile("[\\s\\p{Z}]+");

	private static final Pattern INVISIBLE_CHARS = Pattern.compile("[\\u200B\\uFEFF\\u00AD]");

	private static final Pattern SENTENCE_END = Pattern.compile(".*[.!?\\u3002\\uFF01\\uFF1F\"\\u201D]$");

	private String plainText;
	private String description;

	public TextFilter() {
	}

	/**
	 * Extracts the main content of the page (news article, blog post, ...).
	 *
	 * @param doc the page
	 * @param options not used by this stand-in; the callers pass null
	 * @return true if some text was found; then {@link #getPlainText()} is not empty
	 */
	public boolean parse(HTMLDocument doc, Object options) {
		return run(doc, true);
	}

	/**
	 * Extracts all visible text of the page body: everything but scripts, styles, form fields,
	 * embedded objects and hidden elements.
	 *
	 * @param doc the page
	 * @param options not used by this stand-in; the callers pass null
	 * @return true if some text was found; then {@link #getPlainText()} is not empty
	 */
	public boolean parseAllText(HTMLDocument doc, Object options) {
		return run(doc, false);
	}

	/**
	 * The text found by the last parse: "" if it found none, null before the first parse.
	 */
	public String getPlainText() {
		return plainText;
	}

	/**
	 * A short summary of the page, set by the last parse: the page's meta description
	 * ({@code <meta name="description">}, else og:description or twitter:description) if it has
	 * a non-empty one; else the start of the extracted text on one line, at most 200 characters,
	 * cut at a word boundary and then ended with "...". "" if there is neither, null before the
	 * first parse.
	 */
	public String getDescription() {
		return description;
	}

	private boolean run(HTMLDocument doc, boolean mainContent) {
		plainText = "";
		description = "";
		if (doc == null || doc.getDocument() == null) return false;
		// Work on a copy: the caller goes on using the document (links, images).
		Document copy = doc.getDocument().clone();
		Element body = copy.body();
		if (body != null) {
			removeInvisible(body);
			if (mainContent) {
				Element all = body.clone();
				removeBoilerplate(body);
				plainText = render(mainContent(body));
				// A page that is all boilerplate still has text.
				if (plainText.isEmpty()) plainText = render(List.of(all));
			} else {
				plainText = render(List.of(body));
			}
		}
		description = metaDescription(doc.getDocument());
		if (description.isEmpty()) description = summary(plainText);
		return !plainText.isEmpty();
	}

	// ---- cleaning

	private static void removeInvisible(Element root) {
		List<Element> drop = new ArrayList<Element>();
		for (Element element : root.getAllElements()) {
			if (element == root) continue;
			if (INVISIBLE.contains(element.normalName()) || element.hasAttr("hidden")
					|| HIDDEN_STYLE.matcher(element.attr("style")).find()) {
				drop.add(element);
			}
		}
		removeAll(drop);
	}

	private static void removeBoilerplate(Element root) {
		List<Element> drop = new ArrayList<Element>();
		for (Element element : root.getAllElements()) {
			if (element == root) continue;
			String name = element.normalName();
			if (name.equals("html") || name.equals("body") || name.equals("article") || name.equals("main")) continue;
			if (BOILERPLATE.contains(name)) {
				drop.add(element);
				continue;
			}
			if ((name.equals("header") || name.equals("footer")) && element.closest("article, main") == null) {
				drop.add(element);
				continue;
			}
			String role = element.attr("role").toLowerCase(Locale.ROOT);
			if (role.equals("navigation") || role.equals("banner") || role.equals("contentinfo")
					|| role.equals("complementary") || role.equals("search") || role.equals("menu")
					|| role.equals("menubar") || role.equals("dialog") || role.equals("alert")) {
				drop.add(element);
				continue;
			}
			if ("true".equalsIgnoreCase(element.attr("aria-hidden"))) {
				drop.add(element);
				continue;
			}
			String classAndId = element.className() + " " + element.id();
			if (UNLIKELY.matcher(classAndId).find() && !LIKELY.matcher(classAndId).find()
					&& element.selectFirst("article, main") == null) {
				drop.add(element);
			}
		}
		removeAll(drop);
	}

	/** Removes the elements, skipping those already gone with an ancestor. */
	private static void removeAll(List<Element> elements) {
		for (Element element : elements) {
			if (element.parent() != null) element.remove();
		}
	}

	// ---- main content

	/** The blocks that make up the main content, in document order. */
	private static List<Element> mainContent(Element body) {
		Map<Element, Double> scores = new IdentityHashMap<Element, Double>();
		for (Element element : body.getAllElements()) {
			String name = element.normalName();
			int length;
			if (PARAGRAPHS.contains(name)) {
				length = textLength(element);
			} else if (TEXT_CONTAINERS.contains(name) && element != body) {
				length = ownTextLength(element);
			} else {
				continue;
			}
			if (length < MIN_PARAGRAPH) continue;
			String text = element.text();
			double score = 1 + commas(text) + Math.min(length / 100.0, 3.0);
			Element parent = element.parent();
			if (TEXT_CONTAINERS.contains(name)) {
				// Text written straight into a container: the container holds the article.
				addScore(scores, element, score);
				score = score / 2;
			}
			for (int level = 0; parent != null && level < 3; level++) {
				addScore(scores, parent, level == 0 ? score : score / (level * 2 + 1));
				if (parent == body) break;
				parent = parent.parent();
			}
		}
		if (scores.isEmpty()) return List.of(body);

		Element top = body;
		double topScore = Double.NEGATIVE_INFINITY;
		for (Map.Entry<Element, Double> entry : scores.entrySet()) {
			double score = entry.getValue() * (1 - linkDensity(entry.getKey()));
			entry.setValue(score);
			if (score > topScore) {
				topScore = score;
				top = entry.getKey();
			}
		}
		// A top block holding almost all text of its parent stands for the parent.
		while (top != body && top.parent() != null && top.parent() != body
				&& textLength(top) > 0 && textLength(top) >= 0.9 * textLength(top.parent())) {
			top = top.parent();
			topScore = Math.max(topScore, scores.getOrDefault(top, 0.0));
		}

		List<Element> content = new ArrayList<Element>();
		Element parent = top.parent();
		if (parent == null || top == body) {
			content.add(top);
		} else {
			double threshold = Math.max(10, topScore * 0.2);
			for (Element sibling : parent.children()) {
				if (sibling == top) {
					content.add(sibling);
					continue;
				}
				Double score = scores.get(sibling);
				boolean sameKind = !top.className().isEmpty() && top.className().equals(sibling.className())
						&& top.normalName().equals(sibling.normalName());
				if (score != null && (score >= threshold || (sameKind && score >= topScore * 0.5))) {
					// Blocks that score well, or blocks of the same kind as the best one (e.g. the
					// parts of an article, the teasers of a list).
					content.add(sibling);
				} else if (sibling.normalName().equals("p")) {
					int length = textLength(sibling);
					double density = linkDensity(sibling);
					if ((length > 80 && density < 0.25)
							|| (length > 0 && density == 0 && SENTENCE_END.matcher(sibling.text().trim()).matches())) {
						content.add(sibling);
					}
				}
			}
		}
		for (Element element : content) {
			removeLinkLists(element);
		}
		return content;
	}

	/** Drops blocks inside the content that are mostly links (related articles, tag lists). */
	private static void removeLinkLists(Element content) {
		List<Element> drop = new ArrayList<Element>();
		for (Element element : content.getAllElements()) {
			if (element == content || !LINK_LIST_CANDIDATES.contains(element.normalName())) continue;
			int length = textLength(element);
			if (length == 0) continue;
			double density = linkDensity(element);
			boolean hasParagraph = false;
			for (Element p : element.getElementsByTag("p")) {
				if (textLength(p) >= 80 && linkDensity(p) < 0.25) {
					hasParagraph = true;
					break;
				}
			}
			if (!hasParagraph && (density > 0.5 || (density > 0.2 && length < MIN_PARAGRAPH))) drop.add(element);
		}
		removeAll(drop);
	}

	private static void addScore(Map<Element, Double> scores, Element element, double score) {
		Double known = scores.get(element);
		if (known == null) known = initialScore(element);
		scores.put(element, known + score);
	}

	/** The start score of a candidate: by tag and by the words in its class and id. */
	private static double initialScore(Element element) {
		double score;
		switch (element.normalName()) {
			case "article":
				score = 10;
				break;
			case "main":
			case "div":
				score = 5;
				break;
			case "pre":
			case "td":
			case "blockquote":
				score = 3;
				break;
			case "address":
			case "ol":
			case "ul":
			case "dl":
			case "dd":
			case "dt":
			case "li":
			case "form":
				score = -3;
				break;
			case "h1":
			case "h2":
			case "h3":
			case "h4":
			case "h5":
			case "h6":
			case "th":
				score = -5;
				break;
			default:
				score = 0;
		}
		String classAndId = element.className() + " " + element.id();
		if (NEGATIVE_WEIGHT.matcher(classAndId).find()) score -= 25;
		if (POSITIVE_WEIGHT.matcher(classAndId).find()) score += 25;
		return score;
	}

	private static int textLength(Element element) {
		return element.text().length();
	}

	private static int ownTextLength(Element element) {
		int length = 0;
		for (TextNode text : element.textNodes()) {
			length += normalise(text.text()).trim().length();
		}
		return length;
	}

	private static double linkDensity(Element element) {
		int length = textLength(element);
		if (length == 0) return 0;
		int links = 0;
		for (Element link : element.getElementsByTag("a")) {
			links += textLength(link);
		}
		return Math.min(1.0, (double) links / length);
	}

	private static int commas(String text) {
		int n = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == ',' || c == '\uFF0C' || c == '\u3001' || c == '\u060C') n++;
		}
		return n;
	}

	// ---- text

	/** The text of the elements, one line per block. */
	private static String render(List<Element> elements) {
		LineWriter writer = new LineWriter();
		for (Element element : elements) {
			NodeTraversor.traverse(writer, element);
			writer.endLine();
		}
		return writer.text();
	}

	/** Collects text lines while walking the nodes. */
	private static final class LineWriter implements NodeVisitor {
		private final StringBuilder text = new StringBuilder();
		private final StringBuilder line = new StringBuilder();
		private int pre;
		/** The line holds preformatted text, whose spacing is kept. */
		private boolean preLine;

		@Override
		public void head(Node node, int depth) {
			if (node instanceof TextNode) {
				TextNode textNode = (TextNode) node;
				if (pre > 0) {
					String[] parts = textNode.getWholeText().split("\r\n|\r|\n", -1);
					for (int i = 0; i < parts.length; i++) {
						if (i > 0) endLine();
						append(parts[i].replace('\t', ' '));
						preLine = true;
					}
				} else {
					append(textNode.getWholeText());
				}
			} else if (node instanceof Element) {
				String name = ((Element) node).normalName();
				if (BLOCKS.contains(name)) endLine();
				if (name.equals("pre") || name.equals("listing") || name.equals("xmp") || name.equals("plaintext")) pre++;
				if (name.equals("img")) {
					// An image between words separates them.
					append(" ");
				}
			}
		}

		@Override
		public void tail(Node node, int depth) {
			if (node instanceof Element) {
				String name = ((Element) node).normalName();
				if (name.equals("pre") || name.equals("listing") || name.equals("xmp") || name.equals("plaintext")) pre--;
				if (BLOCKS.contains(name)) {
					endLine();
				} else if (CELLS.contains(name)) {
					append(" ");
				}
			}
		}

		private void append(String s) {
			line.append(s);
		}

		void endLine() {
			String s = preLine ? INVISIBLE_CHARS.matcher(line.toString()).replaceAll("").stripTrailing()
					: normalise(line.toString()).trim();
			line.setLength(0);
			preLine = false;
			if (s.isBlank()) return;
			if (text.length() > 0) text.append('\n');
			text.append(s);
		}

		String text() {
			endLine();
			return text.toString();
		}
	}

	// ---- description

	private static String metaDescription(Document document) {
		for (String query : new String[] { "meta[name=description]", "meta[property=og:description]",
				"meta[name=og:description]", "meta[name=twitter:description]" }) {
			for (Element meta : document.select(query)) {
				String content = normalise(meta.attr("content")).trim();
				if (!content.isEmpty()) return content;
			}
		}
		return "";
	}

	/** The start of the text on one line, cut at a word boundary. */
	private static String summary(String text) {
		String s = normalise(text).trim();
		if (s.length() <= DESCRIPTION_LENGTH) return s;
		int end = DESCRIPTION_LENGTH;
		if (Character.isLowSurrogate(s.charAt(end))) end--;
		int space = s.lastIndexOf(' ', end);
		if (space >= DESCRIPTION_LENGTH / 2) {
			end = space;
		}
		String cut = s.substring(0, end).trim();
		cut = cut.replaceAll("[\\s,;:\\-\\u2013\\u2014]+$", "");
		return cut + "...";
	}

	/**
	 * Collapses runs of white space (also non-breaking spaces) to one space and drops zero-width
	 * spaces, byte order marks and soft hyphens.
	 */
	static String normalise(String s) {
		if (s == null) return "";
		return WHITESPACE.matcher(INVISIBLE_CHARS.matcher(s).replaceAll("")).replaceAll(" ");
	}

	private static Set<String> set(String... names) {
		return new HashSet<String>(Arrays.asList(names));
	}
}
