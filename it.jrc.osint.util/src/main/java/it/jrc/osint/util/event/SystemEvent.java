/*
 * Event carrying the topic it is routed under and a correlation id that ties related events
 * together.
 */
package it.jrc.osint.util.event;

import it.jrc.osint.JsonSerializable;

public interface SystemEvent extends JsonSerializable{
	public String getTopic();
	public String getCorrelationId();
}
