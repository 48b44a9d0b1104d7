/*
 * Holds the workspace folder chosen on the project-folder page; null until one is set.
 */
package it.jrc.osint.util.ui.wizard;

import org.eclipse.core.resources.IFolder;

class SelectProjectFolderWizardPageModel {

	private IFolder folder;
	
	void setFolder(IFolder folder){
		this.folder = folder;
	}
	
	IFolder getFolder(){
		return folder;
	}
	
}
