/*
 * Triggers a full build of the case project that owns the first path in the active window's tree
 * selection. The root segment of that path is taken as the Eclipse project, the CaseProject of the
 * same name is fetched from the workspace service, and fullBuild is called on it. A non-tree or
 * empty selection, an inaccessible project or an unknown name ends the command with null. Only the
 * inaccessible project is logged, as a warning.
 */
package it.jrc.osint.extract.ui.handler;

import it.jrc.osint.extract.ExtractPlugin;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.workspace.CaseProject;
import it.jrc.osint.workspace.WorkspaceService;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class FullBuildExtractionHandler extends AbstractHandler implements IHandler {
	private static final Logger log = LogManager.getLogger(FullBuildExtractionHandler.class.getName());

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
	 	IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
		ISelection selection = window.getSelectionService()
				.getSelection();
		if (!(selection instanceof TreeSelection)) {
			return null;
		}
 		TreeSelection treeSelection = (TreeSelection) selection;
 		TreePath[] paths = treeSelection.getPaths();
		if( paths == null || paths.length == 0){
			return null;
		}
 		// Only the root of the first selected path counts, so selecting a nested folder still
 		// builds the whole project.
 		IProject project = (IProject) paths[0].getFirstSegment();
		if (project == null || !project.isAccessible()) {
			log.warn("Handler called on closed or not existing project");
			return null;
		}
		WorkspaceService ws = ExtractPlugin.getWorkspaceService();
		CaseProject cp = ws.getCaseProjectByName(project.getName());
		if (cp == null) {
			return null;
		}
		cp.fullBuild();
		return null;
	}

}
