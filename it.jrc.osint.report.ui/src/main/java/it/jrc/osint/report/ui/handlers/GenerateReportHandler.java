/*
 * Handles the report generation command: it picks a report template, checks that the needed
 * projects exist, asks the user for a target case project and hands both to
 * ReportService.generateReport. The template comes from the command's templateId parameter when
 * one is given, as ReportToolsView passes on double-click. Otherwise it comes from the first
 * element of the workbench tree selection, which is cast to IFile. Each early exit either shows a
 * message or silently returns null, and any Throwable is logged rather than rethrown.
 */
package it.jrc.osint.report.ui.handlers;

import it.jrc.osint.ResourceId;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.report.ReportService;
import it.jrc.osint.report.ReportTemplate;
import it.jrc.osint.report.ui.ReportUIPlugin;
import it.jrc.osint.util.ui.dialog.ProjectSelectionDialog;
import it.jrc.osint.workspace.CaseProject;
import it.jrc.osint.workspace.ConfigProject;
import it.jrc.osint.workspace.WorkspaceService;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class GenerateReportHandler extends AbstractHandler  implements IHandler {
	private static final Logger log = LogManager.getLogger(GenerateReportHandler.class.getName());
	
	
	public GenerateReportHandler() {
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
			
			WorkspaceService workspaceService = ReportUIPlugin.getWorkspaceService();
			CaseProject sourceProject = null;
			List<CaseProject> projects = workspaceService.getCaseProjects();
			// This is checked before any template is resolved, so with no case projects the user
			// is told at once and nothing else is loaded.
			if (projects.isEmpty()) {
				MessageDialog.openInformation(window.getShell(), "No Case Project found", "You need a case project as data source for this report");
				return null;
			}
			
			
			ReportService rs = ReportUIPlugin.getReportService();
			ReportTemplate rt = null;
			{
				String templateId = event.getParameter("templateId");
				// An empty string counts as no parameter, so templateId="" also falls through to
				// the selection lookup.
				if (templateId != null && !"".equals(templateId)) {
					rt = rs.getTemplate(new ResourceId(templateId));
				} else {
					// No template id passed: load the template from the current selection
					ISelection selection = window.getSelectionService().getSelection();
					TreeSelection treeSelection = (TreeSelection) selection;
					TreePath[] paths = treeSelection.getPaths();
					if (paths == null || paths.length == 0)
						return null;
					IFile reportTemplateFile = (IFile) paths[0].getLastSegment();
					ResourceId id = ReportUIPlugin.getWorkspaceService().getId(reportTemplateFile.getFullPath());
					rt = rs.loadTemplate(id);
					// A template loaded from a file gets the file-system location of that file's
					// parent folder as its working directory; the templateId path above never sets
					// it.
					rt.setWorkingDirPath(reportTemplateFile.getParent().getLocation().toString());
					
				}
			}
			
			
			ConfigProject cp = workspaceService.getActiveConfigProject();
			//Config project is necessary for Categories and Category (singular) reports
			if ( (rt.getName().toLowerCase().contains("categories") || rt.getName().toLowerCase().contains("category")) && cp == null) {
				MessageDialog.openInformation(window.getShell(), "No Config Project found", "You need a config project as data source for this report");
				return null;
			} 
			
			ProjectSelectionDialog dialog = new ProjectSelectionDialog(HandlerUtil.getActiveShell(event), 
						 ReportUIPlugin.getPlugin().getImageRegistry().get("folder"));
			dialog.setMessage("Select the case project where the generated report will be created");
			dialog.setProjects(projects);
			int userSelection = dialog.open();
			// Cancelling or closing the dialog leaves sourceProject null, which ends the command
			// below without generating anything.
			if (userSelection == Dialog.OK)
				sourceProject = dialog.getSelectedProject();
			
			if (sourceProject == null)
				return null;

			rs.generateReport(sourceProject, rt);
			return null;
		} catch (Throwable t) {
			log.error("Failed to generate report ", t);
			return null;
		}
		
	}	

}
