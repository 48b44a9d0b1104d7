/*
 * Topic strings for analysis events; each specific topic is the base "osint/analysis" plus a
 * suffix, e.g. "osint/analysis/datamodelChanged".
 */
package it.jrc.osint.analysis;

public class AnalysisServiceEventTopics {

	public static final String ANALYSIS_SERVICE_TOPIC = "osint/analysis";
	public static final String DATAMODEL_CHANGED = ANALYSIS_SERVICE_TOPIC+"/datamodelChanged";
	public static final String ENTITY_RELATIONSHIPS_CALCULATED = ANALYSIS_SERVICE_TOPIC+"/entityRelationshipsCalculated";

}
