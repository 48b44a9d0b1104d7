package it.jrc.osint.util.concurrent;

import java.util.Set;

/**
 * Consumer defines an abstract consumer of products
 * of type T.
 * 
 *  Users can implement the Consumer interface
 *  or use the BlockingIteratorConsumer that provides an iterator
 *  based consumer, that the client code can use as follows:
 *  
 * <code> 
 * 
 * BlockingIteratorConsumer<String> queueConsumer = new BlockingIteratorConsumer<String>();
 *  
 * Future<Consumer<String>> resultsFuture = transportProcessor.start(res);
 * 
 * while(queueConsumer.hasNext()) {
 *    String nextItem = queueConsumer.next();
 *     .......
 * }
 * 
 * </code>
 * 
 * @param <T> the type of item consumed/produced by the consumer.
 */
public interface Consumer<T> {
	/**
	 * Reset counters and any state artifacts of this Consumer.
	 * Does NOT restart the class. After reset() is called
	 * only consume() and finish() methods should be called again
	 */
	void reset();
	/**
	 * Initialize Consumer with a new context
	 * 
	 * @param aContext the ProcessingContext being used
	 *   by the Processor consuming output items.
	 */
	void setContext(ProcessingContext aContext);
	/**
	 * 
	 * This method is called when consumer has finished to consume all items.
	 */
	void finish();
	/**
	 * Return number of consumed items.
	 * 
	 * @return number of consumed items. 
	 *   Can return -1 if consumer does not count items.
	 */
	int consumedItemCount();
	/**
	 * Consume an item
	 * 
	 * @param anItem an item of type T 
	 */
	void consume(T anItem);
	/**
	 * Return unique identifiers of consumed items.
	 * @return a Set of Strings containing identifiers of consumed items.
	 *  If items do not contain identifiable ID of items, then EmptySet will be returned
	 */
	Set<String> getConsumedItemIds();
}
