/*
 * Empty bodies for both callbacks, so a subclass overrides only the one it needs.
 */
package it.jrc.osint.util.event;

public class TopicEventListenerAdapter implements TopicEventListener {

	@Override
	public void handleEvent(SystemEvent event) {
	}
	
	@Override
	public void handleEvent(String topic, Object event) {
	}
}
