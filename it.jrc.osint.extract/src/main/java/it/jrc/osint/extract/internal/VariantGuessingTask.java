/*
 * Runs variant guessing on one document item in a processing pipeline, taking a VariantGuess
 * instance for the item's language from a shared pool. Items with an error status pass through
 * untouched, items whose language yields no instance are logged and skipped, and the rest are
 * processed; the same input item is returned whenever no exception occurs.
 */
package it.jrc.osint.extract.internal;

import it.jrc.extract.service.VariantGuess;
import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.ResourceId;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.metadata.ErrorStatusMetaData;
import it.jrc.osint.util.concurrent.AbstractProcessingTask;
import it.jrc.osint.util.concurrent.ProcessingContext;
import it.jrc.osint.util.concurrent.ProcessingException;

public class VariantGuessingTask extends AbstractProcessingTask<DocumentMetaItem>{

	private static final Logger log = LogManager.getLogger(VariantGuessingTask.class.getName());
	
	private VariantGuessInstancePool instPool;

	public VariantGuessingTask(VariantGuessInstancePool pool)
			throws ProcessingException {
		this.instPool = pool;
	}

	@Override
	public void init(ProcessingContext context) throws ProcessingException {

	}

	@Override
	public DocumentMetaItem process(DocumentMetaItem inputItem)
			throws ProcessingException {

		// Read outside the try so its id can label the ProcessingException that wraps any
		// Throwable thrown below.
		ResourceId inItemDocId = inputItem.getResourceId();

		try {

			ErrorStatusMetaData emd = new ErrorStatusMetaData(inputItem);
			if (!emd.hasErrorStatus()) {
				VariantGuess vg = this.instPool
						.getVariantGuess(inputItem.getLanguage());
				if (vg == null) {
					log.warn("Failed to retrieve VariantGuess instance for language: "
							+ inputItem.getLanguage());
					String itemDescriptor = inputItem.getTitle();
					if (itemDescriptor == null || "".equals(itemDescriptor)) {
						// A null or empty title falls back to the resource id so the warning still
						// identifies the item.
						itemDescriptor = inputItem.getResourceId().toString();
					}
					log.warn("Skipping variant guessing for item: "
							+ itemDescriptor);
				} else {
					vg.process(inputItem.getItem(),false);
				}
			}
			return inputItem;
			
		} catch (Throwable t) {

			throw new ProcessingException(
					"EntityGuessing failed during processing of item with doc id: "
							+ inItemDocId.toString(), t);
		}
	}

	public String getName() {
		return "Variant Guessing";
	}
	
}
