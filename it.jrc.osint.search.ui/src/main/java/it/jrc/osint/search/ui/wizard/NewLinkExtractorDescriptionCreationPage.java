/*
 * Wizard page for creating a new link extractor description file. The inherited
 * WizardNewFileCreationPage supplies the container and name fields and creates the file. This
 * subclass sets the page texts and the "led" extension, and provides a default description as the
 * file's starting content.
 */
package it.jrc.osint.search.ui.wizard;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.search.LinkExtractorDescription;
import it.jrc.osint.search.SearchService;
import it.jrc.osint.search.ui.SearchUIPlugin;

import java.io.InputStream;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

public class NewLinkExtractorDescriptionCreationPage extends
	WizardNewFileCreationPage {
	
	private static final Logger log = 
		LogManager.getLogger(NewLinkExtractorDescriptionCreationPage.class.getName());
	
	public NewLinkExtractorDescriptionCreationPage(String pageName,
			IStructuredSelection selection) {
		super(pageName, selection);
	}
	
	
	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		setTitle("OSINT Link Extractor Description");
		setDescription("Create a new Link Extractor Description");
		// The base page adds this extension when the typed file name lacks it.
		setFileExtension("led");
	}


	@Override
	protected InputStream getInitialContents() {
		SearchService ss = SearchUIPlugin.getSearchService();
		LinkExtractorDescription led = ss.createLinkExtractorDescription();
		return ss.saveLinkExtractorDescription(led);
	}
	
}
