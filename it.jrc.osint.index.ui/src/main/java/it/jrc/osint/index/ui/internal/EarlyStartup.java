package it.jrc.osint.index.ui.internal;

import it.jrc.osint.index.IndexPlugin;

import org.eclipse.ui.IStartup;

/**
 * Early startup of Index plug-in.
 */
public class EarlyStartup implements IStartup {

	/**
	 * The return value is discarded. The call exists only to start the index plug-in at workbench
	 * start.
	 */
	@Override
	public void earlyStartup() {
		// startup the index plug-in
		IndexPlugin.getPlugin();
	}

}
