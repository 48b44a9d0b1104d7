/*
 * Base for the page controllers. It holds the title and description that SelectFolderWizardPage
 * and SelectProjectFolderWizardPage read when they build their controls, and each subclass
 * supplies its page through getView.
 */
package it.jrc.osint.util.ui.wizard;

import org.eclipse.jface.wizard.IWizardPage;

public abstract  class WizardPageController{

	protected String pageTitle;
	protected String pageDescription;
	
	public abstract IWizardPage getView();
	
	public void setPageTitle(String title){
		pageTitle = title;
	}
	
	public String getPageTitle(){
		return pageTitle;
	}
	
	public void setPageDescription(String desc){
		pageDescription = desc;
	}
	
	public String getPageDescription(){
		return pageDescription;
	}
	
	
}
