package it.jrc.osint.util.concurrent;

import java.util.List;
import java.util.concurrent.Future;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Processor interface for generic processing of items.
 * 
 *
 * @param <I>
 */

public interface Processor< I > {
	
	/**
	 * Starts the processing. The implementation returns immediately 
	 * with a Future that can be used to get the result of the processing task
	 * or cancel the task.
	 * @param monitor The progress monitor for the run. 
	 * @return A Future that can be used to retrieve the result of the processing
	 * or to cancel the process.
	 */
	public Future<Consumer<I>> start(IProgressMonitor monitor) throws ProcessingException;
		
	/**
	 * Tells whether the processor has been canceled
	 */
	public boolean isCanceled();
	
	/**
	 * Get a list of failed input item. Failed items are added to the list
	 * by the processor when processing fails for each individual item
	 */
	public List<I> getFailedInput();
	
		
}
