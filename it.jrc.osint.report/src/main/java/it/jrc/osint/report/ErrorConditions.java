/*
 * Holds the report module's single error-condition catalog, numbered from the start of the REPORT
 * error code range, and registers three keyed conditions with a message each and, for two of them,
 * a hint. Callers look conditions up by key through the static get methods, optionally attaching
 * the causing throwable.
 */
package it.jrc.osint.report;

import it.jrc.osint.operations.ErrorCodeRange;
import it.jrc.osint.operations.ErrorCondition;
import it.jrc.osint.operations.ErrorConditionCatalog;

public class ErrorConditions extends ErrorConditionCatalog {
	public static String GENERATION_FAILED_INSUFFICIENT_PARAMS = "generationFailedInsufficientParams";
	public static String TEMPLATE_MISSING = "templateMissing";
	public static String TEMPLATING_FAILED = "templatingFailed";
	
	private ErrorConditions(int baseErrorCode) {
		super(baseErrorCode);
	}

	public static ErrorConditions getErrorConditions() {
		return errorConditions;
	}
	public static ErrorCondition get(String errorConditionKey) {
		return getErrorConditions().getErrorCondition(errorConditionKey);
	}
	public static ErrorCondition get(String errorConditionKey, Throwable t) {
		return getErrorConditions().getErrorCondition(errorConditionKey, t);
	}

	/**
	 * Declared after the key fields and before the static block, so textual initialization order
	 * ensures both the keys and the instance exist when registration runs.
	 */
	private static ErrorConditions errorConditions = new ErrorConditions(ErrorCodeRange.REPORT.begin());
	static {
		errorConditions.registerErrorCondition(GENERATION_FAILED_INSUFFICIENT_PARAMS, "Report generation failed due to insufficient parameters");
		errorConditions.registerErrorCondition(TEMPLATE_MISSING, "Report generation failed since template is missing or not found", 
				"Check if report template points to an existing template");
		errorConditions.registerErrorCondition(TEMPLATING_FAILED, "Report generation failed since the template could not be processed",
				"Check the template for syntax errors");
	}

}
