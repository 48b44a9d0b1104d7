/*
 * Buffers meta items handed over by a processing pipeline and writes them to a DocumentRepository
 * in batches through saveMetaItems. consume queues each item and flushes 100 at a time once the
 * queue holds more than 100. finish writes whatever remains, so it must be called after the last
 * consume. reset empties the queue, the collected ids and the counter so the consumer can be
 * reused. The collections are plain and unsynchronized.
 */
package it.jrc.osint.workspace.internal;

import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.ResourceId;
import it.jrc.osint.util.concurrent.Consumer;
import it.jrc.osint.util.concurrent.ProcessingContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

public class DocumentRepositoryConsumer implements Consumer<DocumentMetaItem> {

    /**
     * Batch size. A flush starts only when the queue holds more than this, i.e. at 101 items.
     */
    private static final int BULK_SAVE_LOT = 100;
    private Queue<DocumentMetaItem> saveQueue = new LinkedList<DocumentMetaItem>();
    /**
     * String form of each consumed item's id; items without an id are still queued and counted.
     */
    private Set<String> idSet = new HashSet<String>();
    private DocumentRepository repository;
    private int consumedCount = 0;

    public DocumentRepositoryConsumer(DocumentRepository repo) {
	this.repository = repo;
    }

    public void consume(DocumentMetaItem anItem) {
	ResourceId documentId = anItem.getResourceId();
	if (documentId != null)
	    idSet.add(anItem.getResourceId().toString());
	// The size is checked before adding. On the 102nd call the 101 queued items drop to 1, and
	// adding the current item leaves 2.
	if (saveQueue.size() > BULK_SAVE_LOT) {
	    List<DocumentMetaItem> saveList = new ArrayList<DocumentMetaItem>(BULK_SAVE_LOT);
	    for (int i = 0; i < BULK_SAVE_LOT; i++) {
		DocumentMetaItem item = saveQueue.poll();
		if (item == null)
		    break;
		saveList.add(item);
	    }
	    // Blocks until the batch has been written under its scheduling rule.
	    repository.saveMetaItems(saveList);
	}
	saveQueue.add(anItem);
	consumedCount++;
    }

    public int consumedItemCount() {
	return consumedCount;
    }

    public void finish() {
	// Leaves the queue as it is; calling finish twice would save the same items again unless reset
	// runs in between.
	if (!saveQueue.isEmpty()) {
	    List<DocumentMetaItem> saveList = new ArrayList<DocumentMetaItem>(saveQueue.size());
	    saveList.addAll(saveQueue);
	    repository.saveMetaItems(saveList);
	}
    }

    public void reset() {
	saveQueue.clear();
	idSet.clear();
	consumedCount = 0;
    }

    public void setContext(ProcessingContext context) {
	// do nothing
    }

    /**
     * Returns the live set, so a later reset also empties what the caller holds.
     */
    public Set<String> getConsumedItemIds() {
	return idSet;
    }

}
