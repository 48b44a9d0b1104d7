package it.jrc.osint.app;

import it.jrc.osint.logging.LoggingPlugin;
import it.jrc.osint.update.P2Util;
import it.jrc.osint.workspace.WorkspacePlugin;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;

/**
 * Calls the hooks the program runs once the workbench is up: logging moves into the workspace,
 * the workspace is saved before the workbench shuts down, and updates are checked (on the UI thread,
 * as the check opens a progress dialog).
 */
public class Startup implements IStartup {

	@Override
	public void earlyStartup() {
		LoggingPlugin.getPlugin().startWorkspaceLogging();
		PlatformUI.getWorkbench().addWorkbenchListener(new IWorkbenchListener() {

			@Override
			public boolean preShutdown(IWorkbench workbench, boolean forced) {
				WorkspacePlugin.getPlugin().saveOnExit();
				return true;
			}

			@Override
			public void postShutdown(IWorkbench workbench) {
			}
		});
		Display.getDefault().asyncExec(P2Util::checkForUpdates);
	}
}
