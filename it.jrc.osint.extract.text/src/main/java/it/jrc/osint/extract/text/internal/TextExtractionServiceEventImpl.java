/*
 * Event posted under a topic naming a set of documents, with an optional error condition for each
 * of them. The two-argument constructor keeps an empty map, so getErrorCondition returns null for
 * every id; the three-argument one swaps in the caller's map.
 */
package it.jrc.osint.extract.text.internal;

import it.jrc.osint.ResourceId;
import it.jrc.osint.extract.text.TextExtractionServiceEvent;
import it.jrc.osint.operations.ErrorCondition;
import it.jrc.osint.util.event.SystemEventImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This class represents an event sent by the Text Extraction Service. 
 */
public class TextExtractionServiceEventImpl extends SystemEventImpl implements TextExtractionServiceEvent {

	/**
	 * Stored as passed in; getResourceIds returns this same set.
	 */
	private Set<ResourceId> resourceIds;
	private Map<ResourceId, ErrorCondition> errorConditionMap = new HashMap<ResourceId, ErrorCondition>();
	
	/**
	 * @param topic Topic of the event
	 */
	public TextExtractionServiceEventImpl(String topic, Set<ResourceId> resourceIds) {
		super(topic);
		this.resourceIds = resourceIds;
	}
	
	public TextExtractionServiceEventImpl(String topic, Set<ResourceId> resourceIds, Map<ResourceId, ErrorCondition> errorConditions) {
		this (topic, resourceIds);
		// Replaces the default empty map; a null map here would make getErrorCondition throw.
		this.errorConditionMap = errorConditions;
	}


	@Override
	public ErrorCondition getErrorCondition(ResourceId id) {
		return errorConditionMap.get(id);
	}

	@Override
	public Set<ResourceId> getResourceIds() {
		return resourceIds;
	}

}
