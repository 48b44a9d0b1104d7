/*
 * Command handler that rebuilds the workspace file index and then, if the file index view is open,
 * refreshes it.
 */
package it.jrc.osint.workspace.ui.handlers;

import it.jrc.osint.workspace.ui.WorkspaceUIPlugin;
import it.jrc.osint.workspace.ui.views.FileIndexView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class RefreshFileIndexHandler extends AbstractHandler implements IHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The index is refreshed before the view lookup so the view reads updated data; when the
		// view is not open findView gives null and only the index is rebuilt.
		WorkspaceUIPlugin.getWorkspaceService().refreshIndex();
		IWorkbenchWindow window = HandlerUtil
				.getActiveWorkbenchWindowChecked(event);

		IViewPart viewPart = window.getActivePage().findView(
				"it.jrc.osint.ui.views.fileIndex");
		if (viewPart == null) {
			return null;
		}

		FileIndexView fileIndexView = (FileIndexView) viewPart;
		fileIndexView.refresh();

		return null;
	}

}
