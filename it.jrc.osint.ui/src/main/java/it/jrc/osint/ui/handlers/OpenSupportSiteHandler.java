/*
 * Command handler that shows the bundled support site. It looks up the workbench's openBrowser
 * command, sets its url parameter to a file URL for index.html in the plug-in's support folder,
 * and runs it through the handler service.
 */
package it.jrc.osint.ui.handlers;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.ui.UIPlugin;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IParameter;
import org.eclipse.core.commands.Parameterization;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.handlers.IHandlerService;

public class OpenSupportSiteHandler extends AbstractHandler {

	private static final Logger log = 
		LogManager.getLogger(
				OpenSupportSiteHandler.class.getName());
	
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			// Call the Browser via the command
			// by first retrieving the command
			ICommandService cmdService = 
				HandlerUtil.
					getActiveSite(event).getService(ICommandService.class);
			
			IHandlerService handlerService = 
				HandlerUtil.
					getActiveSite(event).getService(IHandlerService.class);

			Command openBrowserCmd = 
				cmdService.getCommand("org.eclipse.ui.browser.openBrowser");

			// then configure it with the url that we want
			IParameter urlParam = openBrowserCmd.getParameter("url");

			// getSupportFolderPath can return null. The append then throws, and the catch below
			// reports the error.
			IPath supportSitePath = UIPlugin.getPlugin().getSupportFolderPath();
			supportSitePath = supportSitePath.append("index.html");

			String supportSiteUrl =
				"file://" + supportSitePath.toString();
			Parameterization parm = 
				new Parameterization(urlParam, supportSiteUrl);
			
			ParameterizedCommand parmCommand =
				new ParameterizedCommand(openBrowserCmd, new Parameterization[] {parm});
			
			// The null second argument means no SWT event is passed to the browser command.
			handlerService.executeCommand(parmCommand, null);
		} catch (Throwable t) {
			// Unlike the handlers that only log, this one rethrows every failure wrapped, so the
			// command framework sees it.
			throw new ExecutionException(
					"Failed to open browser to show support site",
					t);
		}
		return null;
	}

	/**
	 * Enabled in every context.
	 */
	public boolean isEnabled() {
		return true;
	}
	
}
