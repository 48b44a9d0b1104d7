/*
 * Keeps an error code and message as attributes of the error-status meta tag and converts between
 * them and OperationStatus and ErrorCondition. A missing code reads as OperationStatus.OK, so a
 * tag with no code counts as error-free. setOperationStatus and cleanErrorStatus write through to
 * the tag, and getErrorCondition rebuilds a condition from what is stored.
 */
package it.jrc.osint.metadata;

import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.operations.ErrorCondition;
import it.jrc.osint.operations.OperationStatus;

/**
 * Error status part of the meta data for the any component.
 * 
 */
public class ErrorStatusMetaData {

	public static final String NAME = "error-status";

	private static final String ERROR_MESSAGE = "message";

	private static final String ERROR_CODE = "code";

	private MetaTag mt;

	public ErrorStatusMetaData(MetaTag mt) {
		this.mt = mt;
	}

	public ErrorStatusMetaData(DocumentMetaItem inputItem) {
		this.mt = inputItem.getTag(NAME);
	}

	public int getErrorCode() {
		String errorCodeStr = mt.getAttribute(ERROR_CODE);
		// A null attribute means no code was written and is reported as OK (0); a stored
		// non-numeric value makes parseInt throw NumberFormatException.
		if (errorCodeStr == null) {
			return OperationStatus.OK;
		}
		return Integer.parseInt(errorCodeStr);
	}

	public void setErrorCode(int errorCode) {
		mt.setAttribute(ERROR_CODE, Integer.toString(errorCode));
	}

	public boolean hasErrorStatus() {
		if (getErrorCode() != OperationStatus.OK) {
			return true;
		}
		return false;
	}

	public String getErrorMessage() {
		return mt.getAttribute(ERROR_MESSAGE);
	}

	public void setErrorMessage(String errorMessage) {
		mt.setAttribute(ERROR_MESSAGE, errorMessage);
	}

	public void setOperationStatus(OperationStatus status) {
		if (status.isOK()) {
			cleanErrorStatus();
		} else {
			ErrorCondition errorCond = status.getErrorCondition();
			// A non-OK status without an ErrorCondition, such as CANCEL_STATUS, writes nothing, so
			// any code and message already stored stay as they were.
			if (errorCond != null) {
				setErrorCode(errorCond.getCode());
				setErrorMessage(errorCond.getMessage());
			}
		}
	}

	public ErrorCondition getErrorCondition() {
		if (hasErrorStatus()) {
			int errorCode = getErrorCode();
			String errorMsg = getErrorMessage();
			// The solution is not kept in the tag, so the rebuilt condition gets an empty one.
			ErrorCondition errorCond = new ErrorCondition(errorCode, errorMsg,
					"");
			return errorCond;
		}
		return null;
	}

	/**
	 * Clean the current error status contains in this instance of Meta Data.
	 * The clean results in a modification in the underlying meta tag.
	 */
	public void cleanErrorStatus() {
		// Code 0 equals OperationStatus.OK, so hasErrorStatus returns false afterwards.
		setErrorCode(0);
		setErrorMessage(null);
	}

	public void dump(Logger log) {
		log.debug("---ErrorStatusMeta Data ---");
		log.debug("ErrorMessage: \t\t" + getErrorMessage());
		log.debug("ErrorCode: \t\t" + getErrorCode());
	}
}
