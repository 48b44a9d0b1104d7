/*
 * Runs the ProcessRSS geocoder over a document's RSS item and returns the same DocumentMetaItem.
 * Items with an error status pass through untouched. Any failure, including Errors as well as
 * exceptions, reaches the caller as a ProcessingException.
 */
package it.jrc.osint.extract.internal;

import it.jrc.geocoder.ProcessRSS;
import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.metadata.ErrorStatusMetaData;
import it.jrc.osint.util.concurrent.AbstractProcessingTask;
import it.jrc.osint.util.concurrent.ProcessingException;

public class GeocodeMatcherTask extends AbstractProcessingTask<DocumentMetaItem> {

	private ProcessRSS prs;
	
	public GeocodeMatcherTask(ProcessRSS prs) {
		this.prs = prs;
	}
	
	@Override
	public DocumentMetaItem process(DocumentMetaItem inputItem) throws ProcessingException {

		try {
			// Only run on non-error items
			ErrorStatusMetaData emd = new ErrorStatusMetaData(inputItem);
			
			if(!emd.hasErrorStatus()){
				prs.runOnRSSOSIntWay(inputItem.getItem(), true, ProcessRSS.CLASS4, true, false);
			}

			// Both branches return the input object itself; no new DocumentMetaItem is built here.
			return inputItem;

		} catch (Throwable t) {
			throw new ProcessingException("Failed to extract GeoCode information for item", t);
		}

	}

	public String getName() {
		return "Geocode Matcher";
	}

}
