/*
 * Marker type grouping index notifications under the shared system-event contract.
 */
package it.jrc.osint.index;

import it.jrc.osint.util.event.SystemEvent;

public interface IndexServiceEvent extends SystemEvent {

}
