package it.jrc.osint.extract.ui.handler;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.workspace.WorkspacePlugin;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

public class ToggleAutomaticExtractionHandler extends AbstractHandler{
	private static final Logger log = LogManager.getLogger(ToggleAutomaticExtractionHandler.class.getName());
		
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
        Command command = event.getCommand();      
        // toggleCommandState returns the state from before the flip, so the new setting is its
        // negation: a previous false turns automatic extraction on.
        boolean oldValue = HandlerUtil.toggleCommandState(command);  
       
        log.debug("Autobuild switched to "+!(oldValue ));
        // The workspace service receives the same value that is logged, so the command's toggle
        // state and the service stay in step.
        WorkspacePlugin.getWorkspaceService().enableAutomaticExtraction(!(oldValue));
		return null;
	}

}
