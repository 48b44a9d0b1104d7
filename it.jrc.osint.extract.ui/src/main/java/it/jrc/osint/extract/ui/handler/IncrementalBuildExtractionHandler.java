/*
 * Starts an incremental extraction build that begins at the resource chosen in a tree view. From
 * the first path of the active window's tree selection, it takes the root segment as the project
 * and the last segment as the starting resource. It then turns that resource into a
 * project-relative path and passes the path to incrementalBuild on the CaseProject found by
 * project name.
 */
package it.jrc.osint.extract.ui.handler;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.workspace.CaseProject;
import it.jrc.osint.workspace.WorkspacePlugin;
import it.jrc.osint.workspace.WorkspaceService;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class IncrementalBuildExtractionHandler extends AbstractHandler {
	private static final Logger log = LogManager.getLogger(IncrementalBuildExtractionHandler.class
			.getName());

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
 		TreePath path = paths[0];

 		IProject project = (IProject) path.getFirstSegment();
		if (project == null || !project.isAccessible()) {
			log.warn("Handler called on closed or not existing project");
			return null;
		}
 		// The deepest selected node sets where the build starts; if that node is not a workspace
 		// resource, nothing is built.
 		Object lastSegment = path.getLastSegment();
 		if( !(lastSegment instanceof IResource)){
 			return null;
 		}
 		IResource startDirectory = (IResource) lastSegment;

 		// For a folder at sources/news inside the project, this yields the string "sources/news".
 		String parentPath = startDirectory.getProjectRelativePath().toString();

		WorkspaceService ws = WorkspacePlugin.getWorkspaceService();
		CaseProject cp = ws.getCaseProjectByName(project.getName());
		if (cp == null) {
			return null;
		}
		cp.incrementalBuild(parentPath);
		return null;
	}
	
	@Override
	public boolean isEnabled() {
	    return true;
	}

}
