/*
 * Stand-in for the outside library it.jrc.extract.service (JRC EMM entity extraction), which no
 * Maven registry serves. Written from its callers in this tree; it is not the original code.
 */
package it.jrc.extract.service;

import it.jrc.extract.data.DatabaseException;
import it.jrc.extract.data.VariantDatabase;
import it.jrc.extract.model.Variant;
import it.jrc.rss.RSSItem;
import it.jrc.rss.SimpleElement;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.LinkedHashMap;

/**
 * Finds known name variants in an item. {@link #init(String, byte)} loads every valid variant of a
 * type from the database; {@link #process(RSSItem)} looks for whole-word, case-sensitive
 * occurrences in {@code title + ". " + text} (just the text when there is no title) and adds one
 * {@code emm:entity} element per profile and matched variant: id = profile id, type, name =
 * canonical name, pos = comma-separated offsets, value = the matched text. Longer variants win:
 * a match inside an already matched longer name is dropped. Safe for concurrent use once loaded.
 */
public class VariantMatch {

	private static final class Entry {
		final String variant;
		final long profileId;
		final String type;
		final String canonical;

		Entry(String variant, long profileId, String type, String canonical) {
			this.variant = variant;
			this.profileId = profileId;
			this.type = type;
			this.canonical = canonical;
		}
	}

	private final VariantDatabase db;
	/** Longest variant first; replaced, never changed, so readers need no lock. */
	private volatile List<Entry> entries = new ArrayList<Entry>();

	public VariantMatch(VariantDatabase db) {
		this.db = db;
	}

	/** Loads all valid variants of the type; mode is not used (0 = all). */
	public synchronized void init(String typeId, byte mode) throws DatabaseException {
		List<Entry> loaded = new ArrayList<Entry>(entries);
		Map<Long, String> canonicals = new HashMap<Long, String>();
		for (Variant v : db.queryVariantsBy("%")) {
			if (!v.isValid() || !typeId.equals(v.getType()) || v.getVariant() == null || v.getVariant().isBlank()) {
				continue;
			}
			String canonical = canonicals.get(v.getId());
			if (canonical == null) {
				// The database lists the canonical variant of a profile first.
				List<Variant> all = db.getVariantsById(v.getId());
				canonical = all.isEmpty() ? v.getVariant() : all.get(0).getVariant();
				canonicals.put(v.getId(), canonical);
			}
			loaded.add(new Entry(v.getVariant().trim(), v.getId(), typeId, canonical));
		}
		loaded.sort(Comparator.comparingInt((Entry e) -> e.variant.length()).reversed());
		entries = loaded;
	}

	public void process(RSSItem item) {
		String title = item.getTitle();
		String text = item.getText() == null ? "" : item.getText();
		String all = title == null || title.isEmpty() ? text : title + ". " + text;
		boolean[] taken = new boolean[all.length()];
		// key: profile id + variant, value: element being built, in order of first match
		Map<String, SimpleElement> found = new LinkedHashMap<String, SimpleElement>();
		for (Entry e : entries) {
			int from = 0;
			int at;
			while ((at = all.indexOf(e.variant, from)) >= 0) {
				int end = at + e.variant.length();
				from = at + 1;
				if (!wholeWord(all, at, end) || taken[at] || taken[end - 1]) {
					continue;
				}
				for (int i = at; i < end; i++) {
					taken[i] = true;
				}
				String key = e.profileId + "\u0000" + e.variant;
				SimpleElement se = found.get(key);
				if (se == null) {
					se = new SimpleElement("emm:entity", e.variant);
					se.addAttribute("id", Long.toString(e.profileId));
					se.addAttribute("type", e.type);
					se.addAttribute("name", e.canonical);
					se.addAttribute("pos", Integer.toString(at));
					found.put(key, se);
				} else {
					se.setAttribute("pos", se.getAttributeValue("pos") + "," + at);
				}
			}
		}
		for (SimpleElement se : found.values()) {
			item.addElement(se);
		}
	}

	private static boolean wholeWord(String s, int start, int end) {
		return (start == 0 || !Character.isLetterOrDigit(s.charAt(start - 1)))
				&& (end == s.length() || !Character.isLetterOrDigit(s.charAt(end)));
	}
}
