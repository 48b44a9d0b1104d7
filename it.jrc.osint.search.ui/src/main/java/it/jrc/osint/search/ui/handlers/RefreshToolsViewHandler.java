/*
 * Refreshes the search tools view if it is open in the active workbench page.
 */
package it.jrc.osint.search.ui.handlers;

import it.jrc.osint.search.ui.view.SearchToolsView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class RefreshToolsViewHandler extends AbstractHandler implements IHandler {

  public Object execute(ExecutionEvent event) throws ExecutionException {
    IWorkbenchWindow window = HandlerUtil
        .getActiveWorkbenchWindowChecked(event);
    IViewPart relatedDocView = window.getActivePage().findView(
        "it.jrc.osint.ui.views.tools");
    // findView returns null when the view is not open in this page, and the command then does
    // nothing; otherwise the view is cast to SearchToolsView and refreshed.
    if (relatedDocView == null) { return null; }
    SearchToolsView tv = (SearchToolsView)relatedDocView;
    tv.refresh();
    return null;
  }
}
