package it.jrc.osint.grabber;

import it.jrc.osint.search.URLBookmark;
import it.jrc.osint.workspace.CaseProject;

import java.io.File;
import java.util.List;

/**
 * Interface of the Grabber service. The service provides asynchronous methods, therefore grabbing element is notified
 * via the system event bus. <p/> When
 * grabbing is finished, a GrabberServiceEvent (GRABBER_FINISHED_EVENT) is published via the EventBroker. This event
 * contains both successful and failed element. For every failed element, an error message is returned
 * To listen for this event you can
 * use e.g.: <p/>
 * eventBroker.addListener(GrabberServiceEventTopics.GRABBER_TOPIC, this);
 */
public interface GrabberService {

    /**
     * Grab the content specified by the list of {@link URLBookmark}s and save the information in a CaseProject.
     * When grabbing is finished, a GrabberServiceEvent (GRABBER_FINISHED_EVENT) is published via the EventBroker.
     * This event
     * contains both successful and failed element. For every failed element, an error message is returned To listen for
     * this event you can
     * use: e.g.:
     * eventBroker.addListener(GrabberServiceEventTopics.GRABBER_TOPIC, this);
     *
     * @param items list of {@link URLBookmark}
     * @param searchQuery the search query used to generate the {@link URLBookmark}
     * @param targetProject ProjectFolder corresponding to the current case
     *
     */
    public void grab(List<URLBookmark> items, String searchQuery, CaseProject targetProject);

  
    /**
     * Grab image file from the provided URL and save it to a local file.
     *
     * @param url URL of the image that needs to be fetched
     * @param destFile the local destination file to save the image to
     * @return true if image successfully saved to file
     */
    public boolean grabImage(String url, File destFile);
}
