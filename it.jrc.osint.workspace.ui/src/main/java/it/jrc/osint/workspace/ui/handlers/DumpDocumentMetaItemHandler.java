/*
 * Command handler that takes the first selected tree path, resolves its top segment to a
 * CaseProject by project name, and asks that case project to dump the meta item of the selected
 * file. Selections that are empty, rooted in a closed project, or ending in something other than a
 * file do nothing.
 */
package it.jrc.osint.workspace.ui.handlers;

import it.jrc.osint.workspace.CaseProject;
import it.jrc.osint.workspace.WorkspacePlugin;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class DumpDocumentMetaItemHandler extends AbstractHandler implements
		IHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		IWorkbenchWindow window = HandlerUtil
				.getActiveWorkbenchWindowChecked(event);
		ISelection selection = window.getSelectionService().getSelection();
		// The selection is expected to come from a tree view such as the Project Explorer, where
		// the first segment of each path is a project.
		TreeSelection treeSelection = (TreeSelection) selection;
		TreePath[] paths = treeSelection.getPaths();

		if (paths == null || paths.length == 0) {
			return null;
		}

		IProject project = (IProject) paths[0].getFirstSegment();
		if (project == null || !project.isAccessible()) {
			return null;
		}

		CaseProject caseProject = WorkspacePlugin.getWorkspaceService()
				.getCaseProjectByName(project.getName());

		Object lastSegment = paths[0].getLastSegment();
		if (lastSegment instanceof IFile) {
			caseProject.dumpMetaItem((IFile) lastSegment);
		}
		return null;
	}

}
