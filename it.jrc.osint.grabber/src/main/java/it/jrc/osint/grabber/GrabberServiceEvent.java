package it.jrc.osint.grabber;

import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.operations.OperationStatus;
import it.jrc.osint.util.event.SystemEvent;
import it.jrc.osint.workspace.CaseProject;

import java.util.List;

/**
 * Carries the outcome of one grab call, published under
 * GrabberServiceEventTopics.GRABBER_FINISHED_EVENT. In GrabberServiceEventImpl both item lists
 * default to empty lists, not null, unless a setter is given null.
 */
public interface GrabberServiceEvent extends SystemEvent {

    /**
     * Information about the status of fetching a list of elements.
     * @return a <code>OperationStatus</code> element
     */
    public OperationStatus getStatus();

    /**
     * The name of the result, it can be useful to identify the GrabberServiceEvent.
     * @return
     */
    public String getOperationName();

    /**
     * If search was finished correctly, this list
   	 * contains all the documents metamodel items of type DocumentMetaItem that were
   	 * succesfully downloaded and fetched.
   	 * @return list of downloaded items
   	 */
    public List<DocumentMetaItem> getDownloadedItems();

    /**
     * Returns the list of elements that failed grabbing procedure,
     * @return
     */
    public List<DocumentMetaItem> getFailedItems();

    /**
     * The CaseProject that has been updated as a result of the grabbing process
     * @return
     */
    public CaseProject getTargetProject();
}
