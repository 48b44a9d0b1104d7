package it.jrc.osint.util.text;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * Regex helper functions for shared handling of regular expression terms
 * in various contexts
 */
public class RegexUtil {

	private static final Logger log = LogManager.getLogger(RegexUtil.class.getName());

	/**
	 * Joins the all-words, exact-phrase and at-least parts with '|', skipping empty parts so no
	 * leading or doubled '|' appears. E.g. "a b", null, "c" gives
	 * (\b\Qa\E\b)|(\b\Qb\E\b)|(\b\Qc\E\b).
	 */
	public static String getPatternForBasicQuery(String bqWithAllRegex, String bqExactRegex, String bqAtLeastRegex) {
		
		String withAllRegex = getPatternForSearchTerm(bqWithAllRegex);
		String exactRegex = getPatternForExactPhrase(bqExactRegex);
		String atLeastRegex = getPatternForSearchTerm(bqAtLeastRegex);
		
	    StringBuffer searchRegexStrBuf = new StringBuffer();
	    searchRegexStrBuf.append(withAllRegex);
	    if (exactRegex.length() > 0) {
	    	if (searchRegexStrBuf.length() > 0) {
	    		searchRegexStrBuf.append('|');
	    	}
	    	searchRegexStrBuf.append(exactRegex);
	    }
	    if (atLeastRegex.length() > 0) {
	    	if (searchRegexStrBuf.length() > 0) {
	    		searchRegexStrBuf.append('|');
	    	}
	    	searchRegexStrBuf.append(atLeastRegex);
	    }

	    String result = searchRegexStrBuf.toString();
	    
	    return result;
	}

	
	/**
	 * Returns a regular expression for the given input search terms; each
	 * space-separated word in searchTerm is
	 * encased in a regex group -> a hit can be identified with 
	 * m.group(g) != null
	 * @param searchTerm Space-separated words to search with
	 * @return String with regular expression pattern for the searchTerm
	 */
	public static String getPatternForSearchTerm(String searchTerm) {
		
		// Null or blank input yields an empty string, which getPatternForBasicQuery treats as no
		// part.
		if (searchTerm == null || "".equals(searchTerm.trim())) {
			return "";
		}
		
		StringBuffer regexStrBuf = new StringBuffer();
		int nGroup = 0;

		if (searchTerm == null || "".equals(searchTerm)) {
			return regexStrBuf.toString();
		}
		
		// Split on spaces
		StringTokenizer st = new StringTokenizer(searchTerm, " ");
		
		while (st.hasMoreTokens()) {
			String termWord = st.nextToken();
			if (nGroup > 0) {
				regexStrBuf.append("|");
			}
			// Each word gets one capturing group and is quoted so regex characters match
			// literally, e.g. "a.b" becomes (\b\Qa.b\E\b).
			regexStrBuf.append("(");
			regexStrBuf.append("\\b" + Pattern.quote(termWord));	// HTML Highlighting looks nicer when only whole words are highlighted
			regexStrBuf.append("\\b");
			regexStrBuf.append(")");

			nGroup++;
		}
		
		String regex = regexStrBuf.toString();
		if (regex == null) {
			return "";
		} else {
			return regex;
		}
	}
	
	
	/**
	 * Creates a regular expression for a list of aliases of the same entity; it
	 * contains one exact phrase pattern term for each alias
	 * @param aliases The aliases to convert into a regular expression
	 * @return String with regular expression for the aliases
	 */
	public static String getPatternForListOfAliases(List<String> aliases) {
		StringBuffer regexStrBuf = new StringBuffer("");
		int nGroup = 0;
		// Each alias becomes one exact-phrase group, joined with '|'. An empty list yields an
		// empty string.
		for (String alias: aliases) {
			if (nGroup > 0) {
				regexStrBuf.append("|");
			}
			regexStrBuf.append(getPatternForExactPhrase(alias));

			nGroup++;
		}
		return regexStrBuf.toString();
	}

	/**
	 * Returns a regular expression for the given input phrase 
	 * encased in a regex group -> a hit can be identified with 
	 * m.group(g) != null
	 * @param entityName Entity to create a pattern for
	 * @return String with regular expression for the entity		 
	 */
	public static String getPatternForExactPhrase(String entityName) {
		// Inner whitespace is kept, so the whole phrase must match as one unit between word
		// boundaries.
		if (entityName == null || "".equals(entityName.trim())) {
			return "";
		}
		
		StringBuffer regexStrBuf = new StringBuffer("");
		regexStrBuf.append("(");
		
		// Word-boundaries surrounding the quoted expression
		regexStrBuf.append("\\b");
		regexStrBuf.append(Pattern.quote(entityName));
		regexStrBuf.append("\\b");
		
		regexStrBuf.append(")");
		
		return regexStrBuf.toString();
	}

	/**
	 * Compiles a String containing a regular expression to a Pattern.
	 * @param aPattern Regular expression to compile (may be surrounded by whitespace, 
	 *                 which is trimmed before compilation)
	 * @return The compiled Pattern, or null if the input is empty or cannot be compiled
	 */
	public static Pattern compilePattern(String aPattern) {
		if (aPattern == null) {
			return null;
		}

		// Trimming comes before the empty check, so whitespace-only input returns null.
		aPattern = aPattern.trim();
		
		if ("".equals(aPattern)) {
			return null;
		}
		
		try {
			return Pattern.compile(aPattern);
		} catch (Throwable t) {
			log.error("Failed to compile regex pattern " + aPattern + " - will be ignored", t);
			return null;
		}		
	}
	
	
	/**
	 * Build a regex pattern to exclude domains. 
	 * @param excludedDomains domains to be excluded, given without the scheme,
	 * e.g. "www.example.org".
	 * @return String with regex to exclude domains.
	 */
	public static String buildExcludeDomainsPattern(String[] excludedDomains) {

		StringBuilder excludeDomainsPattern = new StringBuilder("^http://(");
		for (int i = 0; i < excludedDomains.length; i++) {
			if (i > 0 && i + 1 <= excludedDomains.length) {
				excludeDomainsPattern.append("|(");
			} else {
				excludeDomainsPattern.append("(");
			}
			excludeDomainsPattern.append(RegexUtil.escape4Regex(excludedDomains[i]));
			excludeDomainsPattern.append(")+");
			
		}
		excludeDomainsPattern.append(")");
		return excludeDomainsPattern.toString();
	}

	
	/**
	 * Escape selected characters for RegEx use.
	 * 
	 * At present, a dot is escaped (used for e.g., domain names)
	 * @param domain
	 * @return string with characters escaped appropriately
	 */
	public static String escape4Regex(String domain) {
		
		// Only '.' is escaped; other regex metacharacters pass through. String.replace works
		// literally, unlike replaceAll.
		return domain.replace(".", "\\.");		
	}
	
	
}
