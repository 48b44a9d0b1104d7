package it.jrc.osint.util.concurrent;

/**
 * A Consumer class that can be used by applications instead
 *  of directly implementing Consumer interface.
 *  The setContext(), finish() and consumedItemCount() methods
 *  are implemented but may be overriden by subclasses. 
 *  consume(T), reset() and getConsumedItemIds() methods should be implemented.
 *  
 *
 * @param <T> the type of item consumed by this consumer
 */
public abstract class AbstractConsumer<T> implements Consumer<T> {
	/**
	 * Stays null until setContext() is called; subclasses should not assume a context exists.
	 */
	protected ProcessingContext context;

	public void setContext(ProcessingContext aContext) {
		context = aContext;
	}
	public void finish() {
		// no operation
	}
	
	/**
	 * -1 means the count is not tracked; subclasses that count items override this.
	 */
	public int consumedItemCount() {
		// unknown
		return -1;
	}
	
	@Override
	public abstract void consume(T anItem);
}
