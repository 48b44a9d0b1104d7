/*
 * Stand-in for the outside library it.jrc.extract.service (JRC EMM entity extraction), which no
 * Maven registry serves. Written from its callers in this tree; it is not the original code.
 */
package it.jrc.extract.service;

import it.jrc.extract.data.VariantDatabase;
import it.jrc.rss.RSSItem;
import it.jrc.rss.SimpleElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Tidies the entities of an item. Two plain rules: (1) {@code emm:entity} elements with the same
 * id and the same matched text become one element whose pos lists all offsets (sorted, no
 * repeats); elements with the same id but different text stay apart, because every offset shares
 * the element text length; (2) an {@code emm:guess} whose text equals the text of an
 * {@code emm:entity}, {@code emm:georss} or {@code emm:custom} element is dropped, the name being
 * known. The ponderation file and the database given
 * to {@link #init} are not read. Stateless, so one shared instance serves all threads.
 */
public class VariantNormalize {

	private static final VariantNormalize INSTANCE = new VariantNormalize();

	private VariantNormalize() {
	}

	public static VariantNormalize getInstance() {
		return INSTANCE;
	}

	/** Nothing to load in this stand-in. */
	public void init(String ponderationPath, VariantDatabase db) {
	}

	public void process(RSSItem item) {
		Map<String, SimpleElement> kept = new HashMap<String, SimpleElement>();
		Set<String> knownTexts = new HashSet<String>();
		List<SimpleElement> remove = new ArrayList<SimpleElement>();
		for (SimpleElement se : item.getElements()) {
			if ("emm:georss".equals(se.getName()) || "emm:custom".equals(se.getName())) {
				knownTexts.add(se.getValue());
			}
			if (!"emm:entity".equals(se.getName())) {
				continue;
			}
			knownTexts.add(se.getValue());
			String key = se.getAttributeValue("id") + "\u0000" + se.getValue();
			SimpleElement first = kept.get(key);
			if (first == null) {
				kept.put(key, se);
			} else {
				first.setAttribute("pos", joinPos(first.getAttributeValue("pos"), se.getAttributeValue("pos")));
				remove.add(se);
			}
		}
		for (SimpleElement se : item.getElements()) {
			if ("emm:guess".equals(se.getName()) && knownTexts.contains(se.getValue())) {
				remove.add(se);
			}
		}
		for (SimpleElement se : remove) {
			item.removeElement(se);
		}
	}

	/** Nothing to release. */
	public void term() {
	}

	private static String joinPos(String a, String b) {
		TreeSet<Integer> all = new TreeSet<Integer>();
		for (String part : ((a == null ? "" : a) + "," + (b == null ? "" : b)).split(",")) {
			if (!part.isBlank()) {
				all.add(Integer.valueOf(part.trim()));
			}
		}
		StringBuilder sb = new StringBuilder();
		for (Integer p : all) {
			sb.append(sb.length() == 0 ? "" : ",").append(p);
		}
		return sb.toString();
	}
}
