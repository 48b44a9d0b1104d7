package it.jrc.osint.util.concurrent;

/**
 * An Abstract Producer class to facilitate implementation by client code.
 * 
 * In order to create a concrete Producer clients should provide implementation 
 * of the following methods:
 * 
 * hasNext()
 * next()
 * 
 * @param <T> the type of item produced by this Producer instance
 */
public abstract class AbstractProducer<T> implements Producer<T>, Iterable<T> {

	private ProcessingContext context;

	public AbstractProducer() {
		
	}
	
	public void setContext(ProcessingContext aContext) {
		this.context = aContext;
	}

	protected ProcessingContext getContext() {
		return this.context;
	}
	
	@Override
	public abstract boolean hasNext();

	@Override
	public abstract T next();

	@Override
	public void remove() {
		// Producers only hand out items; removal through the Iterator view is always refused.
		throw new UnsupportedOperationException("Remove not supported for Producer classes");
	}

	@Override
	public int expectedItemCount() {
		// -1 means the total is not known in advance; ParallelProcessor passes it unchanged to the
		// progress monitor.
		return -1;
	}

	@Override
	public void finish() {
		// no operation on finish request
	}
	
	/**
	 * Default implementation of reset() does nothing.
	 * 
	 * It should be overriden by Producers that
	 * maintain state.
	 */
	@Override
	public void reset() {
		// no operation
	}

}
