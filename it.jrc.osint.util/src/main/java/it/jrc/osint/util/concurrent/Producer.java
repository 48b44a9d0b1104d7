package it.jrc.osint.util.concurrent;

import java.util.Iterator;

/**
 * Interface that defines item producers whose items can be
 * iterated and processed
 * 
 *
 * @param <T>
 */
public interface Producer<T> extends Iterator<T>, Iterable<T> {
	/**
	 * Reset the producer, that is return it to the initial state.
	 * 
	 */
	public void reset();
	
	/**
	 * Set a processing context for the producer. Implementing
	 * classes decide to make use of the context or not.
	 */
	public void setContext(ProcessingContext context);
	
	/**
	 * Tell the producer to finish and perform any needed cleanups. 
	 */
	public void finish();
	/**
	 * Returns the number of items that this producer expects to produce.
	 * @return The expected number of items
	 */
	public int expectedItemCount();
	/**
	 * Method that retrieves the items of the producer.
	 * @return An iterator over all items 
	 */
	@Override
	public Iterator<T> iterator();
}
