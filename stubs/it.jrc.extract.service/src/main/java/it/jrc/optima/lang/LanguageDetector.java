/*
 * Stand-in for the outside library it.jrc.optima.lang (JRC language detector), which no Maven
 * registry serves. Written from its callers in this tree; it is not the original code.
 */
package it.jrc.optima.lang;

import it.jrc.rss.RSSItem;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Detects the language of an item by counting stop words. The resource folder holds one UTF-8
 * word list per language named {@code <code>.txt} (e.g. {@code en.txt}, {@code fr.txt}; the code
 * becomes the item language), one lower-case word per line, '#' comment lines. The language whose
 * list covers most words of title and text wins; with no stop word at all the item is left as
 * it is. Immutable after construction, so safe for concurrent use.
 */
public class LanguageDetector {

	private static final Pattern WORD = Pattern.compile("[\\p{L}']+");

	/** word -> languages that list it */
	private final Map<String, Set<String>> index = new HashMap<String, Set<String>>();

	public LanguageDetector(String resourceDir) throws IOException {
		try (DirectoryStream<Path> files = Files.newDirectoryStream(Path.of(resourceDir), "*.txt")) {
			for (Path f : files) {
				String name = f.getFileName().toString();
				String lang = name.substring(0, name.length() - 4);
				for (String line : Files.readAllLines(f, StandardCharsets.UTF_8)) {
					if (!line.isBlank() && !line.startsWith("#")) {
						index.computeIfAbsent(line.trim().toLowerCase(Locale.ROOT), k -> new HashSet<String>()).add(lang);
					}
				}
			}
		}
		if (index.isEmpty()) {
			throw new IOException("No stop word lists (<language>.txt) in " + resourceDir);
		}
	}

	/** Sets the detected language on the item and returns the same item. */
	public RSSItem process(RSSItem item) {
		String all = (item.getTitle() == null ? "" : item.getTitle()) + " "
				+ (item.getText() == null ? "" : item.getText());
		Map<String, Integer> counts = new HashMap<String, Integer>();
		Matcher m = WORD.matcher(all);
		while (m.find()) {
			Set<String> langs = index.get(m.group().toLowerCase(Locale.ROOT));
			if (langs != null) {
				for (String lang : langs) {
					counts.merge(lang, 1, Integer::sum);
				}
			}
		}
		String best = null;
		int bestCount = 0;
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			if (e.getValue() > bestCount || (e.getValue() == bestCount && e.getKey().compareTo(best) < 0)) {
				best = e.getKey();
				bestCount = e.getValue();
			}
		}
		if (best != null) {
			item.setLanguage(best);
		}
		return item;
	}
}
