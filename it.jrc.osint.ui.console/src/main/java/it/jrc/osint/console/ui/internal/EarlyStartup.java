/*
 * Workbench startup hook whose only action is a reference to the console plugin class.
 */
package it.jrc.osint.console.ui.internal;

import it.jrc.osint.console.ui.OSINTConsoleUIPlugin;

import org.eclipse.ui.IStartup;

public class EarlyStartup implements IStartup {

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IStartup#earlyStartup()
	 */
	public void earlyStartup() {
		OSINTConsoleUIPlugin.getPlugin();
	}

}
