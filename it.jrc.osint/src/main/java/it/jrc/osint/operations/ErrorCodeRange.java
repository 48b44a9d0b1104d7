/*
 * Defines inclusive ranges of error codes, one block of a thousand per component, so isInRange can
 * map a code back to the component that raised it.
 */
package it.jrc.osint.operations;

public class ErrorCodeRange {

	private int begin;

	private int end;

	/**
	 * Zero lies outside every range defined here.
	 */
	public static final int NO_CODE = 0;

	public ErrorCodeRange(int begin, int end) {
		this.begin = begin;
		this.end = end;
	}

	public boolean isInRange(int errorCode) {
		// Both bounds are inclusive: for GRABBER, 5000 and 5999 match but 6000 does not.
		if (errorCode >= begin && errorCode <= end) {
			return true;
		}
		return false;
	}

	public int begin() {
		return this.begin;
	}

	public int end() {
		return this.end;
	}

	// Ranges per component
	public static final ErrorCodeRange WORKSPACE = new ErrorCodeRange(1000,
			1999);

	public static final ErrorCodeRange ENTITY_EXTRACTION = new ErrorCodeRange(
			2000, 2999);

	public static final ErrorCodeRange TEXT_EXTRACTION = new ErrorCodeRange(
			3000, 3999);

	public static final ErrorCodeRange CRAWLER = new ErrorCodeRange(4000, 4999);

	public static final ErrorCodeRange GRABBER = new ErrorCodeRange(5000, 5999);

	public static final ErrorCodeRange ANALYSIS = new ErrorCodeRange(6000,
			6999);
	
	public static final ErrorCodeRange SEARCH = new ErrorCodeRange(7000, 7999);

	public static final ErrorCodeRange REPORT = new ErrorCodeRange(8000, 8999);

}
