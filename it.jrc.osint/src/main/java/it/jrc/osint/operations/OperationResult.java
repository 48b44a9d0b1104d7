package it.jrc.osint.operations;

/**
 * OperationResult represent the result of an operation. It encapsulates the
 * result value and the status of the operation.
 * 
 */
public class OperationResult<R> {
	
	private R result;
	
	private OperationStatus status;
	
	public OperationResult(R result, OperationStatus status){
		this.result = result;
		this.status = status;
	}
	
	public OperationStatus getStatus(){
		return this.status;
	}
	
	public R getResult(){
		return this.result;
	}
	
	/**
	 * Compares by identity. Only the shared OK_STATUS instance counts as OK, not another status
	 * whose severity is OK.
	 */
	public boolean isOk(){
		if(this.status == OperationStatus.OK_STATUS){
			return true;
		}
		return false;
	}

}
