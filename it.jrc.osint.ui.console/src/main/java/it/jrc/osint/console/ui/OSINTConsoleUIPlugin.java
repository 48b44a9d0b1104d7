/*
 * Starts and stops the OSINT console UI bundle. start builds an event broker from the bundle
 * context and a message client that subscribes to console messages through it, then publishes the
 * instance for getPlugin. stop stops the client before the broker, so the client's listener is
 * unregistered while the broker is still running.
 */
package it.jrc.osint.console.ui;

import it.jrc.osint.console.ui.internal.ConsoleImpl;
import it.jrc.osint.console.ui.internal.EventMessageClient;
import it.jrc.osint.util.event.EventBroker;

import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class OSINTConsoleUIPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "it.jrc.osint.ui.console";

	private static OSINTConsoleUIPlugin plugin;
	private EventMessageClient messageClient;
	private EventBroker eventBroker;
	private ConsoleImpl console;

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);

		eventBroker = new EventBroker(context);

		messageClient = new EventMessageClient(eventBroker);
		// This is set last, so getPlugin returns null until the broker and client exist, and again
		// after stop.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		messageClient.stop();
		eventBroker.stop();
		plugin = null;
	}

	public static OSINTConsoleUIPlugin getPlugin() {
		return plugin;
	}

	public ConsoleImpl getConsole() {
		// The console is created on first request, often by the first incoming message, and kept;
		// later calls return the same console.
		if (console == null) {
			console = new ConsoleImpl();
			// Registering with the workbench console manager makes the console selectable in the
			// Console view; this runs once because the field stays set.
			ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[]{console});
		}
		return console;
	}
}
