/*
 * Stand-in for the outside library it.jrc.geocoder (JRC EMM geo matcher), which no Maven registry
 * serves. Written from its callers in this tree; it is not the original code.
 */
package it.jrc.geocoder;

import it.jrc.rss.RSSItem;
import it.jrc.rss.SimpleElement;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds place names of a gazetteer in an item. The gazetteer is a UTF-8 file of tab-separated
 * lines {@code name<TAB>id<TAB>lat<TAB>long} (id numeric; blank lines and lines starting with '#'
 * are skipped; several names may share an id). Names are matched whole-word and case-sensitively
 * in {@code title + ". " + text} (the ". " is counted even when the title is empty); a longer name
 * wins over a name inside it. One {@code emm:georss} element per place and matched text: id, type
 * "t", name (the gazetteer name), lat, lon, pos, value = the matched text. Immutable after
 * construction, so safe for concurrent use.
 */
public class ProcessRSS {

	/** The gazetteer file name inside the resource folder. */
	static final String GAZETTEER_FILE = "gazetteer.tsv";

	/** Selects the matching mode; only one mode exists in this stand-in. */
	public static final int CLASS4 = 4;

	private static final class Place {
		final String name;
		final String id;
		final String lat;
		final String lon;

		Place(String[] f) {
			this.name = f[0].trim();
			this.id = Long.toString(Long.parseLong(f[1].trim()));
			this.lat = f[2].trim();
			this.lon = f[3].trim();
		}
	}

	/** Longest name first. */
	private final List<Place> places = new ArrayList<Place>();

	ProcessRSS(String gazetteerPath) {
		try {
			for (String line : Files.readAllLines(Path.of(gazetteerPath), StandardCharsets.UTF_8)) {
				if (line.isBlank() || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\t");
				if (f.length < 4 || f[0].isBlank()) {
					throw new IOException("Bad gazetteer line: " + line);
				}
				places.add(new Place(f));
			}
		} catch (IOException | NumberFormatException e) {
			throw new UncheckedIOException("Cannot read gazetteer " + gazetteerPath,
					e instanceof IOException ? (IOException) e : new IOException(e));
		}
		places.sort(Comparator.comparingInt((Place p) -> p.name.length()).reversed());
	}

	/** The flags and the mode are not used. */
	public void runOnRSSOSIntWay(RSSItem item, boolean a, int mode, boolean b, boolean c) {
		String all = (item.getTitle() == null ? "" : item.getTitle()) + ". "
				+ (item.getText() == null ? "" : item.getText());
		boolean[] taken = new boolean[all.length()];
		Map<String, SimpleElement> found = new LinkedHashMap<String, SimpleElement>();
		for (Place p : places) {
			int from = 0;
			int at;
			while ((at = all.indexOf(p.name, from)) >= 0) {
				int end = at + p.name.length();
				from = at + 1;
				boolean whole = (at == 0 || !Character.isLetterOrDigit(all.charAt(at - 1)))
						&& (end == all.length() || !Character.isLetterOrDigit(all.charAt(end)));
				if (!whole || taken[at] || taken[end - 1]) {
					continue;
				}
				for (int i = at; i < end; i++) {
					taken[i] = true;
				}
				String key = p.id + "\u0000" + p.name;
				SimpleElement se = found.get(key);
				if (se == null) {
					se = new SimpleElement("emm:georss", p.name);
					se.addAttribute("id", p.id);
					se.addAttribute("type", "t");
					se.addAttribute("name", p.name);
					se.addAttribute("lat", p.lat);
					se.addAttribute("lon", p.lon);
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
}
