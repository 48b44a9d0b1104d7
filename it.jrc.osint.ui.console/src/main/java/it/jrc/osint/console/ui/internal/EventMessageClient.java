/*
 * Connects the event broker to the UI console. The constructor registers a listener for the
 * "osint/console/messageReceived" topic, and stop unregisters that same listener. The listener
 * casts each matching event to ConsoleEvent and passes it to the plugin's console, which is
 * created on first use.
 */
package it.jrc.osint.console.ui.internal;

import it.jrc.osint.console.ConsoleEvent;
import it.jrc.osint.console.ui.OSINTConsoleUIPlugin;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.event.EventBroker;
import it.jrc.osint.util.event.SystemEvent;
import it.jrc.osint.util.event.TopicEventListener;
import it.jrc.osint.util.event.TopicEventListenerAdapter;

public class EventMessageClient {

	private static final Logger log = LogManager.getLogger(EventMessageClient.class.getName());

	private class TopicEventListenerImpl extends TopicEventListenerAdapter {

		/*
		 * (non-Javadoc)
		 * @see it.jrc.osint.util.event.TopicEventListener#handleEvent(it.jrc.osint.util.event.SystemEvent)
		 */
		public void handleEvent(SystemEvent event) {
			if ("osint/console/messageReceived".equals(event.getTopic())) {
				ConsoleEvent cEvent = (ConsoleEvent)event;
				// Any Throwable from the console lookup or print, such as getPlugin returning null
				// after stop, is logged rather than passed back to the broker.
				try {
					OSINTConsoleUIPlugin.getPlugin().getConsole().print(cEvent);
				} catch (Throwable t) {
					log.error("Failed to print message to UI console", t);
				}
			}
		}

	}

	private EventBroker eventBroker;

	/**
	 * The same instance must go to register and unregister, so it is kept in a field.
	 */
	private TopicEventListener topicEventListener = new TopicEventListenerImpl();

	public EventMessageClient(EventBroker eventBroker) {
		super();
		this.eventBroker = eventBroker;
		this.eventBroker.register(new String[]{"osint/console/messageReceived"}, topicEventListener);
	}

	public void stop() {
		this.eventBroker.unregister(topicEventListener);
	}
}
