/*
 * Stand-in for the outside library it.jrc.extract (JRC EMM entity extraction), which no Maven
 * registry serves. Written from its callers in this tree; it is not the original code.
 */
package it.jrc.extract.data;

/**
 * Checked failure of a {@link VariantDatabase} operation.
 */
public class DatabaseException extends Exception {

	private static final long serialVersionUID = 1L;

	public DatabaseException(String message) {
		super(message);
	}

	public DatabaseException(String message, Throwable cause) {
		super(message, cause);
	}
}
