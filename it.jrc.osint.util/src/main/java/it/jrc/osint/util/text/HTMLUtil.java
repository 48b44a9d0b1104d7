package it.jrc.osint.util.text;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HTMLUtil {

	private static final Logger log = LogManager.getLogger(HTMLUtil.class.getName());

	
	/**
	 * Encodes the '<' and '>' characters in the input String for visualisation in HTML
	 * 
	 * @param text
	 * @return String with the '<' and '>' characters respectively encoded 
	 */
	public static String encodeHTMLSpecialChars(String text) {
		
		// replaceAll reads its arguments as regex and replacement. None of these strings holds a
		// special character, so they act literally. A null text throws NullPointerException.
		String result = text.replaceAll("<", "&lt;");
		result = result.replaceAll(">", "&gt;");
		
		return result;		
	}
	
	/**
	 * Inserts a <br/> tag before each line feed character in a string
	 * @param text The input text to convert
	 * @return String with BR tags in front of the line feeds
	 */
	public static String replaceLineFeedWithBR(String text) {
		
		if (text == null) {
			return null;
		}
		
		// This is only the initial capacity; the builder grows for longer input.
		StringBuilder sb = new StringBuilder(8 * 2048); // 16 kiB
		char[] cbuf = new char[1024];
		try {
			StringReader sr = new StringReader(text);
			
			int read;
			// The input is read in 1024-char chunks and the tag goes before each '\n', so "a\nb"
			// becomes "a<br/>\nb". A '\r' is left untouched.
			while ((read = sr.read(cbuf, 0, 1024)) != -1) {
				for (int i = 0; i < read; i++) {
					if (cbuf[i] == '\n') {
						sb.append("<br/>");
					}
					sb.append(cbuf[i]);
				}
			}			
			
		} catch (Exception e) {
			// On any exception the text converted so far is returned, not null.
			log.error("Replacing of line feeds with BR tag failed", e);
		}
		
		return sb.toString();
	}

	/**
	 * Returns a RegEx pattern for highlighting the matches of the given regular expression
	 * @param regEx	The regular expression for which matches should be highlighted
	 * @return Pattern of the regular expression for highlighting purposes
	 */
	public static Pattern getHighlightPattern(String regEx) {
		// Compiled without flags, so matching is case-sensitive. An invalid expression throws
		// PatternSyntaxException to the caller.
		return Pattern.compile(regEx);
	}
	
	/**
	 * Applies the pattern  to the given text HTML - the matches will be surrounded by a <span>-Element in the given color
	 * @param regExPattern	The compiled pattern for which matches are to be highlighted
	 * @param html			The html string to search for pattern matches
	 * @param colour		The colour to use for the span's background colour
	 * @return String with HTML identifying the matches of regExPattern in text with a span using the background colour as specified
	 */
	public static String highlightPatternWithSpan(Pattern regExPattern, String html, String colour) {
		
		if (regExPattern == null) {
			return html;
		}
		
		// Null and empty input are returned unchanged.
		if (html == null || "".equals(html)) {
			return html;
		}
		
		// This stays null if highlighting throws, so on failure callers get null rather than the
		// original html.
		String result = null;
		
		try {
			Matcher m = regExPattern.matcher(html);
			
			StringBuffer sb = new StringBuffer(16 * 1024);
			
			while (m.find()) {
	        	// Only capturing groups are wrapped, so a pattern without groups leaves the text
	        	// unchanged. Groups are 1-based, hence the bound groupCount() + 1. Patterns from
	        	// RegexUtil alternate single groups, so each match has exactly one non-null group.
	        	for (int g = 1; g < m.groupCount() + 1; g++) {
	        		String found = m.group(g);
	        		if (found != null) {
		        		// quoteReplacement stops '$' and '\' in the found text or the colour from
		        		// being read as group references. The whole match is replaced by the
		        		// group's text inside the span.
		        		m.appendReplacement(sb, Matcher.quoteReplacement("<span style=\"background-color:" + colour + ";border:solid black 1\">" + found + "</span>"));
		        		break;
	        		}
	        	}
			}
			// Copies the text after the last match, or the whole input when nothing matched.
			m.appendTail(sb);
			result = sb.toString();
		} catch (Exception e) {
			log.error("Highlighting of regular expression failed", e);
		}

		return result;
	}

	/**
	 * Creates a pattern to search for the text specified by regEx and then applies the pattern to
	 * the given text to highlight all matches -> the matches will be surrounded by a <span>-tag in the given color 
	 * @param regEx		The regular expression for which matches should be highlighted
	 * @param html		The html string to search for pattern matches
	 * @param colour	The colour to use for the span's background colour
	 * @return String with HTML identifying the matches of regEx in text with a span using the background colour as specified
	 */
	public static String highlightPatternWithSpan(String regEx, String html, String colour) {
		// A null or empty regEx returns html unchanged without compiling anything.
		if (regEx == null || "".equals(regEx)) {
			return html;
		}
		
		Pattern regExPattern = getHighlightPattern(regEx);
		return highlightPatternWithSpan(regExPattern, html, colour);
	}
	/**
	 * Removes any HTML tags from the input string
	 * 
	 * @param htmlText String in HTML format
	 * @return String without HTML tags
	 */
	public static String stripTags(String htmlText) {
		// The reluctant .*? ends each tag at the first '>', so "<b>x</b>" gives "x". '.' does not
		// match line breaks, so a tag spanning lines stays. Null input throws
		// NullPointerException.
		return htmlText.replaceAll("\\<.*?\\>", "");
	}	
	
}
