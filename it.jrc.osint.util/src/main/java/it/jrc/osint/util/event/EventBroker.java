/*
 * Bridges SystemEvent objects onto the OSGi EventAdmin service and registers TopicEventListeners
 * as OSGi EventHandler services. An outgoing event is wrapped in an OSGi Event with the same topic
 * and a "payload" property holding the SystemEvent itself. EventAdmin is looked up again for every
 * post or send. listenerRegistry holds at most one registration per listener and is updated by
 * register and unregister; stop unregisters every recorded handler. Errors are logged, not thrown.
 */
package it.jrc.osint.util.event;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.osgi.service.event.EventHandler;

public class EventBroker {
	private final static Logger log = LogManager.getLogger(EventBroker.class.getName());
	private BundleContext context;
	/**
	 * Keyed by the listener's equals and hashCode; each value is the live EventHandler
	 * registration for that listener.
	 */
	private Map<TopicEventListener,ServiceRegistration<?>> listenerRegistry = new HashMap<TopicEventListener,ServiceRegistration<?>>();
	
	public EventBroker(BundleContext context){
		this.context = context;
	}
	
	public void stop(){
		// Each failure is logged on its own, so one failed unregister does not stop the rest.
		for(ServiceRegistration<?> sr : listenerRegistry.values()){
			try{
				sr.unregister();
			}catch(Throwable t){
				log.error("Failed to unregister listener",t);
			}
		}
	}
	
	/**
	 * Posts the event asynchronously through the EventAdmin service.
	 */
	public void postEvent(SystemEvent event){
		if(event == null)
			return;
		
		try{
			Map<String,Object> osgiEventProperties = new HashMap<String,Object>();
			// EventHandlerImpl reads this property back on the receiving side.
			osgiEventProperties.put("payload", event);
			Event osgiEvent = new Event(event.getTopic(), osgiEventProperties);
			
			ServiceReference<?> serviceReference = context.getServiceReference(EventAdmin.class.getName());
			if(serviceReference == null){
				// The exception is created only so the log records the call stack of the failed
				// post.
				Exception traceException = new Exception("TraceException");
				traceException.fillInStackTrace();
				log.error("Failed to get service reference for EventAdmin.",traceException);
				return;
			}
			
			// getService raises the usage count for this bundle; ungetService after posting
			// releases it.
			EventAdmin eventAdmin = (EventAdmin)context.getService(serviceReference);
			if(eventAdmin == null){
				Exception traceException = new Exception("TraceException");
				traceException.fillInStackTrace();
				log.error("Failed to obtain event admin.",traceException);
				log.error(new StringBuilder().append("Failed to deliver event:")
						 .append(event.getTopic())
						 .toString());
				return;
			}
			
			// EventAdmin.postEvent returns at once and delivers to handlers asynchronously.
			eventAdmin.postEvent(osgiEvent);
			
			context.ungetService(serviceReference);
		}catch(Throwable t){
			log.error("Failed to post event",t);
		}
	}
	
	/**
	 * Same steps as postEvent, but EventAdmin.sendEvent returns only after all matching handlers
	 * have run. A null event throws inside the try and is logged.
	 */
	public void sendEvent(SystemEvent event){
		try{
			Map<String,Object> osgiEventProperties = new HashMap<String,Object>();
			osgiEventProperties.put("payload", event);
			Event osgiEvent = new Event(event.getTopic(), osgiEventProperties);
			
			ServiceReference<?> serviceReference = context.getServiceReference(EventAdmin.class.getName());
			if(serviceReference == null){
				log.error("Failed to get service reference for EventAdmin.");
				return;
			}
			
			EventAdmin eventAdmin = (EventAdmin)context.getService(serviceReference);
			if(eventAdmin == null){
				log.error("Failed to obtain event admin.");
				log.error(new StringBuilder().append("Failed to deliver event:")
						 .append(event.getTopic())
						 .toString());
				return;
			}
			
			eventAdmin.sendEvent(osgiEvent);
			
			context.ungetService(serviceReference);
		}catch(Throwable t){
			log.error("Failed to sendevent",t);
		}
	}

	public void register(String[] topics, TopicEventListener eventListener){
		Dictionary<String,Object> ht = new Hashtable<String,Object>();
		// event.topics is the standard EventAdmin property that selects which topics this handler
		// receives.
		ht.put("event.topics", topics);
		
		ServiceRegistration<?> sr = context.registerService(EventHandler.class.getName(), new EventHandlerImpl(eventListener),ht);
		// Registering the same listener again replaces its old registration, which is then
		// unregistered so the listener is not called twice.
		ServiceRegistration<?> previous = listenerRegistry.put(eventListener, sr);
		if(previous != null){
			try{
				previous.unregister();
			}catch(Throwable t){
				log.error("Failed to unregister previous topic event listener registration",t);
			}
		}
	}
	
	public void unregister(TopicEventListener eventListener){
		try{
			// Listeners that were never registered are ignored.
			if(listenerRegistry.containsKey(eventListener)){
				ServiceRegistration<?> sr = listenerRegistry.remove(eventListener);
				if(sr != null)
					sr.unregister();
			}
		}catch(Throwable t){
			log.error("Failed to unregister topic event listener",t);
		}
	}
}
