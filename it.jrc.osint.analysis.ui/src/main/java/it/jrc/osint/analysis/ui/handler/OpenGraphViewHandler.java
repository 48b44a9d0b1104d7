/*
 * Shows the graph view in the active page. The call is deferred through asyncExec on the active
 * shell's display, so execute returns null before the view opens. Errors in either step are logged
 * and never rethrown.
 */
package it.jrc.osint.analysis.ui.handler;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Eclipse command handler for opening the graph view.
 */
public class OpenGraphViewHandler extends AbstractHandler {
	private static final Logger log = LogManager.getLogger(OpenGraphViewHandler.class.getName());
	
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		try {
			Shell shell = HandlerUtil.getActiveShell(event);
			shell.getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					try {
						HandlerUtil.getActiveWorkbenchWindow(event).getActivePage().showView("it.jrc.osint.analysis.ui.views.GraphView");
					} catch (Throwable t) {
						log.error("Failed to open GraphView");
					}
				}
			});
		} catch (Throwable t) {
			log.error("Failed to open GraphView", t);
		}
		return null;
	}
	
	/**
	 * Enabled in every context.
	 */
	@Override
	public boolean isEnabled() {
		return true;
	}
	
}
