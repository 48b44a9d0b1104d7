package it.jrc.osint.crawler.ui.wizard;

import it.jrc.osint.util.ui.DialogUtil;
import it.jrc.osint.util.ui.wizard.SelectFileWizardPageController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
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
 * This wizard is launched to create a new Crawler Configuration from different starting information:
 * - a Bookmark TSV file to import
 * - an empty document
 * 
 */
public class NewCrawlerConfigWizard extends Wizard implements INewWizard {

	public static final String WIZARD_ID = "it.jrc.osint.ui.wizards.new.crawlerConfig";

	/**	The workbench */
	private IWorkbench workbench;

	/**	The selection */
	private IStructuredSelection selection;

	// The main wizard pages
	private NewCrawlerConfigCreationPage mainPage;
	
	private SelectFileWizardPageController selectFileController;


	/**
	 *  Constructor for NewCrawlerConfigWizard.
	 */
	public NewCrawlerConfigWizard() {
		super();
	}

	/**
	 * Adding the page to the wizard.
	 */
	@Override
	public void addPages() {
		super.addPages();
		// getSelection() returns the value stored by init(), so init() must run before addPages().
		mainPage = new NewCrawlerConfigCreationPage("createCrawlerConfigPage", getSelection());
		addPage(mainPage);

		selectFileController = new SelectFileWizardPageController();
		selectFileController.setPageTitle("Optional: select text file to import seed URLs");
		selectFileController.setPageDescription("Optional: select text file to import seed URLs");
		// The page is complete from the start, so Finish works without choosing a file. The file
		// path is then passed on as given, and a null path means no import.
		selectFileController.setPageComplete(true);
		addPage(selectFileController.getView());
	}

	/**
	 * This method is called when 'Finish' button is pressed in the wizard.
	 * It creates the configuration file, reveals it and opens it in an editor.
	 */
	public boolean performFinish() {

		IFile file = mainPage.createNewFile( selectFileController.getFilePath());
		// Returning false keeps the wizard open when the file could not be created.
		if( file ==null) return false;
		selectAndReveal( file, getWorkbench().getActiveWorkbenchWindow());

		IWorkbenchWindow workbenchWindow= getWorkbench().getActiveWorkbenchWindow();
		try {
			if (workbenchWindow != null) {
				IWorkbenchPage page= workbenchWindow.getActivePage();
				if (page != null) {
					IDE.openEditor(page, file, true);
				}
			}
		} catch (PartInitException e) {
			// workbenchWindow is not null here, because the exception can only come from inside
			// the null check. The method still returns true, because the file already exists.
			DialogUtil.openError(workbenchWindow.getShell(), "Failed to create Crawler Configuration", e.getMessage(), e);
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
			// getPart(false) does not restore parts that have not been created yet, so only parts
			// that are already instantiated get the selection.
			IWorkbenchPart part = ((IWorkbenchPartReference) viewReferences[i]).getPart(false);
			if (part != null)
				parts.add(part);
		}
		IEditorReference[] editorReferences = page.getEditorReferences();
		for (int i= 0, length= editorReferences.length; i < length; i++) {
			if (((IWorkbenchPartReference) editorReferences[i]).getPart(false) != null)
				parts.add(((IWorkbenchPartReference) editorReferences[i]).getPart(false));
		}

		// One selection holding only the new resource is shared by every target.
		StructuredSelection selection = new StructuredSelection(resource);
		Iterator<IWorkbenchPart> itr = parts.iterator();
		while (itr.hasNext()) {
			IWorkbenchPart part = itr.next();

			// get the part's ISetSelectionTarget implementation
			ISetSelectionTarget target = null;
			// A part can take the selection directly or through an adapter. Parts offering neither
			// are skipped.
			if (part instanceof ISetSelectionTarget)
				target = (ISetSelectionTarget) part;
			else
				target = part.getAdapter(ISetSelectionTarget.class);

			if (target != null) {
				// select and reveal resource
				final ISetSelectionTarget finalTarget = target;
				// selectReveal runs later on the display thread, once per target, after the
				// current event has been processed.
				window.getShell().getDisplay().asyncExec(new Runnable() {
					public void run() {
						finalTarget.selectReveal(selection);
					}
				});
			}
		}
	}

}
