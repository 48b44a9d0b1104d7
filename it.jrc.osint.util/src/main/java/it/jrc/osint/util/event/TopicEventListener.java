/*
 * Callbacks for delivered events: the SystemEvent form for osint topics, and the raw topic and
 * payload for all other topics.
 */
package it.jrc.osint.util.event;

public interface TopicEventListener {
	void handleEvent(SystemEvent event);
	void handleEvent(String topic, Object event);
}
