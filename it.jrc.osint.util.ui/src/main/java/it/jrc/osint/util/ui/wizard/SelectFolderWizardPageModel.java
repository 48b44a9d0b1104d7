/*
 * Holds the directory path chosen on a select-folder page; null until set.
 */
package it.jrc.osint.util.ui.wizard;

class SelectFolderWizardPageModel {

	private String filePath;
	
	void setFilePath(String filePath){
		this.filePath = filePath;
	}
	
	String getFilePath(){
		return filePath;
	}
	
}
