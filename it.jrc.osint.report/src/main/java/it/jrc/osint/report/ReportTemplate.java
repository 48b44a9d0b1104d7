/*
 * Editable model of a report template: identity, name, description, and paths to the template
 * body, a working directory and an optional script, plus the output file extension.
 */
package it.jrc.osint.report;

import it.jrc.osint.ResourceId;
import it.jrc.osint.util.WorkspaceFileEditorModel;

public interface ReportTemplate extends WorkspaceFileEditorModel {
	public final static String CONTENT_TYPE_ID = "it.jrc.osint.contenttype.ReportTemplate";
	public ResourceId getId();

	public String getName();

	public void setName(String name);
	
	public void setDescription(String description);

	public String getDescription();
		
	public String getTemplatePath();

	public void setTemplatePath(String templatePath);

	public String getWorkingDirPath();
	
	public void setWorkingDirPath(String workingDirPath);
	
	public String getScriptPath();
	
	public void setScriptPath(String scriptPath);
	
	/**
	 * The default templates store it without a dot, such as html or graphml.
	 */
	public String getOutputFileExtension();
	
	public void setOutputFileExtension(String outputFileExtension);
}
