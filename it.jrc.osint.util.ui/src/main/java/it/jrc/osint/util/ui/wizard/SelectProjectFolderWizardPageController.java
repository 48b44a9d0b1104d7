/*
 * Lets a wizard page pick a single folder from the Eclipse workspace tree and keeps it as an
 * IFolder in the model. getView builds the page lazily. The page reads hasFolder and getFolder to
 * prefill itself, and its Browse button calls showSelectImportFolderDialog. The constructor sets a
 * default title and description, which setPageTitle and setPageDescription can replace before the
 * page is created.
 */
package it.jrc.osint.util.ui.wizard;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class SelectProjectFolderWizardPageController extends WizardPageController{
	private static final Logger log = LogManager.getLogger(SelectProjectFolderWizardPageController.class.getName());
	
	private SelectProjectFolderWizardPageModel model;
	private SelectProjectFolderWizardPage view;
	
	private String pageFolderInputLabel = "Select File:";
	private String dialogTitle = "Select Folder";
	private String dialogMessage = "Select a folder inside your workspace";
	
	public SelectProjectFolderWizardPageController(){
		model = new SelectProjectFolderWizardPageModel();
		this.setPageDescription("Select the folder to import files into");
		this.setPageTitle("Folder to import to");
	}
	
	void setView(SelectProjectFolderWizardPage view){
		this.view = view;
	}

	@Override
	public IWizardPage getView() {
		if(view == null){
			view = new SelectProjectFolderWizardPage("Select import file", this);	
		}
		return view;
	}
	
	
	void showSelectImportFolderDialog(Shell shell){
        // The tree is rooted at the workspace root, so only projects, folders and files of the
        // workspace can be picked.
        ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(shell, new WorkbenchLabelProvider(), new BaseWorkbenchContentProvider());
        dialog.setTitle(dialogTitle);
        dialog.setMessage(dialogMessage);
        dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
        dialog.setAllowMultiple(false);
        int result = dialog.open();
        // Reset before the result is inspected: a cancel leaves the page incomplete with no error
        // shown, and any earlier folder stays in the model.
        view.setSelectionValid(false);
        view.setErrorMessage(null);
        if(result == ElementTreeSelectionDialog.OK){
            Object[] selectedResources = dialog.getResult();
            if(selectedResources != null && selectedResources.length > 0){
                Object selectedResource = selectedResources[0];
                // A selected project or file fails this check and falls through to the error
                // message below.
                if(selectedResource instanceof IFolder){
                    IFolder selectedFolder = ((IFolder) selectedResource);
                    this.model.setFolder(selectedFolder);
                    view.showFilePath(selectedFolder.getFullPath().toString());
                    view.setSelectionValid(true);
                    return;
                }
            }
            // Reached on OK with an empty result or with a selection that is not a folder.
            view.setErrorMessage("Please select a folder within your workspace");
        }
	}
	
	 public void setFolder(IFolder folder){
	     // null is ignored, so this cannot clear a folder already stored.
	     if(folder != null){
	         this.model.setFolder(folder);    
	     }
	     
	 }
	
	/**
	 * The page checks this in createControl to decide whether to prefill its field.
	 */
	public boolean hasFolder(){
       if(model.getFolder() != null){
           return true;
       }
       return false;
    }
	
	public IFolder getFolder(){
		return model.getFolder();
	}
	
	public void setDialogTite(String dialogTitle){
	    this.dialogTitle = dialogTitle;
	}
	
	public void setDialogMessage(String dialogMessage){
	    this.dialogMessage = dialogMessage;
	}
	
	public void setPageFolderInputLabel(String newLabel){
		pageFolderInputLabel = newLabel;
	}
	
	String getPageFolderInputLabel(){
		return pageFolderInputLabel;
	}

}
