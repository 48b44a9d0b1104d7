package it.jrc.osint.util.concurrent;

import java.util.Collection;
import java.util.Iterator;

/**
 * An implementation of {@link Producer} that holds
 * an internal Collection and uses the iterator over that collection
 * in order to produce items.
 * 
 * @param <T> the type of output item produced
 */
public class CollectionProducer<T> extends AbstractProducer<T>{

	private Collection<T> theCollection;
	
	/**
	 * EmptyIterator implementation.
	 * Used internally to avoid use of null iterators
	 */
	private class EmptyIterator implements Iterator<T> {
			@Override
			public boolean hasNext() {
				return false;
			}

			@Override
			public T next() {
				return null;
			}

			@Override
			public void remove() {
			}			
	}
	
	/**
	 * Internal iterator 
	 */
	private Iterator<T> theIterator = new EmptyIterator();


	/**
	 * The collection is kept, not copied; expectedItemCount() and reset() read it again on every
	 * call.
	 */
	public CollectionProducer(Collection<T> aCollection) {
		this.theCollection = aCollection;
		// initialise iterator
		this.theIterator = this.theCollection.iterator();
	}

	@Override
	public void setContext(ProcessingContext context) {
		super.setContext(context);
	}
	
	@Override
	public boolean hasNext() {
		return theIterator.hasNext();
	}

	@Override
	public T next() {
		return theIterator.next();
	}

	@Override
	public int expectedItemCount() {
		return this.theCollection.size();
	}
	
	@Override
	public Iterator<T> iterator() {
		// This is the same iterator that hasNext() and next() use, so iterating it also moves this
		// producer forward.
		return this.theIterator;
	}
	
	@Override
	public void reset() {
		// A fresh iterator restarts production from the first element; ParallelProcessor calls
		// reset() at every start().
		this.theIterator = this.theCollection.iterator();
	}
}
