/*
 * Stand-in for the outside library it.jrc.alert (EMM alert matching), which no Maven registry
 * serves. Written from its callers in this tree; it is not the original code.
 */
package it.jrc.alert;

import java.util.HashMap;
import java.util.List;

/** The outcome of one alert on one text. */
public class AlertResult {

	private final int score;
	private final HashMap<String, List<Integer>> patterns;
	private final int numerator;
	private final HashMap<String, Integer> words;

	AlertResult(int score, HashMap<String, List<Integer>> patterns, int numerator, HashMap<String, Integer> words) {
		this.score = score;
		this.patterns = patterns;
		this.numerator = numerator;
		this.words = words;
	}

	/** Sum of weight x hits over the alert's word patterns (negative weights subtract). */
	public int getScore() {
		return score;
	}

	/** The score as written into a document's category element. */
	public int getSimpleScore() {
		return score;
	}

	/** Every pattern of the alert that was hit, with the word positions of its hits. */
	public HashMap<String, List<Integer>> getPatterns() {
		return patterns;
	}

	/** Number of words in the scanned text. */
	public int getNumerator() {
		return numerator;
	}

	/** Every pattern that was hit, with its number of hits. */
	public HashMap<String, Integer> getWords() {
		return words;
	}
}
