/*
 * Marker type for extraction-service events; adds nothing to SystemEvent.
 */
package it.jrc.osint.extract;

import it.jrc.osint.util.event.SystemEvent;

public interface ExtractionServiceEvent extends SystemEvent {

}
