/*
 * Lets a wizard page pick one file through a native open or save dialog and keeps the chosen path
 * in a model. getView creates the page lazily and pushes the stored completion flag into it.
 * showFileDialog opens the dialog on the given shell and, on a choice, updates the page's text,
 * its validity and the model together. The title and the open/save mode are read each time the
 * dialog opens, so they can be changed between openings.
 */
package it.jrc.osint.util.ui.wizard;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class SelectFileWizardPageController extends WizardPageController{
	private static final Logger log = LogManager.getLogger(SelectFileWizardPageController.class.getName());

	private SelectFileWizardPageModel model;
	private SelectFileWizardPage view;

	private String pageFileInputLabel = "Select File:";
	private String dialogTitle = "Select File";
	private boolean isSaveDialog = false;
	private boolean pageComplete = false;

	public SelectFileWizardPageController(){
		model = new SelectFileWizardPageModel();	
	}

	void setView(SelectFileWizardPage view){
		this.view = view;
	}

	@Override
	public IWizardPage getView() {
		// The stored pageComplete is applied when the page is first created, so setPageComplete
		// may be called before or after the page exists.
		if(view == null){
			view = new SelectFileWizardPage("Select import file", this);
			view.setPageComplete(pageComplete);
		}
		return view;
	}


	void showFileDialog(Shell shell){
		int style = SWT.OPEN;
		if(isSaveDialog){
			style = SWT.SAVE;
		}
		FileDialog fileDialog = new FileDialog(shell, style);
		fileDialog.setText(dialogTitle);
		String selectedPath = fileDialog.open();
		// open returns null when the user cancels. The page is then marked invalid, but the model
		// keeps any earlier path.
		if(this.verifyPath(selectedPath)){
			view.showFilePath(selectedPath);
			view.setSelectionValid(true);
			model.setFilePath(selectedPath);
		}else{
			view.setSelectionValid(false);
		}

	}

	private boolean verifyPath(String filePath){
		if(filePath == null){
			//a cancel button was clicked.
			return false;
		}

		return true;
	}

	public boolean hasFilePath(){
		// A null or empty path counts as no selection.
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

	public void setPageComplete(boolean pageComplete) {
		this.pageComplete = pageComplete;
		if(this.view != null){
			this.view.setPageComplete(pageComplete);	
		}
		
	}

}
