/*
 * Wizard page that creates a report template file with the "ort" extension; its initial content is
 * a newly created template, serialized by ReportService.
 */
package it.jrc.osint.report.ui.wizards;

import it.jrc.osint.report.ReportService;
import it.jrc.osint.report.ReportTemplate;
import it.jrc.osint.report.ui.ReportUIPlugin;

import java.io.InputStream;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

public class NewReportWizardPage extends WizardNewFileCreationPage {

	public NewReportWizardPage(String pageName, IStructuredSelection selection) {
		super(pageName, selection);
	}
	
	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		setTitle("Create Report Template");
		setDescription("Create a new Report Template.");
		setFileExtension("ort");
	}	
	
	/**
	 * 
	 * @return an InputStream containing the report template to be the initial content of the new file
	 */
	@Override
	protected InputStream getInitialContents() {
		ReportService cs = ReportUIPlugin.getReportService();
		ReportTemplate template = cs.createTemplate();
		// createTemplate builds the template and saveTemplateToStream turns it into the stream
		// written as the new file's content.
		return cs.saveTemplateToStream(template);
	}	
}
