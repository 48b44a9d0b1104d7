package it.jrc.osint.util.concurrent;

/**
 * Abstract class to facilitate implementation of {@link Task} by application clients. 
 * It implements cancel(), providing a protected isCanceled() method
 * that processing logic can check. 
 * 
 * @param <I> the type of item consumed and produced by the task 
 */
public abstract class AbstractProcessingTask<I> implements Task<I> {


	/**
	 * Volatile so that a cancel() from an application thread is seen by worker threads checking
	 * isCanceled(), without locking.
	 */
	private volatile boolean canceled;
	
	public AbstractProcessingTask() {
	}
	
	@Override
	public String getName() {
		// ParallelProcessor uses a non-null name as the prefix of its task thread names.
		return "unnamed";
	}

	@Override
	public void init(ProcessingContext context) throws ProcessingException {
		// do nothing (default)
	}

	@Override
	public abstract I process(I anItem) throws ProcessingException;

	
	@Override
	public void cancel() {
		this.canceled = true;
	}
	
	/**
	 * To be used by processing implementations to
	 * check if task has been cancelled by application code
	 * (using {@link #cancel()}
	 * 
	 * @return true if processing has been cancelled
	 */
	protected boolean isCanceled() {
		return this.canceled;
	}

	
}
