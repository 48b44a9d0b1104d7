/*
 * Extracts the result links of a search page shown in the active browser editor and stores them in
 * a case project. execute first settles the target project: with none it stops and shows a hint,
 * with one it uses that project directly, and with several it offers a selection dialog. If the
 * editor adapts to a BrowserContainer and the search service can handle the current address, the
 * user is told that the browser will be taken over. The service then drives that browser to
 * collect the links into the chosen project.
 */
package it.jrc.osint.search.ui.handlers;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.search.SearchPlugin;
import it.jrc.osint.search.SearchService;
import it.jrc.osint.search.ui.SearchUIPlugin;
import it.jrc.osint.ui.browser.BrowserContainer;
import it.jrc.osint.util.ui.dialog.ProjectSelectionDialog;
import it.jrc.osint.workspace.CaseProject;
import it.jrc.osint.workspace.WorkspaceService;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class ExtractSearchURLsHandler extends AbstractHandler
{

    /** Logger for this class. */
    private static final Logger log = LogManager
            .getLogger(ExtractSearchURLsHandler.class.getName());

    public Object execute(ExecutionEvent event) throws ExecutionException
    {

        IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
        IEditorPart activeEditor = window.getActivePage().getActiveEditor();

        // A null editor, or one without a browser adapter, leaves searchBrowser null. The project
        // choice below still runs, and the extraction step is then skipped with a debug message.
        BrowserContainer searchBrowser = activeEditor == null ? null
                : activeEditor.getAdapter(BrowserContainer.class);

        WorkspaceService workspaceService = SearchUIPlugin.getWorkspaceService();
        CaseProject targetProject = null;
        List<CaseProject> projects = workspaceService.getCaseProjects();
        if (projects.isEmpty())
        {
            MessageDialog.openInformation(window.getShell(), "Create Case Project",
                    "Please create a case project first");
            return null;
        }
        else if (projects.size() == 1)
        {
            targetProject = projects.get(0);
        }
        else
        {
            ProjectSelectionDialog dialog = new ProjectSelectionDialog(HandlerUtil
                    .getActiveShell(event), SearchUIPlugin.getPlugin().getImageRegistry().get("folder"));
            dialog.setMessage("Select project to store extracted URLs");
            dialog.setProjects(projects);
            int userSelection = dialog.open();
            // Cancelling the dialog leaves targetProject null, which ends the command below
            // without extracting anything.
            if (userSelection == Window.OK)
            {
                targetProject = dialog.getSelectedProject();
            }
        }
        if (targetProject == null)
        {
            return null;
        }

        // Check if main search page opened in current tab
        // correct url is already opened in editor so we no
        // need to first load url in browser

        // Start scraping url result links

        if (searchBrowser != null)
        {
            SearchService searchSvc = SearchPlugin.getSearchService();
            String url = searchBrowser.getBrowser().getUrl();
            // Addresses the search service cannot handle are passed over without any message to
            // the user.
            if (searchSvc.canExtractResultLinks(url))
            {
                // Show information dialog and add a check box to never show
                // the dialog again
                String showDialogPreferenceKey = "it.jrc.osint.ui.handler.ExtractSearchURLsHandler.showBrowserTakeOverInformation";
                // The stored boolean means the notice was dismissed for good. A missing key reads
                // as false, so the dialog keeps appearing until the user ticks the box.
                if (!SearchUIPlugin.getPlugin().getPreferenceStore().getBoolean(
                        showDialogPreferenceKey))
                {
                    MessageDialogWithToggle dialog = MessageDialogWithToggle
                            .openInformation(
                                    HandlerUtil.getActiveShell(event),
                                    "Automatic Link Extraction",
                                    "Your browser window will now be taken over in order to extract the result links from this search. Please wait until browser activity has finished.",
                                    "Do not show this information again",
                                    false, SearchUIPlugin.getPlugin()
                                            .getPreferenceStore(),
                                    showDialogPreferenceKey);
                    boolean toggleState = dialog.getToggleState();
                    // The toggle state is also written to the store explicitly, so the next run
                    // skips the dialog.
                    if (toggleState)
                    {
                        SearchUIPlugin.getPlugin().getPreferenceStore().setValue(
                                showDialogPreferenceKey, true);
                    }
                }
                // The address is read from the browser again at this point. It is passed along
                // with the browser itself, which the service uses to carry out the extraction.
                searchSvc.extractResultLinks(searchBrowser.getBrowser().getUrl(),
                        targetProject, searchBrowser.getBrowser());
            }
        }
        else
        {
            log.debug("Could not adapt editor to browser");
        }

        return null;
    }

    @Override
    public void setEnabled(Object evaluationContext)
    {
        super.setEnabled(evaluationContext);
    }

    public boolean isEnabled()
    {
        return true;
    }

}
