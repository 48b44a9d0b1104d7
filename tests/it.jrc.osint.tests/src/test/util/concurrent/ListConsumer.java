package test.util.concurrent;

import it.jrc.osint.util.concurrent.AbstractConsumer;
import it.jrc.osint.util.concurrent.ProcessingContext;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Consumer which places all received consumer items in a list
 * for later access
 *
 * @param <O> Consumer item type to collect
 */
public class ListConsumer<O> extends AbstractConsumer<O> {

	private List<O> resultList;
	
	
	public ListConsumer() {
		resultList = new LinkedList<O>();
	}
	
	@Override
	public void setContext(ProcessingContext context) {
		super.setContext(context);
		// A new context clears earlier results, so one consumer can be reused across runs.
		resultList.clear();
	}

	@Override
	public void consume(O anItem) {
		resultList.add(anItem);
	}

	/**
	 * Get the list which this consumer has been filling
	 * @return The list with the consumed items
	 */
	public List<O> getList() {
		// Returns the live list, not a copy, so later consume calls show up in it.
		return resultList;
	}

	@Override
	public int consumedItemCount() {
		return resultList.size();
	}

	@Override
	public Set<String> getConsumedItemIds() {
		// Items carry no ids here, so a new empty set is returned on each call.
		return new HashSet<String>();
	}

	@Override
	public void reset() {
		resultList.clear();
	}

}
