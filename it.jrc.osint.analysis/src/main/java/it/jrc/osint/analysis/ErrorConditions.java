/*
 * Catalog of this bundle's error conditions, a singleton whose codes start at the analysis range's
 * base and which registers two keyed messages when the class loads.
 */
package it.jrc.osint.analysis;

import it.jrc.osint.operations.ErrorCodeRange;
import it.jrc.osint.operations.ErrorConditionCatalog;

public class ErrorConditions extends ErrorConditionCatalog {

	public static String ENTITY_ELEMENT_PARSING_FAILED = "entityElementParsingFailed";
	public static String REGEX_PATTERN_COMPILE_FAILED = "regexPatternCompileFailed";

	
	private ErrorConditions(int baseErrorCode) {
		super(baseErrorCode);
	}

	public static ErrorConditions getErrorConditions() {
		return errorConditions;
	}

	/**
	 * Static initialisers run in textual order, so this field is assigned before the static block
	 * below registers conditions on it.
	 */
	private static ErrorConditions errorConditions = new ErrorConditions(ErrorCodeRange.ANALYSIS.begin());

	static {
		errorConditions.registerErrorCondition(ENTITY_ELEMENT_PARSING_FAILED, "Failed to parse entity element");
		errorConditions.registerErrorCondition(REGEX_PATTERN_COMPILE_FAILED, "Failed to compile regular expression pattern");
	}
	

}
