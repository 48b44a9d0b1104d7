/*
 * Command handler that dereferences a null string on purpose so the NullPointerException shows up
 * in the log. It catches and logs the exception, so the command itself completes normally.
 */
package it.jrc.osint.ui.handlers;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ThrowExceptionHandler extends AbstractHandler {

	private static final Logger log = 
		LogManager.getLogger(
				ThrowExceptionHandler.class.getName());

	
	public Object execute(ExecutionEvent event) throws ExecutionException {
		/**
		 * To test when a handler fails
		 */
		try {
			String x = null;
			x.length();			
		} catch (Throwable t) {
			log.error("Exception thrown", t);
		}
		return null;
	}
}
