/*
 * Holds the operation status and the evaluated value that the script service returns, with no
 * setters after construction.
 */
package it.jrc.osint.script.internal;

import it.jrc.osint.operations.OperationStatus;
import it.jrc.osint.script.ScriptExecutionResult;

public class ScriptExecutionResultImpl implements ScriptExecutionResult {

	private OperationStatus status;
	private Object evalResult;
	
	public ScriptExecutionResultImpl(OperationStatus status,  Object evalResult){
		this.status = status;
		this.evalResult = evalResult;
	}
	
	public OperationStatus getStatus() {
		return status;
	}

	public Object getResult() {
		return evalResult;
	}

}
