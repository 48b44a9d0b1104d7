/*
 * execute takes the first path of the tree selection, and when its last element is a folder it
 * resolves the case project that owns that folder. The search service is then asked to find
 * duplicates across that whole project. Selections that are not folders are logged and ignored,
 * and all exceptions are caught and logged.
 */
package it.jrc.osint.search.ui.handlers;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.search.SearchService;
import it.jrc.osint.search.ui.SearchUIPlugin;
import it.jrc.osint.workspace.CaseProject;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * This class looks for duplicate urls (bookmarks) in the case project of the
 * folder selected by the user.
 */
public class FindDuplicateBookmarksHandler extends AbstractHandler {

  /** Logger for this Class. */
  private static final Logger log = LogManager
      .getLogger(FindDuplicateBookmarksHandler.class.getName());

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    try {

      IWorkbenchWindow window = HandlerUtil
          .getActiveWorkbenchWindowChecked(event);

      ISelection selection = window.getSelectionService().getSelection();
      TreeSelection ts = (TreeSelection)selection;
      TreePath[] selectionPaths = ts.getPaths();
      if (selectionPaths == null || selectionPaths.length < 1) {
        log.warn("Selection is null or empty");
        return null;
      }
      // Only the first selected path is used.
      TreePath aTreePath = selectionPaths[0];
      Object lastSegment = aTreePath.getLastSegment();

      if (lastSegment instanceof IFolder) {
        IFolder folder = (IFolder)lastSegment;
        if (folder != null) {
          // The lookup goes through the workspace project's name, so a folder inside CaseA
          // resolves to the case project named CaseA.
          CaseProject cp = SearchUIPlugin.getWorkspaceService()
              .getCaseProjectByName(folder.getProject().getName());
          SearchService ss = SearchUIPlugin.getSearchService();
          ss.findDuplicateBookmarks(cp);
        }
      }
      else {
        log.warn("Could not find folder containing urls");
        return null;
      }

    } catch (Throwable t) {
      log.error("Failed to start http grabber", t);
    }
    return null;
  }
}
