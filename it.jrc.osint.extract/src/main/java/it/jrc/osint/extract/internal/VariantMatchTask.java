/*
 * Applies a VariantMatch to each document item that has no error status and hands the same item
 * back to the pipeline. Any Throwable from the status check or the match is logged with the item's
 * id and title, then rethrown wrapped in a ProcessingException.
 */
package it.jrc.osint.extract.internal;

import it.jrc.extract.service.VariantMatch;
import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.metadata.ErrorStatusMetaData;
import it.jrc.osint.util.concurrent.AbstractProcessingTask;
import it.jrc.osint.util.concurrent.ProcessingException;

public class VariantMatchTask extends AbstractProcessingTask<DocumentMetaItem> {

	private static final Logger log = LogManager.getLogger(VariantMatchTask.class.getName());

	private VariantMatch vm;

	public VariantMatchTask(VariantMatch vm) {
		this.vm = vm;
	}
	
	public String getName() {
		return "Entity Matcher";
	}

	@Override
	public DocumentMetaItem process(DocumentMetaItem inputItem) throws ProcessingException {
		
		try {
			ErrorStatusMetaData emd = new ErrorStatusMetaData(inputItem);
			if (!emd.hasErrorStatus()) {

				// The single VariantMatch given to the constructor serves every call on this task.
				vm.process(inputItem.getItem());
			}
			return inputItem;
		} catch (Throwable t) {

			log.error("Processing failed on item with id: " + inputItem.getResourceId()
					+ " and title: " + inputItem.getTitle(), t);
			throw new ProcessingException("Failed to match known entities from item.", t);
		}
	}
}
