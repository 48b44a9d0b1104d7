package it.jrc.osint.util.concurrent;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Processor interface for generic processing of items.
 * 
 * Differs from Processor in that it also returns an iterator that can
 * be used to consume the result of the
 * processing
 *
 * @param <I>
 */

public interface Processor2<I> {
	
	/**
	 * Start the processing. Returns immediately with an iterator that can
	 * be used to consume the result of the
	 * processing
	 * 
	 * @param monitor The progress monitor for the run. 
	 * @return An iterator over the result of the processing.
	 */
	public Iterator<I> start(IProgressMonitor monitor) throws ProcessingException;
		
	/**
	 * Tells whether the processor has been canceled
	 */
	public boolean isCanceled();
	
	
	/**
	 * Get a list of failed input item. Failed items are added to the list
	 * by the processor when processing fails for each individual item
	 */
	public List<I> getFailedInput();

	/**
	 * Request to cancel processing. This asynchronously requests the 
	 * processor to cancel. It returns immediately.
	 */
	public void cancel();
	
}
