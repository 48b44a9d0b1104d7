/*
 * Mutable event carrying the outcome of one grab run: status, operation name, downloaded and
 * failed items, and the target project. Its fields are filled through setters before publication.
 * The list and name setters are package-private, so only classes in this package can set them; the
 * status and target project setters are public.
 */
package it.jrc.osint.grabber.internal;

import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.grabber.GrabberServiceEvent;
import it.jrc.osint.operations.OperationStatus;
import it.jrc.osint.util.event.SystemEventImpl;
import it.jrc.osint.workspace.CaseProject;

import java.util.Collections;
import java.util.List;

public class GrabberServiceEventImpl extends SystemEventImpl implements GrabberServiceEvent {

    private OperationStatus status;

    private String resultName;

    /**
     * Starts as the immutable Collections.emptyList(), so an event whose setter was never called
     * yields an empty list, and adding to that list throws UnsupportedOperationException.
     */
    private List<DocumentMetaItem> downloadedItems = Collections.emptyList();

    private List<DocumentMetaItem> failedItems = Collections.emptyList();

    private CaseProject targetProject;


    public GrabberServiceEventImpl(String topic) {
        super(topic);
    }

    public GrabberServiceEventImpl(String topic, String correlationId) {
        super(topic, correlationId);
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    public OperationStatus getStatus() {
        return this.status;
    }

    public CaseProject getTargetProject() {
        return targetProject;
    }

    public void setTargetProject(CaseProject targetProject) {
        this.targetProject = targetProject;
    }

    public List<DocumentMetaItem> getDownloadedItems() {
        return downloadedItems;
    }

    void setDownloadedItems(List<DocumentMetaItem> resultItems) {
        this.downloadedItems = resultItems;
    }

    public List<DocumentMetaItem> getFailedItems() {
        return failedItems;
    }

    void setFailedItems(List<DocumentMetaItem> failedItems) {
        this.failedItems = failedItems;
    }

    /**
     * The operation name is stored in resultName, which both accessors read and write.
     */
    public String getOperationName() {
        return this.resultName;
    }

    void setOperationName(String resultName) {
        this.resultName = resultName;
    }
}
