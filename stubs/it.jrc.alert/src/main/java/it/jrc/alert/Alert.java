/*
 * Stand-in for the outside library it.jrc.alert (EMM alert matching), which no Maven registry
 * serves. Written from its callers in this tree; it is not the original code.
 */
package it.jrc.alert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One alert: weighted word patterns with a score threshold, and combinations (every "or" group
 * hit within "proximity" words of each other, no "not" pattern in the text). A pattern matches a
 * whole word; '%' or '*' stands for any letters; a pattern with no capital letter ignores case.
 */
public class Alert {

	private final String id;
	private final int threshold;
	private final Map<String, Integer> weights = new LinkedHashMap<String, Integer>();
	private final List<Combination> combinations = new ArrayList<Combination>();
	private final Map<String, Pattern> compiled = new HashMap<String, Pattern>();

	private static class Combination {
		int proximity;
		final List<List<String>> ors = new ArrayList<List<String>>();
		final List<String> nots = new ArrayList<String>();
	}

	private Alert(String id, int threshold) {
		this.id = id;
		this.threshold = threshold;
	}

	static Alert fromElement(Element e) {
		Element words = child(e, "words");
		Alert a = new Alert(e.getAttribute("id"), words == null ? 0 : intOf(words.getAttribute("threshold"), 0));
		for (Element word : elements(e, "word")) {
			a.add(text(child(word, "pattern")));
			a.weights.put(text(child(word, "pattern")), intOf(text(child(word, "weight")), 0));
		}
		for (Element ce : elements(e, "combination")) {
			Combination c = new Combination();
			c.proximity = intOf(ce.getAttribute("proximity"), 10);
			for (Element or : elements(ce, "or")) {
				List<String> group = new ArrayList<String>();
				for (Element p : elements(or, "pattern")) {
					group.add(a.add(text(p)));
				}
				if (!group.isEmpty()) c.ors.add(group);
			}
			for (Element not : elements(ce, "not")) {
				for (Element p : elements(not, "pattern")) {
					c.nots.add(a.add(text(p)));
				}
			}
			a.combinations.add(c);
		}
		return a;
	}

	private String add(String pattern) {
		if (!compiled.containsKey(pattern)) {
			String regex = Pattern.quote(pattern).replaceAll("[%*]", "\\\\E.*\\\\Q");
			boolean caseSensitive = !pattern.equals(pattern.toLowerCase());
			compiled.put(pattern, Pattern.compile(regex, caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE));
		}
		return pattern;
	}

	/** The hits of every pattern in the words; null when no pattern is hit. */
	AlertResult score(List<String> tokens) {
		HashMap<String, List<Integer>> hits = new HashMap<String, List<Integer>>();
		HashMap<String, Integer> words = new HashMap<String, Integer>();
		for (Map.Entry<String, Pattern> p : compiled.entrySet()) {
			List<Integer> at = new ArrayList<Integer>();
			for (int i = 0; i < tokens.size(); i++) {
				if (p.getValue().matcher(tokens.get(i)).matches()) at.add(i);
			}
			if (!at.isEmpty()) {
				hits.put(p.getKey(), at);
				words.put(p.getKey(), at.size());
			}
		}
		if (hits.isEmpty()) return null;
		int score = 0;
		for (Map.Entry<String, Integer> w : weights.entrySet()) {
			List<Integer> at = hits.get(w.getKey());
			if (at != null) score += w.getValue() * at.size();
		}
		return new AlertResult(score, hits, tokens.size(), words);
	}

	public String getID() {
		return id;
	}

	/** 0 when the score reaches the threshold (and there are word patterns), -1 otherwise. */
	public int exceedsThreshold(int score) {
		return !weights.isEmpty() && score >= threshold ? 0 : -1;
	}

	/**
	 * The index of the first combination the hits satisfy, -1 when none: each "or" group has a
	 * hit and all groups have hits within "proximity" words of one hit of the first group, and no
	 * "not" pattern is hit.
	 */
	public int containsCombi(HashMap<String, List<Integer>> patterns, int numerator) {
		for (int i = 0; i < combinations.size(); i++) {
			Combination c = combinations.get(i);
			if (c.ors.isEmpty()) continue;
			boolean excluded = false;
			for (String not : c.nots) {
				excluded |= patterns.containsKey(not);
			}
			if (excluded) continue;
			for (int start : positions(patterns, c.ors.get(0))) {
				boolean all = true;
				for (List<String> group : c.ors) {
					boolean near = false;
					for (int at : positions(patterns, group)) {
						near |= Math.abs(at - start) <= c.proximity;
					}
					all &= near;
				}
				if (all) return i;
			}
		}
		return -1;
	}

	private static List<Integer> positions(Map<String, List<Integer>> patterns, List<String> group) {
		List<Integer> at = new ArrayList<Integer>();
		for (String p : group) {
			if (patterns.containsKey(p)) at.addAll(patterns.get(p));
		}
		return at;
	}

	private static Element child(Element e, String name) {
		List<Element> l = elements(e, name);
		return l.isEmpty() ? null : l.get(0);
	}

	private static List<Element> elements(Element e, String name) {
		List<Element> l = new ArrayList<Element>();
		NodeList nl = e.getElementsByTagName(name);
		for (int i = 0; i < nl.getLength(); i++) {
			l.add((Element) nl.item(i));
		}
		return l;
	}

	private static String text(Node n) {
		return n == null ? "" : n.getTextContent().trim();
	}

	private static int intOf(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}
}
