package it.jrc.osint.search;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;

/**
 * Preferences for the Link Extraction module
 * 
 */
public class LinkExtractionPreferences {
	/**
	 * Preference key for maximum number of extracted URLs
	 */
	public static final String P_MAX_EXTRACTED_LINK_COUNT = "maxExtractedLinkCount";
	
	/**
	 * Separator used in preferences to separate patterns
	 */
	private static final String PATTERN_SEPARATOR = "@PSEP@";
	
	/**
	 * Preference key for url content filter patterns. Filter patterns are separated by PATTERN_SEPARATOR 
	 */
	public static final String P_FILTER_OUT_PATTERNS = "filterOutPatterns";
	
	/**
	 * Flag written into instance scope so that user values are set to defaults only once.
	 */
	private static final String P_INSTANCE_SCOPE_INITIALISED = "instanceScopeInitialised";
	
	/**
	 * Default result count
	 */
	private static final int DEFAULT_MAX_RESULT_COUNT = 100; 
	
	private String pluginId;
	
	public LinkExtractionPreferences(String pluginId) {
		this.pluginId = pluginId;
	}
	
	/**
	 * Initialise default and instance scope preferences
	 */
	public void init() {
		IEclipsePreferences pluginPrefs;
		pluginPrefs = getInstanceScopePrefs();
		// Instance scope is filled only on first run, so later starts keep values the user
		// changed. Default scope is not persisted, so it is rewritten on every start.
		if (!pluginPrefs.getBoolean(P_INSTANCE_SCOPE_INITIALISED, false)) {
			// Initialise instanceScope
			pluginPrefs = getInstanceScopePrefs();
			init(pluginPrefs);			
		}
		
		// Initialise default scope
		pluginPrefs = DefaultScope.INSTANCE.getNode(pluginId);
		init(pluginPrefs);
	}
	
	private void init(IEclipsePreferences pluginPrefs) {
		// Also written into default scope. The check above reads instance scope only.
		pluginPrefs.putBoolean(P_INSTANCE_SCOPE_INITIALISED, true);
		pluginPrefs.put(P_FILTER_OUT_PATTERNS, "");
		pluginPrefs.putInt(P_MAX_EXTRACTED_LINK_COUNT, DEFAULT_MAX_RESULT_COUNT);
	}
	
	/**
	 * @return the maximum number of URLs extracted from a Search Results page
	 */
	public int getMaxResultCount() {
		// Falls back to 100 when the key is missing.
		return getInstanceScopePrefs().getInt(P_MAX_EXTRACTED_LINK_COUNT, DEFAULT_MAX_RESULT_COUNT);
	}
	
	/**
	 * @return an array of all filter patterns
	 */
	public String[] getFilterOutPatterns() {
		// With the empty default, split returns an empty array, so there are no filter patterns
		// until some are set.
		String patternList = getInstanceScopePrefs().get(P_FILTER_OUT_PATTERNS, "");
		return splitPatterns(patternList);
	}
	
	/**
	 * Join the specified patterns by "@PSEP@"
	 * @param patterns
	 * @return all the strings in patterns joined by the PATTERN_SEPARATOR
	 */
	public static String joinPatterns(String [] patterns) {
		// Example: {"a", "b"} gives "a@PSEP@b". A null array gives null.
		return StringUtils.join(patterns, PATTERN_SEPARATOR);
	}	
	
	/**
	 * @param patternsList a string containing patterns separated by PATTERN_SEPARATOR
	 * @return an array with all the strings contained in a string joined by PATTERN_SEPARATOR
	 */
	public static String[] splitPatterns(String patternsList) {
		// A null input gives null, and an empty string gives an empty array.
		return StringUtils.splitByWholeSeparator(patternsList, PATTERN_SEPARATOR);
	}
	
	/**
	 * @return the preferences for the module instance
	 */
	private IEclipsePreferences getInstanceScopePrefs() {
		// One node per plugin id. All reads and writes in this class go through it, except the
		// default-scope setup in init().
		return InstanceScope.INSTANCE.getNode(pluginId);
	}
}
