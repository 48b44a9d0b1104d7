/*
 * Registry of error condition templates keyed by string, filled through the protected register
 * methods. getErrorCondition turns a template into a new ErrorCondition, optionally carrying a
 * cause. Codes can be numbered automatically from the base code given to the constructor, in
 * registration order.
 */
package it.jrc.osint.operations;

import java.util.HashMap;
import java.util.Map;

public class ErrorConditionCatalog {

	private static class ErrorConditionTemplate {

		int errorCode;

		String errorMessage;

		String solution;

	}

	private Map<String, ErrorConditionTemplate> errorConditionTemplates = new HashMap<String, ErrorConditionTemplate>();

	private int baseErrorCode;

	private final static String CONTACT_SUPPORT = "Please use Help > Report Bug or Enhancement to contact support.";

	public ErrorConditionCatalog(int baseErrorCode) {
		this.baseErrorCode = baseErrorCode;
	}

	protected void register(String key, int errorCode, String errorMessage,
			String errorSolution) {
		final ErrorConditionTemplate newTemplate = new ErrorConditionTemplate();
		newTemplate.errorCode = errorCode;
		newTemplate.errorMessage = errorMessage;
		newTemplate.solution = errorSolution;
		// A repeated key replaces the earlier template; explicit codes given here do not advance
		// the auto-numbering counter.
		errorConditionTemplates.put(key, newTemplate);
	}

	protected void registerErrorCondition(String key, String errorMessage) {
		// Takes the current counter and then increments it, so with base 5000 the first two calls
		// get 5000 and 5001.
		register(key, baseErrorCode++, errorMessage, CONTACT_SUPPORT);
	}

	protected void registerErrorCondition(String key, String errorMessage,
			String errorSolution) {
		register(key, baseErrorCode++, errorMessage, errorSolution);
	}

	public ErrorCondition getErrorCondition(String key) {
		// The key must have been registered: for an unknown key get returns null and reading
		// template.errorCode throws NullPointerException. Each call returns a new instance, so
		// setting an exception on one does not affect other callers.
		final ErrorConditionTemplate template = errorConditionTemplates
				.get(key);
		final ErrorCondition newCondition = new ErrorCondition(
				template.errorCode, template.errorMessage, template.solution);
		return newCondition;
	}

	/**
	 * Obtain an ErrorCondition instance from the underlying catalog and
	 * associates with it an exception..
	 * 
	 * @param key
	 * @param t
	 * @return
	 */
	public ErrorCondition getErrorCondition(String key, Throwable t) {
		final ErrorConditionTemplate template = errorConditionTemplates
				.get(key);
		final ErrorCondition newCondition = new ErrorCondition(
				template.errorCode, template.errorMessage, template.solution, t);
		return newCondition;
	}

}
