/*
 * Implements Console by wrapping each call in a ConsoleEventImpl and posting it through the
 * EventBroker given at construction, on the osint/console/messageReceived topic with INFO, WARN or
 * ERROR as the type. The formatting and ErrorCondition variants of error first build a plain
 * string, then delegate to error(String), so every message ends in one postEvent. In debug mode
 * the constructor also registers a listener that echoes other osint events through info.
 */
package it.jrc.osint.console.internal;

import it.jrc.osint.console.Console;
import it.jrc.osint.console.ConsoleEvent;
import it.jrc.osint.console.ConsoleEventTopics;
import it.jrc.osint.operations.ErrorCondition;
import it.jrc.osint.util.DebugUtil;
import it.jrc.osint.util.event.EventBroker;
import it.jrc.osint.util.event.SystemEvent;
import it.jrc.osint.util.event.TopicEventListenerAdapter;

import java.text.MessageFormat;

public class ConsoleImpl implements Console {

	private EventBroker eventBroker;

	private class DebugTopicEventListenerImpl extends TopicEventListenerAdapter {
		/*
		 * (non-Javadoc)
		 * 
		 * @see it.jrc.osint.util.event.TopicEventListenerAdapter#handleEvent(it.jrc.osint.util.event.SystemEvent)
		 */
		@Override
		public void handleEvent(SystemEvent event) {
			// Events on any osint/console topic are skipped: info itself posts on
			// osint/console/messageReceived, so echoing those would feed each new message back
			// into the listener.
			if (!event.getTopic().startsWith(
					ConsoleEventTopics.CONSOLE_TOPIC)) {
				ConsoleImpl.this.info(event.toString());
			}
		}
	}

	public ConsoleImpl(EventBroker eventBroker) {
		this.eventBroker = eventBroker;

		if (DebugUtil.inDebugMode()) {
			this.eventBroker.register(new String[] { "osint/*" },
					new DebugTopicEventListenerImpl());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see it.jrc.osint.console.Console#info(java.lang.String)
	 */
	@Override
	public void info(String aMessage) {
		this.eventBroker.postEvent(new ConsoleEventImpl(
				ConsoleEventTopics.MESSAGE_RECEIVED, ConsoleEvent.MessageType.INFO, aMessage));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see it.jrc.osint.console.Console#warn(java.lang.String)
	 */
	@Override
	public void warn(String aMessage) {
		this.eventBroker.postEvent(new ConsoleEventImpl(
				ConsoleEventTopics.MESSAGE_RECEIVED, ConsoleEvent.MessageType.WARN, aMessage));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see it.jrc.osint.console.Console#error(java.lang.String)
	 */
	@Override
	public void error(String aMessage) {
		this.eventBroker.postEvent(new ConsoleEventImpl(
				ConsoleEventTopics.MESSAGE_RECEIVED, ConsoleEvent.MessageType.ERROR, aMessage));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see it.jrc.osint.console.Console#error(java.lang.String, java.lang.Object[])
	 */
	@Override
	public void error(String aFormatMessage, Object... arguments) {
		// MessageFormat fills numbered placeholders, e.g. "{0} failed" with "load" gives "load
		// failed"; single quotes in the pattern are treated as escapes.
		String formattedMessage = MessageFormat.format(aFormatMessage, arguments);
		this.error(formattedMessage);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see it.jrc.osint.console.Console#error(it.jrc.osint.operations.ErrorCondition)
	 */
	@Override
	public void error(ErrorCondition errorCondition) {
		// A null condition is dropped silently, so nothing is posted.
		if (errorCondition == null) {
			return;
		}
		this.error(errorCondition.toString());
	}

}
