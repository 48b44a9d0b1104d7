package it.jrc.osint.util.concurrent;

/**
 * Interface that defines entities that process 
 * items of the generic type I.
 * @param <I>
 */
public interface Task<I> {
	/**
	 * Get the task identifier
	 */
	String getName();
	/**
	 * Initialise the task
	 */
	void init(ProcessingContext context) throws ProcessingException;
	/**
	 * Cancel the task
	 */
	void cancel();
	/**
	 * Process method that subclasses must override.
	 * @param item
	 * @throws ProcessingException is thrown if processing of the item has failed.
	 */
	public I process(I item) throws ProcessingException;
}
