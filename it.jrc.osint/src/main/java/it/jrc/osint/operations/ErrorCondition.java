/*
 * Value object for an error: numeric code, message, suggested solution and an optional cause, with
 * toString building one log line from them. NULL_ERROR uses code 0, the same value as
 * OperationStatus.OK.
 */
package it.jrc.osint.operations;

import java.text.MessageFormat;

public class ErrorCondition {

	public static final ErrorCondition NULL_ERROR = new ErrorCondition(0,
			"no error", "no action required");

	/** Unique error code */
	private int code;

	/** Error message */
	private String message;

	/** How to cure the error */
	private String solution;

	/** Optional exception associated to the status. */
	private Throwable exception;

	public ErrorCondition(int code, String message, String solution) {
		this.code = code;
		this.message = message;
		this.solution = solution;
	}
	
	public ErrorCondition(int code, String message, String solution, Throwable exception) {
		this(code, message, solution);
		this.exception = exception;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getSolution() {
		return solution;
	}

	public Throwable getException() {
		return exception;
	}

	public void setException(Throwable t) {
		this.exception = t;
	}
	
	public String toString(){
		final int errorCode = getCode();
		String errorMessage = getMessage();
		// A null message or solution is replaced with an empty string so the line never prints
		// "null".
		if(null == errorMessage){
			errorMessage = "";
		}
		String errorSolution = getSolution();
		if(null == errorSolution){
			errorSolution = "";
		}
		String errorCause = "No internal error cause.";
		if(getException() != null){
			errorCause = "Internal error: " + getException().toString();
		}
		String logMessage = "An error {0} has occurred: {1}. {2}. Additional Info: {3}";
		// The code is passed as a String because MessageFormat would format an Integer with locale
		// grouping, turning 5001 into "5,001"; code 5001 with message "Timeout", solution "Retry"
		// and no cause yields "An error 5001 has occurred: Timeout. Retry. Additional Info: No
		// internal error cause."
		final String formattedLogMessage = 
			MessageFormat.format(logMessage, 
					Integer.toString(errorCode), 
					errorMessage, 
					errorSolution,
					errorCause);
		return formattedLogMessage;
	}
		
}
