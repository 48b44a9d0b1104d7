package it.jrc.osint.analysis.ui.handler;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;

/**
 * Handler for toggling the ordering ascending in the {@link EntityBrowserView}.
 *
 */
public class ToggleOrderAscendingHandler extends AbstractHandler implements IHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // Returns null, the result command handlers use when they produce no value.
        return null;
    }

}
