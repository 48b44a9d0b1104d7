/*
 * Stand-in for the outside library it.jrc.extract.service (JRC EMM entity extraction), which no
 * Maven registry serves. Written from its callers in this tree; it is not the original code.
 */
package it.jrc.extract.service;

/** Checked failure of an extraction step; wraps the cause. */
public class VariantException extends Exception {

	private static final long serialVersionUID = 1L;

	public VariantException(Exception cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
