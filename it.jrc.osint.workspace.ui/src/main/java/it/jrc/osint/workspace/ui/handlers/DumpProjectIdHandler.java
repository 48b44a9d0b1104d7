/*
 * Command handler that looks up the CaseProject for the project at the root of the first selected
 * tree path and writes its id to the debug log; nothing else changes.
 */
package it.jrc.osint.workspace.ui.handlers;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.workspace.CaseProject;
import it.jrc.osint.workspace.WorkspacePlugin;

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

public class DumpProjectIdHandler extends AbstractHandler implements IHandler {

	private static final Logger log = LogManager.getLogger(DumpProjectIdHandler.class.getName());

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		IWorkbenchWindow window = HandlerUtil
				.getActiveWorkbenchWindowChecked(event);
		ISelection selection = window.getSelectionService().getSelection();
		TreeSelection treeSelection = (TreeSelection) selection;
		TreePath[] paths = treeSelection.getPaths();

		// With several items selected only the first path counts; an empty selection ends here.
		if (paths == null || paths.length == 0) {
			return null;
		}

		// The root segment is cast to IProject, so the selection must come from a tree whose top
		// level is projects; closed projects are skipped.
		IProject project = (IProject) paths[0].getFirstSegment();
		if (project == null || !project.isAccessible()) {
			return null;
		}

		CaseProject caseProject = WorkspacePlugin.getWorkspaceService()
				.getCaseProjectByName(project.getName());

		// The id is turned into a string only for the log message.
		String projectId = caseProject.getId().toString();
		log.debug("CaseProject " + caseProject.getName() + " has id: " + projectId);

		return null;
	}

}
