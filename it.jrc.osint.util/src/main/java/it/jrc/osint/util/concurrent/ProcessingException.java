package it.jrc.osint.util.concurrent;

/**
 * Thrown when a processing task, processor or context fails. The cause may be null.
 */
public class ProcessingException extends Exception {

	private static final long serialVersionUID = 1L;

	public ProcessingException(String message, Throwable cause) {
		super(message, cause);
	}
}
