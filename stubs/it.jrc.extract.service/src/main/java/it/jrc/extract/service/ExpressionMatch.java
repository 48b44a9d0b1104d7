/*
 * Stand-in for the outside library it.jrc.extract.service (JRC EMM entity extraction), which no
 * Maven registry serves. Written from its callers in this tree; it is not the original code.
 */
package it.jrc.extract.service;

import it.jrc.extract.model.Type;
import it.jrc.rss.RSSItem;
import it.jrc.rss.SimpleElement;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Matches custom entity types defined by regular expressions. The XML format (the original one is
 * nowhere in the tree; this is the plainest that does the job):
 *
 * <pre>
 * Resources/global_functions.xml, read by init(String):
 * &lt;functions&gt;
 * 	&lt;function name="DOMAIN"&gt;[A-Za-z0-9-]+(\.[A-Za-z0-9-]+)+&lt;/function&gt;
 * &lt;/functions&gt;
 *
 * Active Entities/*.xml, read by init(String, String), any number of types per file:
 * &lt;expressions&gt;
 * 	&lt;type id="em" description="E-mail address"&gt;
 * 		&lt;expression&gt;[A-Za-z0-9._%+-]+@{DOMAIN}&lt;/expression&gt;
 * 		&lt;list file="known_addresses.txt"/&gt;
 * 	&lt;/type&gt;
 * &lt;/expressions&gt;
 * </pre>
 *
 * Expressions use java.util.regex syntax (not BRICS: no {@code <1-12>} intervals, no {@code @},
 * {@code &}, {@code ~}, {@code #}); {@code {NAME}} (letters first) is replaced by the global
 * function NAME, wrapped in a non-capturing group; write XML special characters as entities. A
 * {@code list} names a UTF-8 file in the resources folder whose lines are matched literally as
 * whole words. Matches in {@code title + ". " + text} (just the text without a title) become one
 * {@code emm:custom} element per type and distinct text: id (negative, derived from type and
 * text), type, name = value = the text, pos = the offsets. Types loaded later with the same id add
 * their expressions to the earlier one. Safe for concurrent {@link #process} once loaded.
 */
public class ExpressionMatch {

	/** Reports loading progress and problems. */
	public interface ExpressionNotify {
		void info(String message);

		void error(String message);
	}

	private static final Pattern FUNCTION_REF = Pattern.compile("\\{([A-Za-z_][A-Za-z0-9_]*)\\}");

	private final ExpressionNotify notify;
	private final Map<String, String> functions = new HashMap<String, String>();
	private final List<Type> types = new ArrayList<Type>();
	/** type id -> patterns; replaced on each init, so readers need no lock. */
	private volatile Map<String, List<Pattern>> patterns = new LinkedHashMap<String, List<Pattern>>();

	public ExpressionMatch(ExpressionNotify notify) {
		this.notify = notify;
	}

	/** Loads the global functions file. */
	public synchronized void init(String globalFunctionsXml) throws VariantException {
		NodeList list = parse(globalFunctionsXml).getElementsByTagName("function");
		for (int i = 0; i < list.getLength(); i++) {
			Element f = (Element) list.item(i);
			functions.put(f.getAttribute("name"), f.getTextContent().trim());
		}
		info("loaded " + list.getLength() + " functions from " + globalFunctionsXml);
	}

	/** Loads one expression file; list files are looked up in resourcesDir. */
	public synchronized void init(String expressionXml, String resourcesDir) throws VariantException {
		Map<String, List<Pattern>> next = new LinkedHashMap<String, List<Pattern>>(patterns);
		NodeList typeNodes = parse(expressionXml).getElementsByTagName("type");
		try {
			for (int i = 0; i < typeNodes.getLength(); i++) {
				Element t = (Element) typeNodes.item(i);
				String id = t.getAttribute("id");
				if (!next.containsKey(id)) {
					types.add(new Type(id, t.getAttribute("description")));
				}
				List<Pattern> list = new ArrayList<Pattern>(next.getOrDefault(id, new ArrayList<Pattern>()));
				NodeList exprs = t.getElementsByTagName("expression");
				for (int j = 0; j < exprs.getLength(); j++) {
					list.add(Pattern.compile(expand(exprs.item(j).getTextContent().trim())));
				}
				NodeList files = t.getElementsByTagName("list");
				for (int j = 0; j < files.getLength(); j++) {
					File f = new File(resourcesDir, ((Element) files.item(j)).getAttribute("file"));
					StringBuilder alt = new StringBuilder();
					for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
						if (!line.isBlank()) {
							alt.append(alt.length() == 0 ? "" : "|").append(Pattern.quote(line.trim()));
						}
					}
					if (alt.length() > 0) {
						list.add(Pattern.compile("(?<![\\p{L}\\p{N}])(?:" + alt + ")(?![\\p{L}\\p{N}])"));
					}
				}
				next.put(id, list);
			}
		} catch (Exception e) {
			error("failed to load " + expressionXml + ": " + e.getMessage());
			throw new VariantException(e);
		}
		patterns = next;
		info("loaded " + typeNodes.getLength() + " types from " + expressionXml);
	}

	/** The second argument is not used (callers pass null). */
	public void process(RSSItem item, Object unused) throws VariantException {
		String title = item.getTitle();
		String text = item.getText() == null ? "" : item.getText();
		String all = title == null || title.isEmpty() ? text : title + ". " + text;
		try {
			for (Map.Entry<String, List<Pattern>> e : patterns.entrySet()) {
				Map<String, SimpleElement> found = new LinkedHashMap<String, SimpleElement>();
				for (Pattern p : e.getValue()) {
					Matcher m = p.matcher(all);
					while (m.find()) {
						if (m.end() == m.start()) {
							continue;
						}
						String value = m.group();
						SimpleElement se = found.get(value);
						if (se == null) {
							se = new SimpleElement("emm:custom", value);
							se.addAttribute("id", Long.toString(-1L - ((e.getKey() + "\u0000" + value).hashCode() & 0x7fffffffL)));
							se.addAttribute("type", e.getKey());
							se.addAttribute("name", value);
							se.addAttribute("pos", Integer.toString(m.start()));
							found.put(value, se);
						} else if (!("," + se.getAttributeValue("pos") + ",").contains("," + m.start() + ",")) {
							se.setAttribute("pos", se.getAttributeValue("pos") + "," + m.start());
						}
					}
				}
				for (SimpleElement se : found.values()) {
					item.addElement(se);
				}
			}
		} catch (RuntimeException | StackOverflowError ex) {
			throw new VariantException(new RuntimeException("expression matching failed", ex));
		}
	}

	public synchronized Expressions getExpressionsObject() {
		return new Expressions(new ArrayList<Type>(types));
	}

	private String expand(String expression) {
		Matcher m = FUNCTION_REF.matcher(expression);
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			String body = functions.get(m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(body == null ? m.group() : "(?:" + body + ")"));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private Element parse(String path) throws VariantException {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setExpandEntityReferences(false);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return f.newDocumentBuilder().parse(new File(path)).getDocumentElement();
		} catch (Exception e) {
			error("cannot read " + path + ": " + e.getMessage());
			throw new VariantException(e);
		}
	}

	private void info(String message) {
		if (notify != null) {
			notify.info(message);
		}
	}

	private void error(String message) {
		if (notify != null) {
			notify.error(message);
		}
	}
}
