package it.jrc.osint.operations;

/**
 * Status is used to describe the result of an operation execution. Operations that fail should return a proper status instance, detailing the error condition. 
 * Operations should avoid throwing exception and should make sure that any caught exception is encapsulated into a status instance.
 * 
 */
public class OperationStatus {

	/**
	 * The severities are distinct bits (0, 4, 8) so that matches() can test them with a mask.
	 */
	public static final int OK = 0;
	
	public static final int ERROR = 4;
	
	public static final int CANCEL = 8;

	/**
	 * The shared OK_STATUS and CANCEL_STATUS instances carry no ErrorCondition.
	 */
	public static final OperationStatus OK_STATUS = new OperationStatus(OK);
	
	public static final OperationStatus CANCEL_STATUS = new OperationStatus(CANCEL);

	private int severity = OK;

	private ErrorCondition errorCondition;

	public OperationStatus(int severity) {
		setSeverity(severity);
	}
	
	public OperationStatus(int severity, ErrorCondition  errorCondition) {
		setSeverity(severity);
		setErrorCondition(errorCondition);
	}

	/**
	 * A status built from just a condition is always an ERROR.
	 */
	public OperationStatus(ErrorCondition errorCondition) {
		setSeverity(ERROR);
		setErrorCondition(errorCondition);
	}
	
	/**
	 * Create a new error status using the provided message and exception.
	 * 
	 * @param message
	 * @param cause
	 * @return
	 */
	@Deprecated
	public static OperationStatus createErrorStatus(String message,
			Throwable cause) {
		OperationStatus errorStatus = new OperationStatus(ERROR,
				new ErrorCondition(ErrorCondition.NULL_ERROR.getCode(),
						message, "", cause));
		return errorStatus;
	}

	/**
	 * Create a new error status using the provided message.
	 * 
	 * @param message
	 * @return
	 */
	@Deprecated
	public static OperationStatus createErrorStatus(String message) {
		return createErrorStatus(message, null);
	}

	protected void setSeverity(int severity) {
		this.severity = severity;
	}
	
	protected void setErrorCondition(ErrorCondition errorCondition) {
		this.errorCondition = errorCondition; 
	}

	public boolean isOK() {
		if (severity == OK) {
			return true;
		}
		return false;
	}
	
	public boolean isCancel() {
		if (severity == CANCEL) {
			return true;
		}
		return false;
	}
	
	public boolean isError() {
		if (severity == ERROR) {
			return true;
		}
		return false;
	}
	
	public int getSeverity(){
		return this.severity;
	}

	
	/**
	 * Compares the severity to the given argument. If the incoming argument ISA match to the type of error this does a 
	 * logical AND operation and as result has 0 in case of no match and != 0 in case of a match.
	 * @param severity
	 * @return
	 */
	public boolean matches(int severity){
		// Combining flags tests several at once. For example, matches(ERROR | CANCEL) is true for
		// either severity. Because OK is 0, matches(OK) is always false.
		if((this.severity & severity) == 0){
			return false;
		}
		return true;
	}

	public Throwable getException() {
		// This and the two getters below dereference errorCondition. Call them only on statuses
		// built with a condition.
		return errorCondition.getException();
	}

	public ErrorCondition getErrorCondition() {
		return this.errorCondition;
	}
	
	public String getMessage(){
		return this.errorCondition.getMessage();
	}
	
	public int getErrorCode(){
		return this.errorCondition.getCode();
	}

	public String toString() {
		switch (severity) {
		case ERROR:
			// This uses getMessage and getErrorCode, so an ERROR status needs an ErrorCondition to
			// print.
			return "ERROR:" + getMessage() + ":" + getErrorCode() + ";" +getException();
		case CANCEL:
			return "CANCEL";
		default:
			return "OK";
		}
	}

}
