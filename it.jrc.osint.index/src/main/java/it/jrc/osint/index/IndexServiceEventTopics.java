/*
 * Topic strings for index events; start and finish topics extend the shared prefix, giving e.g.
 * "osint/index/startUpdateIndex".
 */
package it.jrc.osint.index;

public class IndexServiceEventTopics {

	public static final String LOCALSEARCH_TOPIC = "osint/index";
	public static final String UPDATEINDEX_TOPIC_STARTED = LOCALSEARCH_TOPIC + "/startUpdateIndex";
	public static final String UPDATEINDEX_TOPIC_FINISHED = LOCALSEARCH_TOPIC + "/finishUpdateIndex";

}
