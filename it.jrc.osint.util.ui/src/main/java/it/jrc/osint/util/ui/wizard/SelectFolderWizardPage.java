/*
 * Shows a label, a path text field and a Browse button in a two-column grid, and hands the button
 * to its controller's folder dialog. After a choice the controller calls back showFilePath and
 * setSelectionValid. setSelectionValid sets the flag that isPageComplete returns and asks the
 * wizard container to refresh its buttons. The title, description and label are pulled from the
 * controller in createControl, so they must be set before the control is built.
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

public class SelectFolderWizardPage extends WizardPage{
    
    private Text filePathText;
    private boolean pageComplete;
    private SelectFolderWizardPageController controller;

    protected SelectFolderWizardPage(String pageName, SelectFolderWizardPageController controller) {
        super(pageName);
        this.controller = controller;
        // Registering here lets the controller reach this page even when the page is built
        // directly rather than through getView.
        this.controller.setView(this);
    }
    
    @Override
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        setControl(container);
        container.setLayout(new GridLayout(2, false));
        
        Label lblSelectATarget = new Label(container, SWT.NONE);
        lblSelectATarget.setText(controller.getPageFileInputLabel());
       
        // The empty label fills the second cell of the first row, so the text field and the button
        // start the next row together.
        new Label(container, SWT.NONE);
        
        filePathText = new Text(container, SWT.BORDER);
        filePathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        
        Button browseButton = new Button(container, SWT.NONE);
        browseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                controller.showFileDialog(getShell());
            }
        });
        browseButton.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, false, false, 1, 1));
        browseButton.setText("Browse");
        
        this.setTitle(controller.getPageTitle());
        this.setDescription(controller.getPageDescription());
    }
    
    void showFilePath(final String selectedPath){
        Display dsp = getShell().getDisplay();
        // The text is set later on the display's UI thread, not within this call.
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
        // The flag is set at once so the deferred updateButtons, which queries isPageComplete,
        // sees the new value.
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
