/*
 * Keeps a set of event listeners and hands out iterators over a copy of it. iterator() copies the
 * set into an array when called, so listeners added or removed while a caller walks that array
 * neither show up in the walk nor disturb it. Registration ignores null and relies on the
 * listeners' equals and hashCode to drop duplicates. Iteration follows HashSet order, not the
 * order of registration.
 */
package it.jrc.osint.util;

import java.util.EventListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

public class EventSourceSupport<T extends EventListener> implements Iterable<T> {

    /** Iterates over a snapshot of the listeners; remove() only clears the snapshot slot. */
    public class ArrayIterator implements Iterator<T> {

        private Object[] array;

        private int index = 0;

        /**
         * Set by remove() and cleared by next(), so remove() can run at most once after each
         * next().
         */
        private boolean lastRemoved = false;

        public ArrayIterator(Object[] array) {
            this.array = array;
        }

        public boolean hasNext() {
            if (index < array.length) {
                return true;
            } else {
                return false;
            }
        }

        @SuppressWarnings("unchecked")
        public T next() throws NoSuchElementException {
            if (index >= array.length) {
                throw new NoSuchElementException("Array index " + index
                        + " out of array size: " + array.length);
            } else {
                T object = (T) array[index];
                index++;
                lastRemoved = false;
                return object;
            }
            
        }

        public void remove() {
            if (index == 0) {
                throw new IllegalStateException("You need to call next() at least once before remove");
            }
            if (lastRemoved) {
                throw new IllegalStateException("You need to call next() at least once before calling remove again");
            }
            // Clears only the slot in the copied array; the listener stays registered in the set
            // and is still returned by later iterators.
            array[index - 1] = null;
            lastRemoved = true;
        }

    }

    private Set<T> listeners = new HashSet<T>();
    
    /**
     * Add the given listener, unless it is null or already registered.
     * 
     * @param aListener
     *            the listener to add
     */
    public void addEventListener(T aListener) {
        if (aListener == null) {
            return;
        }
        if (!listeners.contains(aListener)) {
            listeners.add(aListener);
        }
    }

    /**
     * Remove the given listener from the listener list.
     * 
     * @param aListener
     *            the listener to remove
     */
    public void removeEventListener(T aListener) {
        if (aListener == null) {
            return;
        }
        if (listeners.contains(aListener)) {
            listeners.remove(aListener);
        }
    }

    public Iterator<T> iterator() {
        // The copy is taken here, so an iterator shows the listeners as they were at this call.
        Object[] array = listeners.toArray();
        return new ArrayIterator(array);
    }
}
