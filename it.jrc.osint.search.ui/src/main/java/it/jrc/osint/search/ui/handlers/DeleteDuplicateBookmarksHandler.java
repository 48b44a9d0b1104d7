/*
 * Removes duplicate bookmarks below a folder selected in a tree view. execute takes the first
 * selected path and requires its last element to be a folder. After the user confirms, the search
 * service deletes the duplicates and the project explorer is refreshed so the tree reflects the
 * removed files. Any other selection is logged and ignored, and errors are caught and logged.
 */
package it.jrc.osint.search.ui.handlers;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.search.SearchService;
import it.jrc.osint.search.ui.SearchUIPlugin;
import it.jrc.osint.util.ui.navigator.ProjectExplorerUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class DeleteDuplicateBookmarksHandler extends AbstractHandler {

  /** Logger for this Class. */
  private static final Logger log = LogManager
      .getLogger(DeleteDuplicateBookmarksHandler.class.getName());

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
      // Only the first selected path counts, so selecting several folders processes just one of
      // them.
      TreePath aTreePath = selectionPaths[0];
      Object lastSegment = aTreePath.getLastSegment();

      if (lastSegment instanceof IFolder) {
        // Ask user to confirm delete operation
        boolean confirmed = MessageDialog.openConfirm(window.getShell(),
            "Confirm Delete", "Do you want to delete all duplicate bookmarks?");
        // Declining the confirmation leaves the folder untouched and the command simply returns
        // null.
        if (confirmed) {
          IFolder startFolder = (IFolder)lastSegment;
          SearchService ss = SearchUIPlugin.getSearchService();
          ss.deleteDuplicateBookmarks(startFolder);
          // Need to refresh the project navigator
          ProjectExplorerUtil.refresh();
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
