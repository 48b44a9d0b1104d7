/*
 * Command handler that opens a new page in the active workbench window, with the workspace root as
 * the page input. Any failure is only logged, and the command returns normally.
 */
package it.jrc.osint.ui.handlers;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class OpenNewWindowHandler extends AbstractHandler {

	private static final Logger log = 
		LogManager.getLogger(
				OpenNewWindowHandler.class.getName());

	
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			IWorkbenchWindow window;
			window = HandlerUtil.getActiveWorkbenchWindow(event);
			// The Workspace view takes its root from the page input.
			window.openPage(ResourcesPlugin.getWorkspace().getRoot());	
		} catch (Throwable t) {
			// Throwable is caught, so a null window or a failed openPage never reaches the command
			// framework.
			log.error("Failed to open new window", t);
		}
		return null;
	}
}
