/*
 * Publishes one boolean source variable that tells whether result links can be extracted from the
 * URL shown in the active browser editor. initialize registers a listener for the urlChanged topic
 * on the plug-in's event broker, and dispose unregisters it. On each such event the value is
 * recomputed and pushed with fireSourceChanged. getCurrentState computes the same value on demand,
 * so both paths go through canExtract.
 */
package it.jrc.osint.search.ui;

import it.jrc.osint.search.SearchService;
import it.jrc.osint.ui.browser.OSINTWebBrowserEditor;
import it.jrc.osint.util.event.SystemEvent;
import it.jrc.osint.util.event.TopicEventListener;
import it.jrc.osint.util.event.TopicEventListenerAdapter;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.AbstractSourceProvider;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.IServiceLocator;

public class SearchServiceSourceProvider extends AbstractSourceProvider {

	/**
	 * Source variable name that expressions test; it is the only name this provider reports and
	 * the only key in getCurrentState's map.
	 */
	public static final String CAN_EXTRACT_CURRENT_URL = "it.jrc.osint.ui.canExtractCurrentURL";

	private class TopicEventListenerImpl extends TopicEventListenerAdapter {
		/**
		 * Handle received system event. Overwrite this method to implement
		 * desired event processing.
		 * 
		 * @param event
		 */
		public void handleEvent(SystemEvent event) {
			if ("osint/search/urlChanged".equals(event.getTopic())) {			
				// The workbench lookups in canExtract and the change notification are queued onto
				// the display thread with asyncExec, so the thread that delivered the event does
				// not wait for them.
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
					
					@Override
					public void run() {
						boolean canExtractValue = canExtract();
						
						fireSourceChanged(65536, CAN_EXTRACT_CURRENT_URL, canExtractValue);
					}
				});
			}
		}
	};

	// register for url change events
	private TopicEventListener topicEventListener = new TopicEventListenerImpl();

	private SearchService getSearchService() {
		return SearchUIPlugin.getSearchService();
	}

	public void initialize(IServiceLocator locator) {
		super.initialize(locator);

		SearchUIPlugin
				.getPlugin()
				.getEventBroker()
				.register(new String[] { "osint/search/urlChanged" },
						topicEventListener);
	}

	public void dispose() {
		SearchUIPlugin.getPlugin().getEventBroker()
				.unregister(topicEventListener);
	}

	/**
	 * Walks from the workbench to the active window, active page and active editor. Any null step,
	 * or an editor that is not a browser editor, yields false. Any Throwable is printed and also
	 * yields false, so callers never receive an exception.
	 */
	private boolean canExtract() {
		try {
			IWorkbench wb = PlatformUI.getWorkbench();
			if (wb == null) {
				return false;
			}

			IWorkbenchWindow wbWindow = wb.getActiveWorkbenchWindow();
			if (wbWindow == null) {
				return false;
			}
			IWorkbenchPage wbPage = wbWindow.getActivePage();
			if (wbPage == null) {
				return false;
			}
			IEditorPart activeEditor = wbPage.getActiveEditor();

			if (!(activeEditor instanceof OSINTWebBrowserEditor)) {
				return false;
			}

			OSINTWebBrowserEditor browserEditor = (OSINTWebBrowserEditor) activeEditor;

			final String currentURL = browserEditor.getURL();

			return getSearchService().canExtractResultLinks(currentURL);
		}
		catch (Throwable t) {
			t.printStackTrace();
			return false;
		}

	}

	@Override
	public Map getCurrentState() {
		// Holds only the one provided source name, mapped to a boxed Boolean.
		Map map = new HashMap(1);
		map.put(CAN_EXTRACT_CURRENT_URL,
				(canExtract() ? Boolean.TRUE : Boolean.FALSE));
		return map;
	}

	@Override
	public String[] getProvidedSourceNames() {
		return new String[] { CAN_EXTRACT_CURRENT_URL };
	}

}
