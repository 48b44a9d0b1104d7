package it.jrc.osint.report;

import it.jrc.osint.ResourceId;
import it.jrc.osint.workspace.CaseProject;

import java.io.InputStream;
import java.util.Set;

/** Provides a report service
 * 
 *
 */
public interface ReportService {
	/** Creates a new report template not stored in persistence
	 * 
	 * @return new ReportTemplate
	 */
	ReportTemplate createTemplate();
	
	/**
	 * Looks up a template by resource id. loadTemplate(ResourceId) below instead takes the id of a
	 * template file.
	 */
	ReportTemplate getTemplate(ResourceId resourceId);
	
	/** Loads a template from the supplied stream
	 * 
	 * @param in
	 * @return new ReportTemplate
	 */
	
	ReportTemplate loadTemplate(InputStream in);
	
	ReportTemplate loadTemplate(ResourceId reportFileId);
	
	/** Returns the serialized template as an input stream.
	 * 
	 */
	InputStream saveTemplateToStream(ReportTemplate rt);

	/** Returns the serialized report as an input stream.
	 * 
	 */
	InputStream saveReportToStream(Report rep);


	/** Generates a report for the given project using the given template.
	 * 
	 * @param project
	 * @param rt
	 */
	String generateReport(CaseProject project, ReportTemplate rt);

	/**
	 * Returned as a Set, so callers get no ordering.
	 */
	Set<ReportTemplate> getReportTemplates();
}
