/*
 * Bridges the event broker to the Eclipse workbench. The constructor subscribes a listener to the
 * URL-changed topic. Each such event makes the active window's evaluation service re-evaluate the
 * extraction property, so anything bound to it is refreshed. Callers must invoke stop to
 * unsubscribe the same listener instance.
 */
package it.jrc.osint.search.ui.internal;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.event.EventBroker;
import it.jrc.osint.util.event.SystemEvent;
import it.jrc.osint.util.event.TopicEventListener;
import it.jrc.osint.util.event.TopicEventListenerAdapter;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.IEvaluationService;

/**
  * Listens for URL change events and asks the workbench to re-evaluate
  * the URL extraction expression.
  */
public class SearchUIService {

	private static final Logger log = LogManager.getLogger(SearchUIService.class.getName());
	
	private EventBroker eb;
	/**
	 * Kept so stop can unregister the exact instance registered in the constructor.
	 */
	private TopicEventListener eventListener;
	
	private class TopicEventListenerImpl extends TopicEventListenerAdapter {

		/* (non-Javadoc)
		 * @see it.jrc.osint.util.event.TopicEventListenerAdapter#handleEvent(it.jrc.osint.util.event.SystemEvent)
		 */
		@Override
		public void handleEvent(SystemEvent event) {
			try {
				if ("osint/search/urlChanged".equals(event.getTopic())) {

					// syncExec runs the request on the UI thread, where workbench services are
					// used, and blocks the calling event thread until it finishes.
					PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
						public void run() {
								IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
								IEvaluationService evaluationService = window.getService(IEvaluationService.class);
								evaluationService.requestEvaluation("it.jrc.osint.ui.canExtract");
						}
					});

				}
			} catch (Throwable t) {
				// Any Throwable reaching here is logged and swallowed, so the failure does not
				// propagate back into the broker's dispatch.
				log.error("Error occurred in TopicEventListener#handleEvent", t);
			}
		}
		
	}

	public SearchUIService(EventBroker eb) {
		this.eb = eb;
		eventListener = new TopicEventListenerImpl();
		this.eb.register(new String[] { "osint/search/urlChanged" }, eventListener);
	}

	public void stop() {
		eb.unregister(eventListener);
	}
}
