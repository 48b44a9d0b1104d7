package it.jrc.osint.search.ui.wizard;

import it.jrc.osint.search.ui.editor.LinkExtractionDescriptionEditor;
import it.jrc.osint.util.ui.DialogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.ISetSelectionTarget;

/**
 * This wizard is launched to create a new Link Extractor Description (.led file), which then
 * opens in the Link Extractor Description editor.
 */
public class NewLinkExtractorDescriptionWizard extends Wizard implements INewWizard {

	public static final String WIZARD_ID = "it.jrc.osint.ui.wizards.new.linkExtractorDescription";

	/**	The workbench */
	private IWorkbench workbench;

	/**	The selection */
	private IStructuredSelection selection;

	// The main wizard page
	private NewLinkExtractorDescriptionCreationPage mainPage;


	/**
	 *  Constructor for NewLinkExtractorDescriptionWizard.
	 */
	public NewLinkExtractorDescriptionWizard() {
		super();
	}

	/**
	 * Adding the page to the wizard.
	 */
	@Override
	public void addPages() {
		super.addPages();
		// getSelection() returns the value stored by init(), so init() must run before addPages().
		mainPage = new NewLinkExtractorDescriptionCreationPage("createLinkExtractorDescriptionPage", getSelection());
		addPage(mainPage);
	}

	/**
	 * This method is called when 'Finish' button is pressed in the wizard.
	 * It creates the link extractor description file, reveals it and opens it in its editor.
	 */
	public boolean performFinish() {

		IFile file = mainPage.createNewFile();
		// Returning false keeps the wizard open when the file could not be created.
		if( file ==null) return false;
		selectAndReveal( file, getWorkbench().getActiveWorkbenchWindow());

		IWorkbenchWindow workbenchWindow= getWorkbench().getActiveWorkbenchWindow();
		try {
			if (workbenchWindow != null) {
				IWorkbenchPage page= workbenchWindow.getActivePage();
				if (page != null) {
					IDE.openEditor(page, file, LinkExtractionDescriptionEditor.EDITOR_ID, true);
				}
			}
		} catch (PartInitException e) {
			// The method still returns true, because the file already exists.
			DialogUtil.openError(workbenchWindow.getShell(), "Failed to create Link Extractor Description", e.getMessage(), e);
		}

		return true;
	}

	/**
	 * Method getSelection.
	 * @return IStructuredSelection
	 */
	private IStructuredSelection getSelection() {
		return selection;
	}

	/**
	 * Stores the workbench and the current workbench selection.
	 * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection= selection;
		this.workbench= workbench;
	}

	/**
	 * Method getWorkbench.
	 * @return IWorkbench
	 */
	private IWorkbench getWorkbench() {
		return workbench;
	}

	/**
	 * Selects and reveals the newly added resource in all parts
	 * of the active workbench window's active page.
	 * 
	 * @param resource	the resource to be selected and revealed
	 * @param window		the current workbench window
	 */
	public static void selectAndReveal( IResource resource, IWorkbenchWindow window) {
		// validate the input
		if( window == null ||resource == null)
			return;
		// get the active page
		IWorkbenchPage page = window.getActivePage();
		if (page == null)
			return;
		List<IWorkbenchPart> parts = new ArrayList<IWorkbenchPart>();

		// get all the view and editor parts
		IViewReference[] viewReferences = page.getViewReferences();
		for (int i= 0, length= viewReferences.length; i < length; i++) {
			// getPart(false) does not restore parts that have not been created yet.
			IWorkbenchPart part = ((IWorkbenchPartReference) viewReferences[i]).getPart(false);
			if (part != null)
				parts.add(part);
		}
		IEditorReference[] editorReferences = page.getEditorReferences();
		for (int i= 0, length= editorReferences.length; i < length; i++) {
			if (((IWorkbenchPartReference) editorReferences[i]).getPart(false) != null)
				parts.add(((IWorkbenchPartReference) editorReferences[i]).getPart(false));
		}

		final StructuredSelection selection = new StructuredSelection(resource);
		Iterator<IWorkbenchPart> itr = parts.iterator();
		while (itr.hasNext()) {
			IWorkbenchPart part = itr.next();

			// get the part's ISetSelectionTarget implementation
			ISetSelectionTarget target = null;
			if (part instanceof ISetSelectionTarget)
				target = (ISetSelectionTarget) part;
			else
				target = part.getAdapter(ISetSelectionTarget.class);

			if (target != null) {
				// select and reveal resource
				final ISetSelectionTarget finalTarget = target;
				window.getShell().getDisplay().asyncExec(new Runnable() {
					public void run() {
						finalTarget.selectReveal((ISelection) selection);
					}
				});
			}
		}
	}

}
