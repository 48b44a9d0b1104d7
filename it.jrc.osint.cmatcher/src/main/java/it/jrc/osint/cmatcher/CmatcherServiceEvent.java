package it.jrc.osint.cmatcher;

import it.jrc.osint.util.event.SystemEvent;

/**
 * An event triggered by the cmatcher service.
 * <p>
 * Event type is defined by {@link CmatcherServiceEventTopics}
 * </p>
 */
public interface CmatcherServiceEvent extends SystemEvent {
        
}
