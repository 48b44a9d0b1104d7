/*
 * Adds one entity to the graph view from command parameters. The work runs later on the UI display
 * thread: it finds the graph view, opening it if needed, reads the entityId and projectId
 * parameters, and looks the entity up in the project's analysis datamodel. It then hands the
 * entity to the view. Each missing piece logs a warning and stops the work, and execute itself
 * returns null before any of this runs.
 */
package it.jrc.osint.analysis.ui.handler;

import it.jrc.osint.ResourceId;
import it.jrc.osint.analysis.AnalysisDatamodel;
import it.jrc.osint.analysis.AnalysisService;
import it.jrc.osint.analysis.ui.AnalysisUIPlugin;
import it.jrc.osint.analysis.ui.graph.GraphView;
import it.jrc.osint.extract.entities.Entity;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Eclipse command handler for adding an entity from the analysis
 * datamodel to the graph view.
 * Expects projectId and entityId command parameters.
 */
public class AddEntityHandler extends AbstractHandler implements IHandler {
	private static final Logger log = LogManager.getLogger(AddEntityHandler.class.getName());
	
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		IWorkbenchWindow ww = HandlerUtil.getActiveWorkbenchWindow(event);
		// Because of asyncExec, failures inside the runnable cannot reach the command caller, so
		// they are caught and logged below.
		ww.getShell().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					GraphView gv = getGraphView(event);
					if (gv == null) return;
					String entityIdParam = event.getParameter("entityId");
					if (entityIdParam == null) {
						log.warn("Failed to retrieve entityId parameter");
						return;
					}
					String projectIdParam = event.getParameter("projectId");
					if (projectIdParam == null) {
						log.warn("Failed to retrieve projectId parameter");
						return;
					}
					// entityId must be a decimal long such as "42"; any other text throws
					// NumberFormatException, which is caught and logged.
					long entityId = Long.parseLong(entityIdParam);
					ResourceId projectId = ResourceId.fromString(projectIdParam);
					
					AnalysisService as = AnalysisUIPlugin.getAnalysisService();
					AnalysisDatamodel adm = as.getAnalysisDatamodel(projectId, false);
					if (adm == null || adm.isNull()) {
						log.warn("Failed to obtain AnalysisDatamodel for project: " + projectId);
						return;
					}
					Entity anEntity = adm.getEntity(entityId);
					if (anEntity == null) {
						log.warn("Failed to retrieve entity");
						return;
					}
					gv.addEntity(anEntity, projectId);
				} catch (Throwable t) {
					log.error("Failed to add entity to graph view", t);
				}
			}
		});
		return null;
	}
	
	private GraphView getGraphView(ExecutionEvent event) throws ExecutionException {
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
		GraphView graphView = (GraphView) window.getActivePage().findView("it.jrc.osint.analysis.ui.views.GraphView");
		if (graphView == null) {
			// The view is not open in the active page, so it is opened and activated; a null
			// result makes the runnable return.
			return openAndActivateGraphView(event);
		} else {
			return graphView;
		}
	}

	private GraphView openAndActivateGraphView(ExecutionEvent event) {
		IViewPart graphViewPart = null;
		try {
			// showView opens the view, and it is then activated explicitly; any failure is logged
			// and null is returned.
			graphViewPart = HandlerUtil.getActiveWorkbenchWindow(event).getActivePage().showView("it.jrc.osint.analysis.ui.views.GraphView");
			if (graphViewPart != null) {
				HandlerUtil.getActiveWorkbenchWindow(event).getActivePage().activate(graphViewPart);
			}
		} catch (Throwable t) {
			log.error("Failed to open GraphView", t);
		}
		return (GraphView) graphViewPart;
	}
}
