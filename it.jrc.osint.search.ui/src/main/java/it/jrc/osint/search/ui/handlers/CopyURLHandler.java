/*
 * Copies the web address stored in a URL bookmark file to the system clipboard. execute reads the
 * first path of the current tree selection. Only when its last element is a workspace file whose
 * name ends in obm does it load the bookmark through the search service and pass the address to
 * copyURL2Clipboard. Any failure is logged, and the command always returns null.
 */
package it.jrc.osint.search.ui.handlers;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.search.URLBookmark;
import it.jrc.osint.search.ui.SearchUIPlugin;
import it.jrc.osint.util.io.FileUtil;

import java.io.InputStream;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.URLTransfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class CopyURLHandler extends AbstractHandler {

  /** Logger for this Class. */
  private static final Logger log = LogManager.getLogger(CopyURLHandler.class
      .getName());

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    try {

      IWorkbenchWindow window = HandlerUtil
          .getActiveWorkbenchWindowChecked(event);

      ISelection selection = window.getSelectionService().getSelection();
      // The cast assumes the selection comes from a tree viewer; any other selection type throws
      // here and lands in the catch below.
      TreeSelection ts = (TreeSelection)selection;
      TreePath[] selectionPaths = ts.getPaths();
      if (selectionPaths == null || selectionPaths.length < 1) {
        log.warn("Selection is null or empty");
        return null;
      }
      // Only the first selected path is used, so further selected items are ignored.
      TreePath aTreePath = selectionPaths[0];
      Object lastSegment = aTreePath.getLastSegment();

      if (!(lastSegment instanceof IFile)) {
        return null;
      }

      IFile bookmarkFile = (IFile)lastSegment;
      // This is a plain suffix test: report.obm matches but Report.OBM does not, and other files
      // are skipped without a message.
      if (bookmarkFile.getName().endsWith("obm")) {
        String url2copy = getURLFromBookmarkFile(bookmarkFile);
        copyURL2Clipboard(url2copy);
      }
      // Note: currently only implemented for URL bookmarks

    } catch (Throwable t) {
      log.error("Failed to start http grabber", t);
    }
    return null;
  }

  /**
   * Returns the bookmark's URL, or null when the file is null, missing or cannot be loaded; the
   * finally block closes the stream once it has been opened.
   */
  private String getURLFromBookmarkFile(IFile bookmarkFile) {
    if (bookmarkFile != null && bookmarkFile.exists()) {
      InputStream in = null;
      try {
        in = bookmarkFile.getContents();
        URLBookmark bookmark = SearchUIPlugin.getSearchService()
            .loadBookmark(in);
        return bookmark.getURL();
      }
      catch (Throwable t) {
        log.error("Failed to load URLBookmark from "
            + bookmarkFile.getName(), t);
        return null;
      }
      finally {
        FileUtil.close(in);
      }
    }
    log.warn("loadURLBookmark: file not existing or null");
    return null;
  }

  private void copyURL2Clipboard(String url) {
    try {
      // Display.getCurrent() yields a display only on a thread that owns one, so this method
      // relies on being called from the UI thread.
      Clipboard clipboard = new Clipboard(Display.getCurrent());

      TextTransfer textTransfer = TextTransfer.getInstance();
      URLTransfer urlTransfer = URLTransfer.getInstance();

      // The transfer and data arrays are matched by index: entry 0 pairs the text format with the
      // URL, entry 1 the URL format with the same string. If url is null, setContents rejects the
      // data and the error is logged below.
      Transfer[] transfer = new Transfer[2];
      transfer[0] = textTransfer;
      transfer[1] = urlTransfer;

      // The URL is offered both as plain text and as URL
      String[] data = new String[2];
      data[0] = url;
      data[1] = url;
      try {
        clipboard.setContents(data, transfer);
      } finally {
        // The clipboard holds a native resource and must be disposed once setting the contents ends.
        clipboard.dispose();
      }
    }
    catch (Throwable t) {
      log.error("Failed to copy URL to clipboard", t);
    }

  }
}
