package it.jrc.osint.workspace.internal;

import it.jrc.osint.workspace.ResourceEvent;

import java.util.List;

/**
 * Internal listener interface for resource monitoring.
 */

public interface ResourceMonitorListener {

	/**
	 * Receives a list of subscribed events.
	 *
	 * @param events
	 */	
	public void resourcesChanged(List<ResourceEvent> events);
}
