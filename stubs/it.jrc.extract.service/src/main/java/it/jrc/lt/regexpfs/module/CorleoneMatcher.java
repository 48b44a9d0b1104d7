/*
 * Stand-in for the outside library it.jrc.lt.regexpfs (JRC CORLEONE), which no Maven registry
 * serves. Written from its callers in this tree; it is not the original code.
 */
package it.jrc.lt.regexpfs.module;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Data shared by all name guessers. {@link #initialize(String)} reads a properties file (UTF-8);
 * its optional key {@code excludedWords} names a word list (one word per line, '#' starts a
 * comment line; a relative path is taken from the configuration file's folder). Listed words are
 * never part of a guessed name, in any language. Safe for concurrent use.
 */
public class CorleoneMatcher {

	private static final CorleoneMatcher INSTANCE = new CorleoneMatcher();

	private volatile Set<String> excludedWords = Collections.emptySet();

	private CorleoneMatcher() {
	}

	public static CorleoneMatcher getInstance() {
		return INSTANCE;
	}

	public synchronized void initialize(String cfgPath) throws IOException {
		Path cfg = Path.of(cfgPath);
		Properties props = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream(cfg.toFile()), StandardCharsets.UTF_8)) {
			props.load(in);
		}
		Set<String> words = new HashSet<String>();
		String list = props.getProperty("excludedWords");
		if (list != null && !list.isBlank()) {
			Path listPath = cfg.toAbsolutePath().getParent().resolve(list.trim());
			for (String line : Files.readAllLines(listPath, StandardCharsets.UTF_8)) {
				if (!line.isBlank() && !line.startsWith("#")) {
					words.add(line.trim());
				}
			}
		}
		excludedWords = Collections.unmodifiableSet(words);
	}

	/** The words never part of a guessed name; empty before {@link #initialize(String)}. */
	public Set<String> getExcludedWords() {
		return excludedWords;
	}
}
