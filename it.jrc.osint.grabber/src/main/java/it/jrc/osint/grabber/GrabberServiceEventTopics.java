package it.jrc.osint.grabber;

/** Container for the topics and topic suffixes used by the grabber plugin. */
public class GrabberServiceEventTopics {

    public static final String GRABBER_TOPIC = "osint/grabber"; //$NON-NLS-1$

    /**
     * Resolves to "osint/grabber/grabbingFinished", a subtopic of GRABBER_TOPIC.
     */
    public static final String GRABBER_FINISHED_EVENT = GRABBER_TOPIC + "/grabbingFinished"; //$NON-NLS-1$
}
