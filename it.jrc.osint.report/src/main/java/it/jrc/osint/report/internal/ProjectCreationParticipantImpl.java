/*
 * When a project is created, seeds its Reporting system folder with the default report templates
 * and the files they need, unless the project is a case project. For each default template it
 * writes the serialized template under its map key and copies the matching body file from the
 * plugin's templates folder, then copies the shared script and stylesheet, and finally tells the
 * report service to reload its templates.
 */
package it.jrc.osint.report.internal;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.report.ReportPlugin;
import it.jrc.osint.report.ReportService;
import it.jrc.osint.report.ReportTemplate;
import it.jrc.osint.util.io.FileUtil;
import it.jrc.osint.workspace.BaseProject;
import it.jrc.osint.workspace.ProjectCreationParticipant;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;

public class ProjectCreationParticipantImpl implements ProjectCreationParticipant{
	
	private final static Logger log = LogManager.getLogger(ProjectCreationParticipantImpl.class.getName());
	
    	@Override
    	public void created(BaseProject project) {
    		// default templates are only copied into non-case projects
    		if (project.isCaseProject()) {
    			return;
    		}
    		
    		IFolder configFolder = project.getSystemFolder("Reporting");
			File templatesFolder = new File(ReportPlugin.getPlugin().getTemplateFolderPath().toString());
			if (!templatesFolder.exists()) {
				log.error("Failed to create default templates, since source folder was not found");
				return;
			}
			// Cast to the implementation because reportTemplatesChanged, called at the end, is not
			// part of the ReportService interface.
			ReportServiceImpl rs = (ReportServiceImpl) ReportPlugin.getReportService();
			DefaultReportTemplates drt = new DefaultReportTemplates();
			Map<String, ReportTemplate> defaultTemplates = drt.getReportTemplates(rs, templatesFolder.getPath());
			// Example: key AllEntities.ort yields Reporting/AllEntities.ort holding the serialized
			// template and Reporting/AllEntities.html copied from templates/AllEntities.html, read
			// as UTF-8.
			for (String fileName  : defaultTemplates.keySet()) {
				ReportTemplate rt = defaultTemplates.get(fileName);
				createConfigReportTemplate(configFolder.getFile(fileName), rt);
				createConfigFile(configFolder.getFile(rt.getTemplatePath()), 
						loadFileContent(templatesFolder.getPath()+File.separator+rt.getTemplatePath(), "UTF-8"));			
			}
			// copy additional documents
			createConfigFile(configFolder.getFile("SelectEntity.js"), 
					loadFileContent(templatesFolder.getPath()+File.separator+"SelectEntity.js", "UTF-8"));
			createConfigFile(configFolder.getFile("default.css"), 
					loadFileContent(templatesFolder.getPath()+File.separator+"default.css", "UTF-8"));
			// force reloading of templates
			rs.reportTemplatesChanged();

		} // end created

	    	/**
	    	 * Writes content as UTF-8 bytes, replacing an existing file's contents (force on, no
	    	 * local history) or creating it; any failure is logged and swallowed so the remaining
	    	 * files are still written.
	    	 */
	    	private void createConfigFile(IFile targetFile, String content) {
	    		InputStream in = null;
			try {
				in = new ByteArrayInputStream(content.getBytes("UTF-8"));
				if (targetFile.exists()) {
					targetFile.setContents(in, true, false, null);
				} else {
					targetFile.create(in, true, null);
				}
				
			} catch (Throwable t) {
				// log and continue
				log.error("Failed to write default ReportTemplate", t);
			} finally {
				FileUtil.close(in);
			}
		}
	    	/**
	    	 * Same overwrite-or-create and log-and-continue behaviour as createConfigFile, but the
	    	 * bytes come from the report service's serialization of the template.
	    	 */
	    	private void createConfigReportTemplate(IFile targetFile, ReportTemplate rt) {
	    		InputStream in = null;
	    		ReportService rs  = ReportPlugin.getReportService();
			try {
				in = rs.saveTemplateToStream(rt);
				if (targetFile.exists()) {
					targetFile.setContents(in, true, false, null);
				} else {
					targetFile.create(in, true, null);
				}
				
			} catch (Throwable t) {
				// log and continue
				log.error("Failed to write default ReportTemplate", t);
			} finally {
				FileUtil.close(in);
			}
		}
		
		private String loadFileContent(String filePath, String encodingCharSet) {
			return FileUtil.readFile(filePath, encodingCharSet);
		}
		
    }
