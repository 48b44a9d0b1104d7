/*
 * Event topic strings sharing the osint/report prefix, e.g. osint/report/templatesChanged.
 */
package it.jrc.osint.report;

public class ReportServiceEventTopics {
	public static final String REPORT_TOPIC = "osint/report";
	public static final String REPORT_TEMPLATES_CHANGED = REPORT_TOPIC + "/templatesChanged";
	public static final String REPORT_GENERATED = REPORT_TOPIC + "/reportGenerated";

}
