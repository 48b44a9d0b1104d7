/*
 * Runs a LanguageDetector, loaded once from a resource path in the constructor, over the RSS item
 * of each document. Only items whose text was extracted and that carry no error status are
 * processed. The detector's result is wrapped in a new DocumentMetaItem, while skipped items are
 * returned as they came in.
 */
package it.jrc.osint.extract.internal;

import it.jrc.optima.lang.LanguageDetector;
import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.metadata.ErrorStatusMetaData;
import it.jrc.osint.metadata.RepositoryMetaData;
import it.jrc.osint.util.concurrent.AbstractProcessingTask;
import it.jrc.osint.util.concurrent.ProcessingException;

import java.io.IOException;

public class LanguageDetectorTask extends AbstractProcessingTask<DocumentMetaItem> {

	private LanguageDetector languageDetector = null;

	/**
	 * An IOException while loading the detector is rethrown as ProcessingException, so no task
	 * exists without a detector.
	 */
	public LanguageDetectorTask(String resourcePath) throws ProcessingException {
		try {
			languageDetector = new LanguageDetector(resourcePath);
		} catch (IOException e) {
			throw new ProcessingException("Failed to instantiate LanguageDetector.", e);
		}
	}

	@Override
	public DocumentMetaItem process(DocumentMetaItem inputItem) throws ProcessingException {

		RepositoryMetaData rmd = new RepositoryMetaData(inputItem);
		ErrorStatusMetaData emd = new ErrorStatusMetaData(inputItem);

		if (rmd.isTextExtracted() && !emd.hasErrorStatus()) {
			// A new wrapper is returned, so callers must use the return value rather than the
			// input item.
			return new DocumentMetaItem(languageDetector.process(inputItem.getItem()));
		}

		// Items without extracted text or with an error status are returned as the same object.
		return inputItem;

	}

	public String getName() {
		return "Language Detector";
	}

}
