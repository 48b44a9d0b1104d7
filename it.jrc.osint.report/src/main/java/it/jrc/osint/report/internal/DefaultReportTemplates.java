/*
 * Builds the seven built-in report templates in memory, each created through the report service
 * and filled with a name, description, template body file and output extension. The map key equals
 * each template's name, and callers use that key as the file name the serialized template is
 * written to, with the template path naming the body file stored beside it.
 */
package it.jrc.osint.report.internal;

import it.jrc.osint.report.ReportService;
import it.jrc.osint.report.ReportTemplate;

import java.util.HashMap;
import java.util.Map;

public class DefaultReportTemplates {
	
	public Map<String, ReportTemplate> getReportTemplates(ReportService rs, String templateFolderPath){
		// A HashMap, so iteration does not follow the order in which templates are added below.
		Map<String, ReportTemplate> templates = new HashMap<String, ReportTemplate>();
		// The cast requires the service's createTemplate to return ReportTemplateImpl; any other
		// implementation throws ClassCastException here.
		ReportTemplateImpl allEntitiesTemplate = (ReportTemplateImpl) rs.createTemplate();
		allEntitiesTemplate.setName("AllEntities.ort"); 
		allEntitiesTemplate.setDescription("A template listing all entities of a project");
		allEntitiesTemplate.setTemplatePath("AllEntities.html");
		allEntitiesTemplate.setOutputFileExtension("html");
		templates.put("AllEntities.ort", allEntitiesTemplate);
		
		ReportTemplateImpl relatedEntitiesTemplate = (ReportTemplateImpl) rs.createTemplate();
		relatedEntitiesTemplate.setName("RelatedEntities_Entity.ort"); 
		relatedEntitiesTemplate.setDescription("A template listing all related entities of an entity");
		relatedEntitiesTemplate.setTemplatePath("RelatedEntities_Entity.html");
		relatedEntitiesTemplate.setOutputFileExtension("html");
		// Only this template and RelatedDocuments_Entity set a script, both pointing at the same
		// SelectEntity.js, which the project creation code copies separately from its loop over
		// templates.
		relatedEntitiesTemplate.setScriptPath("SelectEntity.js");
		templates.put("RelatedEntities_Entity.ort", relatedEntitiesTemplate);
		
		ReportTemplateImpl relatedDocumentsTemplate = (ReportTemplateImpl) rs.createTemplate();
		relatedDocumentsTemplate.setName("RelatedDocuments_Entity.ort"); 
		relatedDocumentsTemplate.setDescription("A template listing all related documents of an entity");
		relatedDocumentsTemplate.setTemplatePath("RelatedDocuments_Entity.html");
		relatedDocumentsTemplate.setOutputFileExtension("html");
		relatedDocumentsTemplate.setScriptPath("SelectEntity.js");
		templates.put("RelatedDocuments_Entity.ort", relatedDocumentsTemplate);
		
		ReportTemplateImpl graphMLTemplate = (ReportTemplateImpl) rs.createTemplate();
		graphMLTemplate.setName("GraphML.ort"); 
		graphMLTemplate.setDescription("Creates GraphML file from project data");
		graphMLTemplate.setTemplatePath("GraphML.graphml");
		// The only template whose output is not html; the extension is given without a leading
		// dot.
		graphMLTemplate.setOutputFileExtension("graphml");
		templates.put("GraphML.ort", graphMLTemplate);
		
		ReportTemplateImpl bookmarksTemplate = (ReportTemplateImpl) rs.createTemplate();
		bookmarksTemplate.setName("Bookmarks.ort"); 
		bookmarksTemplate.setDescription("Creates a list of all bookmarks of project");
		bookmarksTemplate.setTemplatePath("Bookmarks.html");
		bookmarksTemplate.setOutputFileExtension("html");
		templates.put("Bookmarks.ort", bookmarksTemplate);
		
		ReportTemplateImpl allCategoriesTemplate = (ReportTemplateImpl) rs.createTemplate();
		allCategoriesTemplate.setName("AllCategories.ort"); 
		allCategoriesTemplate.setDescription("Creates a list of all active categories of the active configuration project");
		allCategoriesTemplate.setTemplatePath("AllCategories.html");
		allCategoriesTemplate.setOutputFileExtension("html");
		templates.put("AllCategories.ort", allCategoriesTemplate);
		
		ReportTemplateImpl documentsByCategoryTemplate = (ReportTemplateImpl) rs.createTemplate();
		documentsByCategoryTemplate.setName("DocumentsByCategory.ort"); 
		documentsByCategoryTemplate.setDescription("A template listing all the documents sorted by category");
		documentsByCategoryTemplate.setTemplatePath("DocumentsByCategory.html");
		documentsByCategoryTemplate.setOutputFileExtension("html");
		templates.put("DocumentsByCategory.ort", documentsByCategoryTemplate);
		// None of these templates sets a working directory path, so each keeps whatever
		// createTemplate initialised it to.
		return templates; 
	}

}
