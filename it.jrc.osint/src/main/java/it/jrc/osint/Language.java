/*
 * Fixed set of Language values, each pairing a short language code with an English display name,
 * plus an ANY_LANGUAGE sentinel for no specific language. Instances are simple holders with no
 * behaviour beyond getters and the sentinel check.
 */
package it.jrc.osint;

/**
 * Language definitions with constants for OSINT-processing.
 * 
 */
public class Language{
	/**
	 * Sentinel meaning no particular language; its code "any" is not a real language code.
	 */
	public static Language ANY_LANGUAGE = new Language("any", "any language"); 

	public static final Language BULGARIAN = new Language("bg", "Bulgarian");
	public static final Language CZECH = new Language("cs", "Czech");
	public static final Language DANISH = new Language("da", "Danish");
	public static final Language DUTCH = new Language("nl", "Dutch");
	public static final Language ENGLISH = new Language("en", "English");
	public static final Language ESTONIAN = new Language("et", "Estonian");
	public static final Language FINNISH = new Language("fi", "Finnish");
	public static final Language FRENCH = new Language("fr", "French");
	public static final Language GERMAN = new Language("de", "German");
	public static final Language GREEK = new Language("el", "Greek");
	public static final Language HUNGARIAN = new Language("hu", "Hungarian");
	public static final Language IRISH = new Language("ga", "Irish");
	public static final Language ITALIAN = new Language("it", "Italian");
	public static final Language LATVIAN = new Language("lv", "Latvian");
	public static final Language LITHUANIAN = new Language("lt", "Lithuanian"); 
	public static final Language MALTESE = new Language("mt", "Maltese");
	public static final Language POLISH = new Language("pl", "Polish");
	public static final Language PORTUGUESE = new Language("pt", "Portuguese");
	public static final Language ROMANIAN = new Language("ro", "Romanian");
	public static final Language SLOVAKIAN = new Language("sk", "Slovakian");
	public static final Language SLOVENIAN = new Language("sl", "Slovenian");
	public static final Language SPANISH = new Language("es", "Spanish");
	public static final Language SWEDISH = new Language("sv", "Swedish");

	public static final Language ARABIC = new Language("ar", "Arabic");
	public static final Language TURKISH = new Language("tr", "Turkish");

	// the language code, usually a 2-letter code
	private String isoCode;
	private String name;
	
	/**
	 * No validation: null or unknown codes are stored as given. Since equals is not overridden,
	 * two instances built with the same code compare unequal, so compare getISOCode values or use
	 * the shared constants.
	 */
	public Language(String code, String name) {
		this.isoCode = code;
		this.name = name;
	}

	/**
	 * Returns the code given to the constructor, e.g. "en" for ENGLISH.
	 */
	public String getISOCode() {
		return this.isoCode;
	}
	public String getName() {
		return this.name;
	}

	/**
	 * Identity check, not a code comparison: true only for the ANY_LANGUAGE object itself, so new
	 * Language("any", ...) gives false.
	 */
	public boolean isNull() {
		if(this == ANY_LANGUAGE) {
			return true;
		}
		return false;
	}
}
