/*
 * Opens the search profile dialog over the active workbench window. Each run builds a new
 * SearchProfileController from the extract plugin's name variant database and the console plugin's
 * console. It then asks the controller to open its view with the window's shell as parent.
 */
package it.jrc.osint.extract.ui.handler;

import it.jrc.osint.console.Console;
import it.jrc.osint.console.OSINTConsolePlugin;
import it.jrc.osint.extract.ExtractPlugin;
import it.jrc.osint.extract.NameVariantDatabase;
import it.jrc.osint.extract.ui.dialog.SearchProfileController;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class ShowSearchProfileDialogHandler extends AbstractHandler implements IHandler{

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		NameVariantDatabase nameVariantDatabase = ExtractPlugin.getNameVariantDatabase();
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
		Console console = OSINTConsolePlugin.getConsole();
		SearchProfileController selectionController = new SearchProfileController(nameVariantDatabase, console);
		selectionController.openView(window.getShell());
		return null;
	}

}
