package it.jrc.osint.util.concurrent;

import it.jrc.osint.Identifiable;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * BlockingIteratorConsumer provides a concrete consumer implementation
 * providing an Iterator interface that can be used by clients to consume
 * items being produced, ie the items output by a Processor step.
 * 
 * Use next() and hasNext() to retrieve next() item.
 * 
 *  The consumer, after started, iterates waiting for new items.
 *  When production is done, the Consumer must be finished explicitly
 *  by setting the stop flag by calling finish(). 
 * 
 *  Iteration stops when all items have been consumed AND the stop flag  
 *  has been set.
 *  
 *  Notes:
 *  hasNext() and next() are not synchronized: if multiple threads are used 
 *  for consuming data, synchronized access must be implemented in the 
 *  client code.
 *  
 * 
 * 
 * @param <T> the type of the consumed Products
 */
public class BlockingIteratorConsumer<T> implements Consumer<T>, Iterator<T>  {
	private static final Logger log = LogManager.getLogger(
			BlockingIteratorConsumer.class.getName()
			);

	/**
	 * Internal queue implementation holding the items and
	 * providing a blocking interface. 
	 */
	private BlockingQueue<T> blockingQueue;

	/**
	 * finished flag by the Consumer.
	 */
	private volatile boolean finished = false;
	
	/**
	 * Number of items consumed
	 */
	private int consumedItemCount = 0;

	private Set<String> consumedIds = new HashSet<String>();

	
	/**
	 * Create a new BlockingIteratorConsumer
	 */
	public BlockingIteratorConsumer() {
		// Unbounded queue, so consume() never blocks the producing thread and add() never fails
		// for lack of capacity.
		this.blockingQueue = new LinkedBlockingQueue<T>();

	}
	
	@Override
	public void reset() {	
		this.finished = false;
		this.blockingQueue.clear();
		this.consumedItemCount = 0;
		this.consumedIds.clear();
	}
	
	@Override
	public Set<String> getConsumedItemIds() {
		// Returns the live set, not a copy, so later consume() or reset() calls change what
		// callers hold.
		return this.consumedIds;
	}
	
	@Override
	public void consume(T anItem) {
		this.consumedItemCount++;
		this.blockingQueue.add(anItem);
		// record item id from input
		if(anItem instanceof Identifiable) {
			// Only Identifiable items add ids, and equal ids collapse in the set, so its size can
			// be lower than consumedItemCount.
			this.consumedIds.add(((Identifiable)anItem).getId());
		}
	}

	/**
	 * Set finished flag to true, in order to
	 * allow client Iterators to cease to wait for
	 * new data and finish the current iteration loop.
	 */
	@Override
	public void finish() {
		this.finished = true;
	}
	
	@Override
	public void setContext(ProcessingContext context) {
		// Not used
	}
	
	@Override
	public int consumedItemCount() {
		return this.consumedItemCount;
	}
	
	@Override
	public T next() {
		T nextItem = null;
		while(true) {
			try {
				// A 2-second timed poll rather than an endless wait, so the finished flag is
				// rechecked at least every 2 seconds.
				nextItem = this.blockingQueue.poll(2, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			} catch (Throwable t) {
				// A failed poll is only logged; the loop keeps waiting.
				log.error("Failed to poll internal queue",t);
			}
			// keep looping until either next item
			// is not null or finished is true.
			if( nextItem != null || this.finished) {
				break;
			}
		}
		// Null is returned once finish() has been called and the last poll brought no item,
		// or when the waiting thread is interrupted.
		return nextItem;
	}

	@Override
	public boolean hasNext() {
		// an interrupted waiting thread stops iterating
		if (Thread.currentThread().isInterrupted()) {
			return false;
		}
		// no more items once the consumer has been finished
		// and the queue is empty.
		if (this.finished && this.blockingQueue.isEmpty() ) {
			return false;
		}
			
		return true;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
