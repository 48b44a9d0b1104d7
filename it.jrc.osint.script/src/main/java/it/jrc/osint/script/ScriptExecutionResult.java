package it.jrc.osint.script;

import it.jrc.osint.operations.OperationStatus;

/**
 * Outcome of one script run: a status plus an optional result value.
 */
public interface ScriptExecutionResult {
	
	/**
	 * Return the status of script execution.
	 * 
	 * @return
	 */
	OperationStatus getStatus();
	
	/**
	 * Return the generated result of the script execution, or null if there is no result (null is also returned if execution failed).
	 *   
	 * @return
	 */
	Object getResult();
}
