/*
 * Page for choosing a folder inside the Eclipse workspace, with a label, a path text field and a
 * Browse button; its controller stores the choice. If the controller already holds a folder when
 * createControl runs, the field is prefilled with that folder's workspace path and the page is
 * marked complete. So setFolder must be called before the control is built to take effect here.
 * Browse opens the controller's tree dialog, which calls back showFilePath, setSelectionValid and
 * setErrorMessage.
 */
package it.jrc.osint.util.ui.wizard;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SelectProjectFolderWizardPage extends WizardPage{
    
    private Text filePathText;
    private boolean pageComplete;
    private SelectProjectFolderWizardPageController controller;

    protected SelectProjectFolderWizardPage(String pageName, SelectProjectFolderWizardPageController controller) {
        super(pageName);
        this.controller = controller;
        this.controller.setView(this);
    }
    
    @Override
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        setControl(container);
        container.setLayout(new GridLayout(2, false));
        
        Label lblSelectATarget = new Label(container, SWT.NONE);
        lblSelectATarget.setText(controller.getPageFolderInputLabel());
       
        new Label(container, SWT.NONE);
        
        filePathText = new Text(container, SWT.BORDER);
        filePathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        
        // getFullPath gives a workspace-relative path, e.g. "/proj/data" for folder data in
        // project proj.
        if(controller.hasFolder()){
            filePathText.setText(controller.getFolder().getFullPath().toString());
            // This queues a button refresh, so a preset folder lets the wizard advance without
            // opening the dialog.
            setSelectionValid(true);
        }
        
        Button browseButton = new Button(container, SWT.NONE);
        browseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                controller.showSelectImportFolderDialog(getShell());
            }
        });
        browseButton.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, false, false, 1, 1));
        browseButton.setText("Browse");
        
        this.setTitle(controller.getPageTitle());
        this.setDescription(controller.getPageDescription());
    }
    
    void showFilePath(final String selectedPath){
        Display dsp = getShell().getDisplay();
        // Deferred to the UI thread's event queue, so the field changes after this call returns.
        dsp.asyncExec(new Runnable() {
            @Override
            public void run() {
                getFilePathText().setText(selectedPath);
            }
        });
    }
    
    private Text getFilePathText(){
        return filePathText;
    }
    
    void setSelectionValid(boolean valid){
        // Set synchronously so the queued updateButtons reads the new state through
        // isPageComplete.
        pageComplete = valid;
        Display dsp = getShell().getDisplay();
        dsp.asyncExec(new Runnable() {
            @Override
            public void run() {
                getWizard().getContainer().updateButtons();
            }
        });
    }

    @Override
    public boolean isPageComplete() {
        return pageComplete;
    }
}
