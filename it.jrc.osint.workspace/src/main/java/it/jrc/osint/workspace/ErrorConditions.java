package it.jrc.osint.workspace;

import it.jrc.osint.operations.ErrorCodeRange;
import it.jrc.osint.operations.ErrorCondition;
import it.jrc.osint.operations.ErrorConditionCatalog;

public class ErrorConditions extends ErrorConditionCatalog {
	/**
	 * Lookup keys for this catalog. They are assigned before the static block below runs, because
	 * static initializers execute in textual order.
	 */
	public static String INVALID_PATH = "invalidPath";
	public static String FILE_SAVE_FAILED = "fileSaveFailed";

	private ErrorConditions(int baseErrorCode) {
		super(baseErrorCode);
	}

	public static ErrorCondition get(String errorConditionKey) {
		return errorConditions.getErrorCondition(errorConditionKey);
	}

	/**
	 * This initializer must stay above the static block, which registers into this instance. Codes
	 * are numbered from the start of the WORKSPACE range.
	 */
	private static ErrorConditions errorConditions = new ErrorConditions(ErrorCodeRange.WORKSPACE.begin());
	static {
		errorConditions.registerErrorCondition(INVALID_PATH, "Failed to save file since its path is invalid",
				"Choose a file path inside the project and outside its Documents folder");
		errorConditions.registerErrorCondition(FILE_SAVE_FAILED, "Failed to save file");
	}

}
