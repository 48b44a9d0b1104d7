package it.jrc.osint.operations;

public interface Operation {

	/** Operation name */
	public String toString();

	/**
	 * Execute the operation and returns a <code>OperationStatus</code> instance
	 * that represents the status of the operation, after execution.
	 * 
	 * @return
	 */
	public OperationStatus execute();

	/**
	 * Undo this operation chain, restoring the original state of the system.
	 * 
	 * @return
	 */
	public OperationStatus undo();

}
