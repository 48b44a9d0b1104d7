/*
 * Console event that adds a message text and its severity type to the topic kept by the
 * SystemEventImpl base; both are set once in the constructor and only read afterwards through the
 * getters.
 */
package it.jrc.osint.console.internal;

import it.jrc.osint.console.ConsoleEvent;
import it.jrc.osint.util.event.SystemEventImpl;

public class ConsoleEventImpl extends SystemEventImpl implements ConsoleEvent {

	private MessageType type;
	private String message;

	public ConsoleEventImpl(String topic, MessageType type, String message) {
		super(topic);
		this.type = type;
		this.message = message;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see it.jrc.osint.console.ConsoleEvent#getMessage()
	 */
	@Override
	public String getMessage() {
		return this.message;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see it.jrc.osint.console.ConsoleEvent#getType()
	 */
	@Override
	public MessageType getType() {
		return this.type;
	}
}
