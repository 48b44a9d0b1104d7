/*
 * Runs a VariantNormalize step on each document item that has no error status and returns the same
 * item for the next pipeline stage. Failures of any kind are logged with the item's resource id
 * and rethrown as a ProcessingException carrying the cause.
 */
package it.jrc.osint.extract.internal;

import it.jrc.extract.service.VariantNormalize;
import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.metadata.ErrorStatusMetaData;
import it.jrc.osint.util.concurrent.AbstractProcessingTask;
import it.jrc.osint.util.concurrent.ProcessingException;

public class VariantNormalizeTask extends AbstractProcessingTask<DocumentMetaItem> {

	private static final Logger log = LogManager.getLogger(VariantNormalize.class.getName());

	private VariantNormalize vn;

	public VariantNormalizeTask(VariantNormalize vn) throws ProcessingException {
		this.vn = vn;
	}

	@Override
	public DocumentMetaItem process(DocumentMetaItem inputItem) throws ProcessingException {

		try {
			ErrorStatusMetaData esmd = new ErrorStatusMetaData(inputItem);
			if (!esmd.hasErrorStatus()) {
				vn.process(inputItem.getItem());
			}
			return inputItem;
		} catch (Throwable t) {

			// The log line omits the throwable; the cause travels only inside the thrown
			// ProcessingException.
			log.error("Failed to normalize item id: " + inputItem.getResourceId());
			throw new ProcessingException("Failed to normalize the given item.", t);
		}
	}

	public String getName() {
		return "EntityNormalizationTask";
	}

}
