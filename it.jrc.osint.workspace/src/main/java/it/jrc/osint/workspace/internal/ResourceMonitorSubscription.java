package it.jrc.osint.workspace.internal;

import it.jrc.osint.workspace.ResourceEvent;

import java.util.List;

/**
 * A listener subscription to the resource monitor. This base subscription
 * passes every list of resource events on to its listener.
 * 
 */
public class ResourceMonitorSubscription {

	/**
	 * The listener to be notified
	 */
	private ResourceMonitorListener listener;

	/**
	 * Creates a subscription which notifies the given listener of every
	 * resource change
	 *
	 * @param listener
	 *            The listener to be notified
	 */
	public ResourceMonitorSubscription(ResourceMonitorListener listener) {
		this.listener = listener;
	}

	/**
	 * Final, so subclasses cannot change the listener that removal compares against.
	 */
	protected final ResourceMonitorListener getListener() {
		return listener;
	}

	/**
	 * Process the events
	 */
	public void processEvents(List<ResourceEvent> events) {
		// The base subscription passes every list on unfiltered, exactly as received.
		getListener().resourcesChanged(events);
	}
}
