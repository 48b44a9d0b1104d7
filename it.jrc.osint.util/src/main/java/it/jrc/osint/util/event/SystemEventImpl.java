/*
 * Basic SystemEvent holding a topic and a correlation id.
 */
package it.jrc.osint.util.event;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import java.util.UUID;

public class SystemEventImpl implements SystemEvent{
	private final static Logger log = LogManager.getLogger(SystemEventImpl.class.getName());
	private String topic;
	private String correlationId;
	
	public SystemEventImpl(String topic){
		this.topic = topic;
		// Without a given id, each event gets a new random UUID string; the two-argument
		// constructor takes the id from the caller instead.
		correlationId = createCorrelationId();
	}
	
	public SystemEventImpl(String topic, String correlationId){
		this.topic = topic;
		this.correlationId = correlationId;
	}
	
	public static String createCorrelationId(){
		return UUID.randomUUID().toString();
	}
	
	public String getTopic(){
		return topic;
	}
	
	public String toString(){
		// Example: topic osint/start gives SystemEvent:osint/start followed by a colon and the id.
		return new StringBuilder().append("SystemEvent:")
								  .append(topic)
								  .append(":")
								  .append(correlationId)
								  .toString();
	}
	
	public String toJson(){
		// Always the empty JSON object; neither the topic nor the correlation id is written.
		return "{}";
	}

	public String getCorrelationId() {
		return correlationId;
	}
}
