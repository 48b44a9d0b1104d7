package it.jrc.osint.util.ui.navigator;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;

/**
 * Helpers for the workspace navigator, the Common Navigator view
 * {@value #WORKSPACE_VIEW_ID}.
 */
public class ProjectExplorerUtil {

	private static final Logger log = LogManager.getLogger(ProjectExplorerUtil.class.getName());

	private static final String WORKSPACE_VIEW_ID = "it.jrc.osint.ui.views.workspace";

	private ProjectExplorerUtil() {
	}

	/**
	 * Refreshes the workspace navigator in every open workbench window, so labels and icons
	 * follow changed document metadata. May be called from any thread: the refresh is queued on
	 * the UI thread and runs later. Does nothing when the workbench is not running or the view is
	 * not open.
	 */
	public static void refresh() {
		if (!PlatformUI.isWorkbenchRunning()) {
			return;
		}
		final IWorkbench workbench = PlatformUI.getWorkbench();
		Display display = workbench.getDisplay();
		if (display == null || display.isDisposed()) {
			return;
		}
		display.asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					if (workbench.isClosing()) {
						return;
					}
					for (IWorkbenchWindow window : workbench.getWorkbenchWindows()) {
						for (IWorkbenchPage page : window.getPages()) {
							// findView only returns a view that is open; it does not create one.
							IViewPart view = page.findView(WORKSPACE_VIEW_ID);
							if (view instanceof CommonNavigator) {
								CommonViewer viewer = ((CommonNavigator) view).getCommonViewer();
								if (viewer != null && !viewer.getControl().isDisposed()) {
									viewer.refresh();
								}
							}
						}
					}
				} catch (Throwable t) {
					log.error("Failed to refresh the workspace navigator", t);
				}
			}
		});
	}

}
