package it.jrc.osint.console;

import it.jrc.osint.console.internal.ConsoleImpl;
import it.jrc.osint.util.event.EventBroker;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class OSINTConsolePlugin implements BundleActivator {

  // The shared instance
  private static OSINTConsolePlugin plugin;

  private static BundleContext context;

  private ConsoleImpl consoleImpl;

  private EventBroker eventBroker;

  static BundleContext getContext() {
    return context;
  }

  /*
   * (non-Javadoc)
   * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
   */
  public void start(BundleContext bundleContext) throws Exception {
    // The broker must exist before ConsoleImpl, whose constructor may register a debug listener on
    // it.
    this.eventBroker = new EventBroker(bundleContext);
    this.consoleImpl = new ConsoleImpl(this.eventBroker);
    OSINTConsolePlugin.context = bundleContext;
    OSINTConsolePlugin.plugin = this;
  }

  /*
   * (non-Javadoc)
   * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
   */
  public void stop(BundleContext bundleContext) throws Exception {
    // consoleImpl is left assigned, but clearing plugin makes getConsole return null from here on.
    this.eventBroker.stop();
    OSINTConsolePlugin.context = null;
    OSINTConsolePlugin.plugin = null;
  }

  /**
   * 
   * @return the console manager that can be used to display messages to the
   *         user of the system
   */
  public static Console getConsole() {
    // Null before start and after stop, so callers must check the result.
    if (OSINTConsolePlugin.plugin != null) {
      return OSINTConsolePlugin.plugin.consoleImpl;
    }
    return null;
  }

}
