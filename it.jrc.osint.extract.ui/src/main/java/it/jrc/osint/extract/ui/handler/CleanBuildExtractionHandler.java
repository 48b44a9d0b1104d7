/*
 * Runs a clean-and-build of the case project behind the first item selected in a tree view of the
 * active workbench window. The handler goes from the window to its selection service and the
 * current selection. It takes the root segment of the first tree path as the Eclipse project,
 * looks up the CaseProject with that name through the workspace service, and calls cleanAndBuild
 * on it. Each failed check returns null early, and a missing service, project or case project is
 * logged as an error.
 */
package it.jrc.osint.extract.ui.handler;

import it.jrc.osint.extract.ui.ExtractUIPlugin;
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
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class CleanBuildExtractionHandler extends AbstractHandler implements
		IHandler {
	private static final Logger log = LogManager.getLogger(CleanBuildExtractionHandler.class
			.getName());

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
		if (window == null) {
			return null;
		}
		ISelectionService selectionSvc = window.getSelectionService();
		if (selectionSvc == null) {
			log.error("Failed to acquire selection service");
			return null;
		}
 		ISelection selection = selectionSvc.getSelection();
		// Only a non-empty TreeSelection is handled; any other kind of selection ends the command
		// silently.
		if( selection == null || selection.isEmpty() || !(selection instanceof TreeSelection)){
			return null;
		}
 		TreeSelection treeSelection = (TreeSelection) selection;
 		TreePath[] paths = treeSelection.getPaths();
		if( paths == null){
			return null;
		}
 		// The first segment of a tree path is its root, so whichever node under a project is
 		// chosen, the whole project is cleaned and rebuilt.
 		IProject project = (IProject) paths[0].getFirstSegment();
		if (project == null || !project.isAccessible()) {
			log.error("Handler called on closed or non-existing project");
			return null;
		}
		WorkspaceService ws = ExtractUIPlugin.getWorkspaceService();
		// Case projects are matched by Eclipse project name, which is the only link between the
		// two models here.
		CaseProject cp = ws.getCaseProjectByName(project.getName());
		if (cp == null) {
			log.error("Handler called on project which could not be found");
			return null;
		}
		cp.cleanAndBuild();
		return null;
	}
}
