package it.jrc.osint.util.concurrent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * A Consumer implementation providing a list of consumed items.
 * This can be used by method interfaces that should return 
 * a list of items or as a way to collect items in a list
 * that can subsequently be used.
 * 
 *
 * @param <T> the type of item consumed by this consumer
 */
public class ListConsumer<T> extends AbstractConsumer<T>{

	private List<T> consumedItems;

	public ListConsumer() {
		// initialise
		consumedItems = new ArrayList<T>();
	}
	
	@Override
	public void reset() {
		consumedItems.clear();
	}
	
	@Override
	public Set<String> getConsumedItemIds() {
		// Items are never inspected for ids, so this is always empty whatever was consumed.
		return Collections.emptySet();
	}
	
	/**
	 * Append item to list
	 * 
	 */
	@Override
	public void consume(T anItem) {
		consumedItems.add(anItem);
	}
	
	/**
	 * Get the list of consumed Items
	 * 
	 * @return List of T, with items consumed.
	 */
	public List<T> getConsumedItems() {
		// Returns the internal list itself; reset() clears it for every caller holding it.
		return this.consumedItems;
	}

}
