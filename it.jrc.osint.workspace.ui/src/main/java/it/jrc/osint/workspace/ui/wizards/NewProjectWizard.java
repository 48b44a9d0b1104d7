/*
 * Builds a one-page wizard that creates a project, opens it and gives it the nature from the
 * extension data, then selects it in the workbench. addPages reads projectKind for the page texts,
 * so setInitializationData must have run first. performFinish builds the project description on
 * the UI thread and runs the three resource steps in a forked, cancelable
 * WorkspaceModifyOperation. On failure it logs the cause, shows an error dialog and keeps the
 * wizard open.
 */
package it.jrc.osint.workspace.ui.wizards;

import it.jrc.osint.help.HelpContextIds;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.workspace.ui.WorkspaceUIPlugin;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/**
 * Creates a case or a config project. The nature id comes from the wizard declaration as the
 * class's initialization data ("...NewProjectWizard:it.jrc.osint.workspace.caseProjectNature" or
 * "...:it.jrc.osint.workspace.configProjectNature"). The workspace service takes the new project
 * up when it sees it created with that nature.
 */
public class NewProjectWizard extends Wizard implements INewWizard, IExecutableExtension {

	private static final Logger log = LogManager.getLogger(NewProjectWizard.class.getName());

	private String natureId;
	private String projectKind;
	private IWorkbench workbench;
	private WizardNewProjectCreationPage mainPage;

	public NewProjectWizard() {
		// Without this the container shows no progress bar, and the SubMonitor in performFinish
		// would have nothing visible to report into.
		setNeedsProgressMonitor(true);
	}

	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
		natureId = (String) data;
		// Only the exact config nature id gives "Config"; any other data, null included, gives
		// "Case", which then also sets the window title and the page texts.
		projectKind = "it.jrc.osint.workspace.configProjectNature".equals(natureId) ? "Config" : "Case";
		setWindowTitle("New " + projectKind + " Project");
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
	}

	@Override
	public void addPages() {
		// An anonymous subclass, so the help context goes on the page's control after
		// super.createControl has built it; before that getControl returns null.
		mainPage = new WizardNewProjectCreationPage("newProjectPage") {
			@Override
			public void createControl(Composite parent) {
				super.createControl(parent);
				PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), HelpContextIds.NEW_PROJECT_WIZARD_PAGE);
			}
		};
		mainPage.setTitle(projectKind + " Project");
		mainPage.setDescription("Create a new " + projectKind.toLowerCase() + " project.");
		addPage(mainPage);
	}

	@Override
	public void createPageControls(Composite pageContainer) {
		super.createPageControls(pageContainer);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer.getShell(), HelpContextIds.NEW_PROJECT_WIZARD);
	}

	@Override
	public boolean performFinish() {
		final IProject project = mainPage.getProjectHandle();
		final IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(project.getName());
		// With the default location the URI stays unset and the project goes under the workspace
		// root; otherwise the location chosen on the page is used.
		if (!mainPage.useDefaults()) {
			description.setLocationURI(mainPage.getLocationURI());
		}
		WorkspaceModifyOperation operation = new WorkspaceModifyOperation() {
			@Override
			protected void execute(IProgressMonitor monitor) throws CoreException {
				// Three units, one split each for create, open and setDescription; split also
				// checks for cancellation and throws OperationCanceledException, which the
				// operation turns into InterruptedException.
				SubMonitor progress = SubMonitor.convert(monitor, "Creating project " + project.getName(), 3);
				project.create(description, progress.split(1));
				project.open(progress.split(1));
				// The nature goes in through setDescription because only that configures it (create
				// does not): the case nature then adds its builder. Resource change listeners see
				// the project once the whole operation is done, nature included.
				IProjectDescription openDescription = project.getDescription();
				openDescription.setNatureIds(new String[] { natureId });
				project.setDescription(openDescription, progress.split(1));
			}
		};
		try {
			// With fork true the operation runs off the UI thread; a cancel ends in
			// InterruptedException, and returning false leaves the wizard open.
			getContainer().run(true, true, operation);
		} catch (InterruptedException e) {
			return false;
		} catch (InvocationTargetException e) {
			Throwable cause = e.getTargetException();
			log.error("Failed to create project " + project.getName(), cause);
			// A CoreException keeps its own status; any other cause is wrapped in an error status,
			// with String.valueOf turning a null message into the text "null".
			IStatus status = (cause instanceof CoreException) ? ((CoreException) cause).getStatus()
					: new Status(IStatus.ERROR, WorkspaceUIPlugin.PLUGIN_ID, String.valueOf(cause.getMessage()), cause);
			ErrorDialog.openError(getShell(), "Project Creation Failed", "Could not create project " + project.getName(), status);
			return false;
		}
		// Reached only on success: selects the new project in the active window's views and
		// scrolls it into view.
		BasicNewResourceWizard.selectAndReveal(project, workbench.getActiveWorkbenchWindow());
		return true;
	}

}
