package it.jrc.osint.report.internal;

import it.jrc.osint.report.ReportService;
import it.jrc.osint.report.ReportTemplate;

import java.util.HashMap;
import java.util.Map;

/**
 * Built-in templates that ProjectCreationParticipantImpl copies into every new non-case project.
 */
public class DefaultReportTemplates {
	
	/**
	 * Returns a new HashMap, so iteration order is unspecified. Each key equals the template's
	 * name and becomes the .ort file name written into the project.
	 */
	public Map<String, ReportTemplate> getReportTemplates(ReportService rs, String templateFolderPath){
		Map<String, ReportTemplate> templates = new HashMap<String, ReportTemplate>();
		// The cast requires createTemplate() to return a ReportTemplateImpl; anything else throws
		// ClassCastException.
		ReportTemplateImpl t1 = (ReportTemplateImpl) rs.createTemplate();
		t1.setName("AllEntities.ort"); 
		t1.setDescription("A template listing all entities of a project");
		// A bare name. The caller copies a file of the same name from the plugin templates folder
		// into the project's Reporting folder, so the two names must match.
		t1.setTemplatePath("AllEntities.html");
		t1.setOutputFileExtension("html");
		templates.put("AllEntities.ort", t1);
		
		ReportTemplateImpl t2 = (ReportTemplateImpl) rs.createTemplate();
		t2.setName("RelatedEntities_Entity.ort"); 
		t2.setDescription("A template listing all related entities of an entity");
		t2.setTemplatePath("RelatedEntities_Entity.html");
		t2.setOutputFileExtension("html");
		// This template and RelatedDocuments_Entity both use SelectEntity.js. The caller copies it
		// once, outside its loop.
		t2.setScriptPath("SelectEntity.js");
		templates.put("RelatedEntities_Entity.ort", t2);
		
		ReportTemplateImpl t3 = (ReportTemplateImpl) rs.createTemplate();
		t3.setName("RelatedDocuments_Entity.ort"); 
		t3.setDescription("A template listing all related documents of an entity");
		t3.setTemplatePath("RelatedDocuments_Entity.html");
		t3.setOutputFileExtension("html");
		t3.setScriptPath("SelectEntity.js");
		templates.put("RelatedDocuments_Entity.ort", t3);
		
		ReportTemplateImpl t4 = (ReportTemplateImpl) rs.createTemplate();
		t4.setName("GraphML.ort"); 
		t4.setDescription("Creates GraphML file from project data");
		// The extension is "graphml" rather than "html", matching the template file type.
		t4.setTemplatePath("GraphML.graphml");
		t4.setOutputFileExtension("graphml");
		templates.put("GraphML.ort", t4);
		
		ReportTemplateImpl t5 = (ReportTemplateImpl) rs.createTemplate();
		t5.setName("Bookmarks.ort"); 
		t5.setDescription("Creates a list of all bookmarks of project");
		t5.setTemplatePath("Bookmarks.html");
		t5.setOutputFileExtension("html");
		templates.put("Bookmarks.ort", t5);
		
		ReportTemplateImpl t6 = (ReportTemplateImpl) rs.createTemplate();
		t6.setName("AllCategories.ort"); 
		t6.setDescription("Creates a list of all active categories of the active configuration project");
		t6.setTemplatePath("AllCategories.html");
		t6.setOutputFileExtension("html");
		templates.put("AllCategories.ort", t6);
		
		ReportTemplateImpl t7 = (ReportTemplateImpl) rs.createTemplate();
		t7.setName("DocumentsByCategory.ort"); 
		t7.setDescription("A template listing all the documents sorted by category");
		t7.setTemplatePath("DocumentsByCategory.html");
		t7.setOutputFileExtension("html");
		templates.put("DocumentsByCategory.ort", t7);
		return templates; 
	}

}
