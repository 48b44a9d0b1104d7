/*
 * Stand-in for the outside library it.jrc.emmutils (EMM utilities), which no Maven registry serves.
 * Written from its callers in this tree; it is not the original code.
 */
package it.jrc.emmutils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Static text helpers used by the crawler, the category matcher and the text extraction. */
public final class Utils {

	private Utils() {
	}

	/**
	 * Escapes the text for XML element content and attribute values: &amp;, &lt;, &gt;, &quot; and
	 * &apos;. Characters XML 1.0 does not allow (control characters other than tab, line feed and
	 * carriage return, lone surrogates, U+FFFE and U+FFFF) are dropped. Null gives "".
	 */
	public static String encodeXML(String text) {
		if (text == null) return "";
		StringBuilder sb = new StringBuilder(text.length() + 16);
		int n = text.length();
		for (int i = 0; i < n; i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&':
					sb.append("&amp;");
					break;
				case '<':
					sb.append("&lt;");
					break;
				case '>':
					sb.append("&gt;");
					break;
				case '"':
					sb.append("&quot;");
					break;
				case '\'':
					sb.append("&apos;");
					break;
				default:
					if (Character.isHighSurrogate(c)) {
						if (i + 1 < n && Character.isLowSurrogate(text.charAt(i + 1))) {
							sb.append(c).append(text.charAt(++i));
						}
					} else if (Character.isLowSurrogate(c)) {
						// lone low surrogate: dropped
					} else if (c == '\t' || c == '\n' || c == '\r' || (c >= 0x20 && c != 0xFFFE && c != 0xFFFF)) {
						sb.append(c);
					}
			}
		}
		return sb.toString();
	}

	/**
	 * Normalises a title written in capitals only, which would otherwise look like a row of
	 * acronyms to case-sensitive matching: a title with upper-case letters and no lower-case
	 * letter gets each word capitalised ("FLOODS HIT NORTHERN ITALY" gives "Floods Hit Northern
	 * Italy"). Any other title is returned unchanged, so acronyms in normal titles stay. Null gives
	 * "".
	 */
	public static String checkCase(String title) {
		if (title == null) return "";
		boolean upper = false;
		for (int i = 0; i < title.length(); ) {
			int cp = title.codePointAt(i);
			if (Character.isLowerCase(cp)) return title;
			if (Character.isUpperCase(cp)) upper = true;
			i += Character.charCount(cp);
		}
		if (!upper) return title;

		StringBuilder sb = new StringBuilder(title.length());
		boolean wordStart = true;
		for (int i = 0; i < title.length(); ) {
			int cp = title.codePointAt(i);
			if (Character.isLetter(cp)) {
				sb.appendCodePoint(wordStart ? Character.toTitleCase(cp) : Character.toLowerCase(cp));
				wordStart = false;
			} else {
				sb.appendCodePoint(cp);
				// "DON'T" gives "Don't" and "O'NEIL" gives "O'neil"; digits continue a word too
				wordStart = !Character.isDigit(cp) && cp != '\'' && cp != '\u2019';
			}
			i += Character.charCount(cp);
		}
		return sb.toString();
	}

	/**
	 * A GUID derived from the text alone: the lower-case hex MD5 digest of its UTF-8 bytes, so the
	 * same text always gives the same 32-character GUID. Null counts as "".
	 */
	public static String createGuid(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5")
				.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder(32);
			for (byte b : digest) {
				hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("MD5 not available", e);
		}
	}
}
