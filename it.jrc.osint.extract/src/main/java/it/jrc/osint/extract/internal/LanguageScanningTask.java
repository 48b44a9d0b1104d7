package it.jrc.osint.extract.internal;

import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.metadata.ErrorStatusMetaData;
import it.jrc.osint.metadata.RepositoryMetaData;
import it.jrc.osint.util.concurrent.AbstractProcessingTask;
import it.jrc.osint.util.concurrent.ProcessingException;

import java.util.HashSet;
import java.util.Set;

/**
 * This task scans over a collection of items and detects the languages used. It
 * does not do any alteration to the source item.
 */
public class LanguageScanningTask extends AbstractProcessingTask<DocumentMetaItem> {

	/**
	 * Collects languages across every item this instance processes. Duplicates collapse into one
	 * entry.
	 */
	private Set<String> detectedLanguages = new HashSet<String>();

	@Override
	public DocumentMetaItem process(DocumentMetaItem inputItem) throws ProcessingException {

		RepositoryMetaData rmd = new RepositoryMetaData(inputItem);
		ErrorStatusMetaData emd = new ErrorStatusMetaData(inputItem);

		if (rmd.isTextExtracted() && !emd.hasErrorStatus()) {
			String language = inputItem.getLanguage();
			// Null and empty language values are skipped.
			if (language != null && !"".equals(language)) {
				detectedLanguages.add(language);
			}
		}

		return inputItem;

	}

	public Set<String> getDetectedLanguages() {
		// Returns the live set rather than a copy, so later process calls keep adding to it.
		return detectedLanguages;
	}

}
