package it.jrc.osint.tests;

import static it.jrc.osint.tests.WorkspaceJobsTest.find;
import static it.jrc.osint.tests.WorkspaceJobsTest.ui;
import static it.jrc.osint.tests.WorkspaceJobsTest.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.jrc.osint.update.P2Util;
import it.jrc.osint.update.UpdatePlugin;
import it.jrc.osint.update.ui.SoftwareUpdatePreferencePage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * The shell's jobs: software update and the shell UI's commands and pages.
 */
public class ShellJobsTest {

	@Test
	public void updatePreferenceSwitchesTheStartupCheck() throws Exception {
		List<IStatus> logged = new CopyOnWriteArrayList<>();
		ILogListener listener = (status, plugin) -> logged.add(status);
		Platform.addLogListener(listener);
		try {
			setCheckOnStartup(false);
			assertFalse(UpdatePlugin.getPlugin().getPreferences().checkOnStartup());
			ui(() -> { P2Util.checkForUpdates(); return null; });
			assertTrue(logged.isEmpty());
			setCheckOnStartup(true);
			ui(() -> { P2Util.checkForUpdates(); return null; });
			// with nothing to update (or no p2 set up) the check only logs its result
			waitFor(() -> logged.stream().anyMatch(s -> s.getPlugin().startsWith("org.eclipse.equinox.p2")
					|| UpdatePlugin.PLUGIN_ID.equals(s.getPlugin())));
		} finally {
			Platform.removeLogListener(listener);
		}
	}

	static void setCheckOnStartup(boolean check) {
		ui(() -> {
			Shell shell = new Shell(Display.getDefault());
			SoftwareUpdatePreferencePage page = new SoftwareUpdatePreferencePage();
			page.init(PlatformUI.getWorkbench());
			page.createControl(shell);
			Button box = find(shell, Button.class, b -> (b.getStyle() & SWT.CHECK) != 0);
			box.setSelection(check);
			box.notifyListeners(SWT.Selection, new Event());
			assertTrue(page.performOk());
			shell.dispose();
			return null;
		});
	}
}
