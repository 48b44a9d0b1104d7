package it.jrc.osint.util.ui.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Flips the toggle state of the command it runs for; the parts that read that state (such as the
 * reuse-browser and reuse-document-viewer toggles) pick the new value up the next time they look.
 */
public class ToggleStateHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		HandlerUtil.toggleCommandState(event.getCommand());
		return null;
	}
}
