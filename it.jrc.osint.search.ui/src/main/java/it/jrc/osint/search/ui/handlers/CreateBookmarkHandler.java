/*
 * Saves the page shown in the active browser editor as a URL bookmark file inside a case project.
 * execute checks that the editor adapts to a BrowserContainer and that a case project exists, then
 * builds a bookmark from the browser's title and address. A save-as dialog picks the path, and the
 * user confirms before an existing file is replaced. The serialized bookmark is then added to the
 * case project named by the path's first segment.
 */
package it.jrc.osint.search.ui.handlers;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.search.SearchPlugin;
import it.jrc.osint.search.SearchService;
import it.jrc.osint.search.URLBookmark;
import it.jrc.osint.search.ui.SearchUIPlugin;
import it.jrc.osint.ui.browser.BrowserContainer;
import it.jrc.osint.util.io.FileUtil;
import it.jrc.osint.util.ui.dialog.SaveAsDialog;
import it.jrc.osint.workspace.CaseProject;
import it.jrc.osint.workspace.WorkspaceService;

import java.io.InputStream;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class CreateBookmarkHandler extends AbstractHandler {

  /** Logger for this class. */
  private static final Logger log = LogManager
      .getLogger(CreateBookmarkHandler.class.getName());

  /*
   * (non-Javadoc)
   * @see
   * org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.
   * ExecutionEvent)
   */
  public Object execute(ExecutionEvent event) throws ExecutionException {

    // Grab Editor
    IWorkbenchWindow window = HandlerUtil
        .getActiveWorkbenchWindowChecked(event);
    // Each guard returns null quietly, so the command does nothing when there is no window, editor
    // or browser to read from.
    if (window == null) { return null; }

    IEditorPart activeEditor = window.getActivePage().getActiveEditor();
    if (activeEditor == null) { return null; }
    if (!(activeEditor instanceof IAdaptable)) { return null; }

    BrowserContainer searchBrowser = activeEditor
        .getAdapter(BrowserContainer.class);
    if (searchBrowser == null) { return null; }

    WorkspaceService ws = SearchUIPlugin.getWorkspaceService();
    List<CaseProject> projects = ws.getCaseProjects();
    // The bookmark file must be stored in a case project, so without one the user is only told to
    // create it.
    if (projects.isEmpty()) {
      MessageDialog.openInformation(window.getShell(), "Create Case Project",
          "Please create a case project first");
      return null;
    }

    if (searchBrowser != null) {
      InputStream in = null;
      try {

        String title = searchBrowser.getTitle();
        String url = searchBrowser.getBrowser().getUrl();
        SearchService searchSvc = SearchPlugin.getSearchService();
        URLBookmark bookmark = searchSvc.createBookmark(url);
        // The title is set on the bookmark before the fallback below is applied, so a null or
        // empty title stays as is in the bookmark and only the file name gets the default.
        bookmark.setTitle(title);

        if (title == null || "".equals(title)) {
          title = "aBookmark";
        }

        // For example, a page titled News gives News.obm, and a page without a title gives
        // aBookmark.obm.
        String fileName = title + "." + "obm";

        SaveAsDialog dialog = new SaveAsDialog(window.getShell(),
            SearchUIPlugin.getPlugin());
        dialog.setOriginalName(fileName);

        int dialogResult = dialog.open();
        if (dialogResult == MessageDialog.OK) {
          IPath filePath = dialog.getResult();
          // Get stream
          in = searchSvc.saveBookmark(bookmark);
          // Overwrite starts as true, so a new path is written without asking; only an existing
          // path triggers the question.
          boolean overwrite = true;
          if (ws.exists(filePath)) {
            overwrite = MessageDialog.openQuestion(window.getShell(),
                "File exists", "Do you want to overwrite existing file?");
          }

          if (overwrite) {
            IFile newFile = ResourcesPlugin.getWorkspace().getRoot().getFile(
                filePath);

            // The first path segment is the name of the case project
            String projectName = filePath.segment(0);
            CaseProject cp = ws.getCaseProjectByName(projectName);
            cp.addFile(newFile, in, true, null);
          }
        }

      }
      catch (Throwable t) {
        log.error("Failed to create url bookmark", t);
      }
      finally {
        FileUtil.close(in);
      }
    }
    else {
      log.error("Could not adapt editor to browser");
    }

    return null;
  }

  public boolean isEnabled() {
    return true;
  }

}
