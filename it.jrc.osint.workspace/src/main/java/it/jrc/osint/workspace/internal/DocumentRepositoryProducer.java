/*
 * Hands out document metadata one id at a time. The constructor copies the given id set into a
 * fixed list and a working list, and each next() takes the head of the working list and asks the
 * repository for that id's metadata. reset() and iterator() refill the working list from the fixed
 * copy, so the same producer can be walked again.
 */
package it.jrc.osint.workspace.internal;

import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.ResourceId;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.concurrent.ProcessingContext;
import it.jrc.osint.util.concurrent.Producer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Producer that returns DocumentMetaItem objects from a list of IDs.
 */

public class DocumentRepositoryProducer implements Producer<DocumentMetaItem> {

	private static final Logger log = LogManager.getLogger(DocumentRepositoryProducer.class.getName());
	private DocumentRepository repository;
	private List<ResourceId> initialIds = new ArrayList<ResourceId>();
	private List<ResourceId> ids = new ArrayList<ResourceId>();

	public DocumentRepositoryProducer(DocumentRepository repo, Set<ResourceId> ids) {
		repository = repo;
		initialIds.addAll(ids);
		this.ids.addAll(this.initialIds);
	}

	public int expectedItemCount() {
		return initialIds.size();
	}

	public void finish() {
	}

	public void reset() {
		ids.clear();
		ids.addAll(initialIds);
	}

	@Override
	public boolean hasNext() {
		return (!ids.isEmpty());
	}

	@Override
	public DocumentMetaItem next() {
		if (ids.isEmpty())
			return null;
		ResourceId nextDocId = ids.remove(0);
		if (nextDocId == null)
			return null;
		DocumentMetaItem item = repository.getMetaItem(nextDocId);
		// A missing item is logged and still returned as null, so next() can yield null even
		// though hasNext() was true.
		if (item == null) {
			log.warn(new StringBuilder("Failed to load meta data for resourceId:").append(nextDocId).toString());
		}
		return item;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException("Remove is not supported by DocumentRepositorProducer");
	}

	public Iterator<DocumentMetaItem> iterator() {
		// This returns the producer itself, so every iterator shares one cursor and asking for a
		// new one restarts any walk in progress.
		reset();
		return this;
	}

	@Override
	public void setContext(ProcessingContext newContext) {
		// no-op
	}

}
