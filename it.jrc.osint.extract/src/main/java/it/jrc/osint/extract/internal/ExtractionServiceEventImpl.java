/*
 * Event type for the extraction service that only hands its topic to SystemEventImpl.
 */
package it.jrc.osint.extract.internal;

import it.jrc.osint.util.event.SystemEventImpl;

public class ExtractionServiceEventImpl extends SystemEventImpl {

	public ExtractionServiceEventImpl(String topic) {
		super(topic);
	}

}
