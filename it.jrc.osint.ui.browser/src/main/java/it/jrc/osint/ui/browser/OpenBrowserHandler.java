package it.jrc.osint.ui.browser;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import java.net.URL;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.browser.WebBrowserEditorInput;

/**
 * Provide a new OSINT web browser, with an optional home page
 * The URL to load is optionally supplied as the command parameter "url" (as a string)
 */
public class OpenBrowserHandler extends AbstractHandler {
	// local logger
	private static final Logger log = LogManager.getLogger(OpenBrowserHandler.class.getName());
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Assumes an active workbench window and page exist when the command runs.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

		try {
			// Stays null when no "url" parameter is supplied. The editor then opens with no
			// initial page.
			URL url = null;
			// provide optional home parameter if any
			String urlParam = event.getParameter("url");
			
			// A malformed parameter throws MalformedURLException. It is caught by the generic
			// handler below and rethrown as an ExecutionException.
			if(urlParam != null)
				url = new URL(urlParam);

			// style 6: location bar and navigation bar
			IEditorInput input = new WebBrowserEditorInput(url, 6);
			page.openEditor(input, OSINTWebBrowserEditor.EDITOR_ID);
		} catch (PartInitException e) {
			log.error("Failed to open new browser editor", e);
			throw new ExecutionException("Failed to open new browser editor", e);
		} catch (Throwable t) {
			log.error("Error occurred cannot open browser editor", t);
			throw new ExecutionException("Error occurred", t);
		}
		return null;
	}
	
	@Override
	public boolean isEnabled() {
		// Always enabled, whatever part or page is active.
		return true;	
	}
}
