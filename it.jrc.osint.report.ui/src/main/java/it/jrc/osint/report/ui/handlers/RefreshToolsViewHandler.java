/*
 * Reloads the template list of an open ReportToolsView on the active page through its refresh
 * method; if the view is not open, the command does nothing.
 */
package it.jrc.osint.report.ui.handlers;

import it.jrc.osint.report.ui.views.ReportToolsView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class RefreshToolsViewHandler extends AbstractHandler implements
		IHandler {

	public RefreshToolsViewHandler() {
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
		// findView only returns a view that is already open, so this never creates the view.
		IViewPart relatedDocView = window.getActivePage().findView(ReportToolsView.VIEW_ID);
		if (relatedDocView == null)
			return null;
		ReportToolsView rtv = (ReportToolsView)relatedDocView;
		rtv.refresh();
		return null;
	}
	

}
