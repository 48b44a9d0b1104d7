/*
 * Base for handlers that act on the entity browser view in the active workbench page; the view is
 * only looked up, never opened.
 */
package it.jrc.osint.analysis.ui.handler;

import it.jrc.osint.analysis.ui.views.EntityBrowserView;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Base class for all handlers that need to access the
 * entity browser view.
 */
public abstract class EntityBrowserHandler extends AbstractHandler {

	private static final Logger log = LogManager.getLogger(EntityBrowserHandler.class.getName());
	
	/**
	 * Returns null when the view is not open in the active page, or when the lookup or cast
	 * throws; the exception is logged.
	 */
	protected EntityBrowserView getEntityBrowserView(ExecutionEvent event) {
		try {
			IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
			IViewPart entityBrowserView = window.getActivePage().findView("it.jrc.osint.analysis.ui.views.EntityBrowserView");
			if (entityBrowserView == null) {
				return null;
			}  else {
				return (EntityBrowserView) entityBrowserView;
			}
		} catch (Throwable t) {			
			log.error("Failed to obtain entity browser view", t);
			return null;
		}
	}

}
