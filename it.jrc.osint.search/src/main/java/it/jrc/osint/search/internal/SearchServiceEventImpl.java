/*
 * Carries the data of a search service event: a topic given at construction, plus extracted
 * bookmarks, an extraction status, an operation name and a target case project. Each of the last
 * four is set after construction and read back unchanged. The status starts as OK, while the other
 * three stay null until set.
 */
package it.jrc.osint.search.internal;

import it.jrc.osint.operations.OperationStatus;
import it.jrc.osint.search.SearchServiceEvent;
import it.jrc.osint.search.URLBookmark;
import it.jrc.osint.util.event.SystemEventImpl;
import it.jrc.osint.workspace.CaseProject;

import java.util.List;

/**
 * Default implementation of {@link SearchServiceEvent}.
 */
public class SearchServiceEventImpl extends SystemEventImpl implements SearchServiceEvent
{
    /**
     * The reference is stored as given, so later changes to the list show through this getter.
     */
    private List<URLBookmark> extractedBookmarks;
    /**
     * OK by default, so an event whose status is never set reports success.
     */
    private OperationStatus extractionStatus = OperationStatus.OK_STATUS;
    private String extractorName;
    private CaseProject targetProject;

    /**
     * Normal constructor. Manually specify the topic.
     * 
     * @param topic the topic of the event
     */
    public SearchServiceEventImpl(String topic)
    {
        super(topic);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public OperationStatus getExtractionResultStatus()
    {
        return extractionStatus;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getOperationName()
    {
        // Returns the value stored by setOperationName.
        return extractorName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<URLBookmark> getExtractedBookmarks()
    {
        return extractedBookmarks;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setExtractedBookmarks(List<URLBookmark> extractedBookmarks)
    {
        this.extractedBookmarks = extractedBookmarks;
    }

    void setExtractionStatus(OperationStatus extractionStatus)
    {
        this.extractionStatus = extractionStatus;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOperationName(String extractorName)
    {
        this.extractorName = extractorName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CaseProject getTargetProject()
    {
        return targetProject;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTargetProject(CaseProject targetProject)
    {
        this.targetProject = targetProject;
    }

}
