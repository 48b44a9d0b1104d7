/*
 * Stand-in for the outside library it.jrc.extract.service (JRC EMM entity extraction), which no
 * Maven registry serves. Written from its callers in this tree; it is not the original code.
 */
package it.jrc.extract.service;

import it.jrc.lt.regexpfs.module.CorleoneMatcher;
import it.jrc.rss.RSSItem;
import it.jrc.rss.SimpleElement;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Guesses unknown names with one plain rule instead of a grammar: a run of 2 or 3 capitalised
 * words separated by single spaces, where a word starting a sentence (at the start of the text or
 * after '.', '!', '?', ':' or a line break) is left out, and runs of 4 or more words are ignored.
 * The grammar directory of the language may hold two word lists (UTF-8, one word per line, '#'
 * comment lines, both optional): {@code non_names.txt}, capitalised words that are never part of
 * a name (e.g. "The", "Monday"), and {@code organisation_words.txt}, words that make a name an
 * organisation ("o") when they end it (e.g. "Bank", "Ministry"); other names get type "p". The
 * words of {@link CorleoneMatcher#getExcludedWords()} are excluded too. Adds one {@code emm:guess}
 * per distinct name with a negative id derived from the name, type, name, pos and value.
 * Immutable after construction, so safe for concurrent use.
 */
public class VariantGuess {

	private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{N}][\\p{L}\\p{N}'\u2019-]*");

	private final Set<String> nonNames;
	private final Set<String> organisationWords;

	/** Fails when the grammar directory does not exist (language not supported). */
	public VariantGuess(String grammarDir, boolean unused) throws IOException {
		Path dir = Path.of(grammarDir);
		if (!Files.isDirectory(dir)) {
			throw new IOException("No grammar directory " + grammarDir);
		}
		nonNames = readList(dir.resolve("non_names.txt"));
		organisationWords = readList(dir.resolve("organisation_words.txt"));
	}

	public void process(RSSItem item, boolean unused) {
		String title = item.getTitle();
		String text = item.getText() == null ? "" : item.getText();
		String all = title == null || title.isEmpty() ? text : title + ". " + text;
		Set<String> excluded = CorleoneMatcher.getInstance().getExcludedWords();
		Map<String, SimpleElement> found = new LinkedHashMap<String, SimpleElement>();
		List<int[]> run = new ArrayList<int[]>();
		Matcher m = WORD.matcher(all);
		int lastEnd = -1;
		while (m.find()) {
			String w = m.group();
			boolean name = isCapitalised(w) && !nonNames.contains(w) && !excluded.contains(w)
					&& !sentenceStart(all, m.start());
			boolean joined = lastEnd >= 0 && m.start() == lastEnd + 1 && all.charAt(lastEnd) == ' ';
			if (!name || !joined) {
				flush(all, run, found);
			}
			if (name) {
				run.add(new int[] { m.start(), m.end() });
			}
			lastEnd = m.end();
		}
		flush(all, run, found);
		for (SimpleElement se : found.values()) {
			item.addElement(se);
		}
	}

	private void flush(String all, List<int[]> run, Map<String, SimpleElement> found) {
		if (run.size() >= 2 && run.size() <= 3) {
			int start = run.get(0)[0];
			String value = all.substring(start, run.get(run.size() - 1)[1]);
			String lastWord = all.substring(run.get(run.size() - 1)[0], run.get(run.size() - 1)[1]);
			SimpleElement se = found.get(value);
			if (se == null) {
				se = new SimpleElement("emm:guess", value);
				se.addAttribute("id", Long.toString(-1L - (value.hashCode() & 0x7fffffffL)));
				se.addAttribute("type", organisationWords.contains(lastWord) ? "o" : "p");
				se.addAttribute("name", value);
				se.addAttribute("pos", Integer.toString(start));
				found.put(value, se);
			} else {
				se.setAttribute("pos", se.getAttributeValue("pos") + "," + start);
			}
		}
		run.clear();
	}

	private static boolean isCapitalised(String w) {
		return w.length() > 1 && Character.isUpperCase(w.charAt(0)) && Character.isLowerCase(w.charAt(1));
	}

	private static boolean sentenceStart(String s, int at) {
		int i = at - 1;
		while (i >= 0 && (s.charAt(i) == ' ' || s.charAt(i) == '\t' || s.charAt(i) == '"')) {
			i--;
		}
		return i < 0 || ".!?:\n\r".indexOf(s.charAt(i)) >= 0;
	}

	private static Set<String> readList(Path file) throws IOException {
		if (!Files.isRegularFile(file)) {
			return Collections.emptySet();
		}
		Set<String> words = new HashSet<String>();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				words.add(line.trim());
			}
		}
		return Collections.unmodifiableSet(words);
	}
}
