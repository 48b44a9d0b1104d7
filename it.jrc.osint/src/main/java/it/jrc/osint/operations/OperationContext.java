package it.jrc.osint.operations;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * OpetaionContext represents a set of operations to execute. If one inner
 * operation execution fails, the whole context execution will be rollbacked.
 * 
 * 
 */
public class OperationContext {

	private static final Logger log = LogManager
			.getLogger(OperationContext.class.getName());

	private String label;

	private List<Operation> operations = new ArrayList<Operation>();

	public OperationContext(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void add(Operation anOperation) {
		this.operations.add(anOperation);
	}

	/**
	 * Operations run in the order they were added. The first non-OK status, including CANCEL,
	 * stops the run. Operations already completed are undone newest first, and the failing
	 * operation itself is never undone. An empty context returns OK_STATUS.
	 */
	public OperationStatus executeOperations() {		
		List<Operation> executedOperations = new ArrayList<Operation>();
		for (Operation o : operations) {
			try {
				OperationStatus status = o.execute();
				if (status.isOK()) {
					// Preserve inverse order
					executedOperations.add(0, o);
				} else {
					undoOperations(executedOperations);
					return status;
				}
			} catch (Throwable t) {
				log.error("Failed to execute operation " + o, t);
				// Thrown failures become an ERROR status with code 0, keeping the throwable as its
				// cause.
				OperationStatus status = new OperationStatus(
						OperationStatus.ERROR, new ErrorCondition(
								0, 
								"Failed to execute operation " + o,
								"Try again. If problem persists you may contact the software provider.",
								t));
				undoOperations(executedOperations);
				return status;
			}
		}
		return OperationStatus.OK_STATUS;
	}
	
	/**
	 * Undo the given operations in list order, which is the opposite of the execution order.
	 * @param operations
	 */
	private void undoOperations(List<Operation> operations){
		for (Operation o : operations) {
			try {
				// The status returned by undo is ignored. A throwing undo is logged and skipped so
				// the remaining undos still run.
				o.undo();
			} catch (Throwable t) {
				log.error("Failed to undo operation " + o, t);
			}			
		}
	}
	
}
