/*
 * Adapts an OSGi EventHandler callback to a TopicEventListener by unpacking the "payload" property
 * that EventBroker sets.
 */
package it.jrc.osint.util.event;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

public class EventHandlerImpl implements EventHandler{
	private final static Logger log = LogManager.getLogger(EventHandlerImpl.class.getName());
	private TopicEventListener listener;
	
	public EventHandlerImpl(TopicEventListener listener){
		this.listener = listener;
	}
	
	@Override
	public void handleEvent(Event event) {
		
		// Catching Throwable keeps listener errors from reaching EventAdmin.
		try{
			if(event == null)
				return;
			
			String topic = event.getTopic();
			Object payload = event.getProperty("payload");
			
			// Topics starting with osint must carry a SystemEvent; any other payload type throws
			// ClassCastException, which is logged. Other topics pass the raw payload, which may be
			// null.
			if(topic.startsWith("osint")){
				SystemEvent systemEvent = (SystemEvent)payload;
				listener.handleEvent(systemEvent);
			}else{
				listener.handleEvent(topic,payload);
			}
		}catch(Throwable t){
			log.error("Error occurred in TopicEventListener#handleEvent",t);
		}
	}

}
