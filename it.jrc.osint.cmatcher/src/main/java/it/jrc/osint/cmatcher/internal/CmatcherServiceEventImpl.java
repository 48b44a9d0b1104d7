/*
 * A cmatcher service event that carries only its topic; the package-private constructor limits
 * creation to this package.
 */
package it.jrc.osint.cmatcher.internal;

import it.jrc.osint.cmatcher.CmatcherServiceEvent;
import it.jrc.osint.util.event.SystemEventImpl;

public class CmatcherServiceEventImpl
extends SystemEventImpl
implements CmatcherServiceEvent {
    CmatcherServiceEventImpl(String topic) {
        super(topic);
    }
}
