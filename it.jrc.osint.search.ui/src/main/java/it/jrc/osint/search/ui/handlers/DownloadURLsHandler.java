/*
 * Starts downloading the pages listed by the bookmarks in a selected folder. execute maps the top
 * segment of the first selected path to an open workspace project, then to the case project of the
 * same name. It also requires the last segment to be a folder. The folder's bookmarks are loaded
 * by the search service and passed to the grabber service, with the folder name as the operation
 * name and the case project that receives the results. Each failed precondition logs and returns
 * null.
 */
package it.jrc.osint.search.ui.handlers;

import it.jrc.osint.grabber.GrabberPlugin;
import it.jrc.osint.grabber.GrabberService;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.search.SearchService;
import it.jrc.osint.search.URLBookmark;
import it.jrc.osint.search.ui.SearchUIPlugin;
import it.jrc.osint.workspace.CaseProject;
import it.jrc.osint.workspace.WorkspaceService;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class DownloadURLsHandler extends AbstractHandler
{

    /** Logger for this Class. */
    private static final Logger log = LogManager.getLogger(DownloadURLsHandler.class.getName());

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        try
        {

            IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);

            ISelection selection = window.getSelectionService().getSelection();
            TreeSelection ts = (TreeSelection) selection;
            TreePath[] selectionPaths = ts.getPaths();
            if (selectionPaths == null || selectionPaths.length < 1)
            {
                log.warn("Selection is null or empty");
                return null;
            }
            TreePath aTreePath = selectionPaths[0];

            // The cast assumes the tree is rooted at projects; a root of another type throws and
            // is caught below. isAccessible is false for closed or deleted projects, so those are
            // rejected before the lookup.
            IProject project = (IProject) aTreePath.getFirstSegment();
            if (project == null || !project.isAccessible())
            {
                log.warn("Handler called on closed or not existing project");
                return null;
            }
            // The case project is found by the workspace project's name, so both must share that
            // name.
            CaseProject targetProject = getWorkspaceService().getCaseProjectByName(
                    project.getName());
            if (targetProject == null)
            {
                log.error("Could not find case project");
                return null;
            }

            Object lastSegment = aTreePath.getLastSegment();
            String operationName = null;
            List<URLBookmark> bookmarks = null;
            if (lastSegment instanceof IFolder)
            {
                IFolder inputFolder = (IFolder) lastSegment;
                SearchService ss = SearchUIPlugin.getSearchService();
                bookmarks = ss.loadBookmarks(inputFolder);
                // The folder name labels the grab, so a folder named results yields an operation
                // called results.
                operationName = inputFolder.getName();
                GrabberService gs = GrabberPlugin.getGrabberService();
                gs.grab(bookmarks, operationName, targetProject);
            }
            else
            {
                log.warn("Could not find folder containing urls");
                return null;
            }

        }
        catch (Throwable t)
        {
            log.error("Failed to start http grabber", t);
        }
        return null;
    }

    private WorkspaceService getWorkspaceService()
    {
        return SearchUIPlugin.getWorkspaceService();
    }
}
