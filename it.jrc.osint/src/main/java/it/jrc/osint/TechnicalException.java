package it.jrc.osint;

/**
 * Raised by technical failures.
 * 
 */
public class TechnicalException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 * @param message exception message describing the reason or context of this instance
	 * @param cause original exception (optional)
	 */
	public TechnicalException(String message, Throwable cause) {
		// The cause may be null, and getCause then returns null.
		super(message, cause);
	}
}
