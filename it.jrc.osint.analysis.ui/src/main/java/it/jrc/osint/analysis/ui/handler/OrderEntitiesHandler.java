package it.jrc.osint.analysis.ui.handler;

import it.jrc.osint.analysis.ui.views.EntityBrowserView;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler for clicks on items in the entities order by menu.
 * It updates the view menu to reflect the new radio state
 * and calls EntityBrowserView.setOrderByMode.
 */
public class OrderEntitiesHandler extends EntityBrowserHandler implements IHandler {

	private static final Logger log = LogManager.getLogger(OrderEntitiesHandler.class.getName());
	
	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		// Choosing the radio item that is already active does nothing.
		if (HandlerUtil.matchesRadioState(event)) {
			return null;
		}
		
		// The view is switched before the command's radio state is updated, so the menu shows the
		// new mode only once setOrderByMode returns normally.
		String currentState = event.getParameter("org.eclipse.ui.commands.radioStateParameter");
		EntityBrowserView ebv = getEntityBrowserView(event);
		if (ebv == null) {
			return null;
		}
		ebv.setOrderByMode(currentState);		
		HandlerUtil.updateRadioState(event.getCommand(), currentState);
		
		return null;
	}

}
