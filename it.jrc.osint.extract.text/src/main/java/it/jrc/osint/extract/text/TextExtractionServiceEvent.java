/*
 * Event about text extraction results, naming the affected resources and an error condition for
 * each resource.
 */
package it.jrc.osint.extract.text;

import it.jrc.osint.ResourceId;
import it.jrc.osint.operations.ErrorCondition;
import it.jrc.osint.util.event.SystemEvent;

import java.util.Set;

public interface TextExtractionServiceEvent extends SystemEvent {

  public Set<ResourceId> getResourceIds();

  public ErrorCondition getErrorCondition(ResourceId rid);

}
