/*
 * Plug-in activator that holds the running instance and the event broker it creates on start, and
 * passes through to the crawler, workspace and search services of other plug-ins. The broker is
 * created before the instance is published in start, and stopped before the instance is cleared in
 * stop.
 */
package it.jrc.osint.crawler.ui;

import it.jrc.osint.crawler.CrawlerPlugin;
import it.jrc.osint.crawler.CrawlerService;
import it.jrc.osint.search.SearchPlugin;
import it.jrc.osint.search.SearchService;
import it.jrc.osint.util.event.EventBroker;
import it.jrc.osint.workspace.WorkspacePlugin;
import it.jrc.osint.workspace.WorkspaceService;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class CrawlerUIPlugin extends AbstractUIPlugin {

  public static final String PLUGIN_ID = "it.jrc.osint.crawler.ui"; //$NON-NLS-1$

  // The shared instance
  private static CrawlerUIPlugin plugin;

  private EventBroker eventBroker;

  public CrawlerUIPlugin() {
  }

  @Override
  public void start(BundleContext context) throws Exception {
    super.start(context);
    // The broker is created from the bundle context before plugin is assigned, so getEventBroker
    // never sees an instance without its broker.
    this.eventBroker = new EventBroker(context);
    plugin = this;
  }

  @Override
  public void stop(BundleContext context) throws Exception {
    if (eventBroker != null)
      eventBroker.stop();
    super.stop(context);
    // Cleared after stopping, so getPlugin returns null once the bundle has stopped.
    plugin = null;
  }

  /**
   * Returns the shared instance
   * 
   * @return the shared instance
   */
  public static CrawlerUIPlugin getPlugin() {
    return plugin;
  }

  public static EventBroker getEventBroker() {
    // Goes through the static instance, so calling this before start or after stop fails because
    // getPlugin returns null.
    return getPlugin().eventBroker;
  }

  public static CrawlerService getCrawlerService() {
    return CrawlerPlugin.getCrawlerService();
  }

  public static WorkspaceService getWorkspaceService() {
    return WorkspacePlugin.getWorkspaceService();
  }
  
  public static SearchService getSearchService() {
    return SearchPlugin.getSearchService();
  }
  
}
