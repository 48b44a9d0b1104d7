/*
 * Drives a select-folder wizard page with a native directory dialog and stores the chosen path in
 * its model. getView builds the page lazily, and the page's Browse button calls showFileDialog. On
 * a choice, showFileDialog shows the path, marks the page complete and records the path; on cancel
 * it marks the page incomplete. The title and label are read when the dialog or the page is built.
 */
package it.jrc.osint.util.ui.wizard;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;

public class SelectFolderWizardPageController extends WizardPageController{
	private static final Logger log = LogManager.getLogger(SelectFolderWizardPageController.class.getName());
	
	private SelectFolderWizardPageModel model;
	private SelectFolderWizardPage view;
	
	private String pageFileInputLabel = "Select the output folder:";
	private String dialogTitle = "Select the output folder";
	private boolean isSaveDialog = false;
	
	public SelectFolderWizardPageController(){
		model = new SelectFolderWizardPageModel();	
	}
	
	void setView(SelectFolderWizardPage view){
		this.view = view;
	}

	@Override
	public IWizardPage getView() {
		if(view == null){
			view = new SelectFolderWizardPage("Select the output folder", this);	
		}
		return view;
	}
	
	
	void showFileDialog(Shell shell){
		int style = SWT.OPEN;
		// The save flag only swaps the style bit passed to DirectoryDialog.
		if(isSaveDialog){
			style = SWT.SAVE;
		}
		DirectoryDialog dirDialog = new DirectoryDialog(shell, style);
		dirDialog.setText(dialogTitle);
		String selectedPath = dirDialog.open();
		if(this.verifyPath(selectedPath)){
			view.showFilePath(selectedPath);
			view.setSelectionValid(true);
			model.setFilePath(selectedPath);
		}else{
			view.setSelectionValid(false);
		}

	}

	private boolean verifyPath(String filePath){
		// A null from open means the dialog was cancelled; any earlier path stays in the model.
		if(filePath == null){
			//a cancel button was clicked.
			return false;
		}

		return true;
	}

	public boolean hasFilePath(){
		// For example, if the first dialog is cancelled the path is still null, so this returns
		// false.
		if(model.getFilePath() == null || "".equals(model.getFilePath())){
			return false;
		}
		return true;
	}
	
	public String getFilePath(){
		return model.getFilePath();
	}
	
	public void setDialogTitle(String newTitle){
		dialogTitle = newTitle;
	}
	
	public void setPageFileInputLabel(String newLabel){
		pageFileInputLabel = newLabel;
	}
	
	String getPageFileInputLabel(){
		return pageFileInputLabel;
	}
	
	public void setSaveDialog(boolean isSave){
		isSaveDialog = isSave;
	}

}
