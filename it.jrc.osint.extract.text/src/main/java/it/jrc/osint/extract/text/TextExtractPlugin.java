/*
 * Bundle activator that owns the bundle's text extraction service. start records the context and
 * the shared instance, creates the event broker, seeds the preferences and starts the service. The
 * static accessors reach all of these through the shared instance, so they only work between start
 * and stop. Providers declared under the textExtractionProvider extension point are registered
 * lazily, on the first request for the service, not during start.
 */
package it.jrc.osint.extract.text;

import it.jrc.osint.extract.ExtractPlugin;
import it.jrc.osint.extract.ExtractionService;
import it.jrc.osint.extract.text.internal.TextExtractionServiceImpl;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.event.EventBroker;
import it.jrc.osint.workspace.WorkspacePlugin;
import it.jrc.osint.workspace.WorkspaceService;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class TextExtractPlugin  implements BundleActivator {

  private static final Logger log=LogManager.getLogger(TextExtractPlugin.class.getCanonicalName());

  // The plug-in ID
  public static final String PLUGIN_ID = "it.jrc.osint.extract.text";

  private final static String TEXT_EXTRACTION_PROVIDER_EXTENSION_ID="textExtractionProvider";


  /**
   * This is static so that the package-level getContext works without an instance; it is set in
   * start and cleared in stop.
   */
  private static BundleContext context;

  private static TextExtractPlugin plugin;

  private TextExtractionServiceImpl textExtractionService; 
  /**
   * Guards the one-time extension scan and is set while holding the object's lock in
   * loadTextExtractorExtensions.
   */
  private boolean extensionsLoaded;

  private EventBroker eventBroker;

  static BundleContext getContext() {
    return context;
  }

  public static EventBroker getEventBroker() {
    return getPlugin().eventBroker;
  }

  /*
   * (non-Javadoc)
   * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
   */
  public void start(BundleContext bundleContext) throws Exception {
    context = bundleContext;
    plugin = this;
    eventBroker=new EventBroker(context);
    // Runs before the service is created, so the extraction mode default is already stored in the
    // instance and default scopes.
    initPreferences();
    textExtractionService=new TextExtractionServiceImpl(eventBroker,getWorkspaceService());
    textExtractionService.start();
  }
  /*
   * (non-Javadoc)
   * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
   */
  public void stop(BundleContext bundleContext) throws Exception {
    eventBroker.stop();
    context = null;
    plugin=null;
  }

  /**
   * Returns a new wrapper on each call; the values themselves live in the Eclipse preference
   * nodes, not in this object.
   */
  public TextExtractionPreferences getPreferences(){
    return new TextExtractionPreferences(PLUGIN_ID);
  }

  /**
   * Returns the shared instance
   *
   * @return the shared instance
   */
  public static TextExtractPlugin getPlugin() {
    return plugin;
  }

  public static TextExtractionService getTextExtractionService(){
    return getPlugin().obtainService();
  }

  public static WorkspaceService getWorkspaceService(){
    return WorkspacePlugin.getWorkspaceService();
  }

  public static ExtractionService getEntityExtractionService(){
    return ExtractPlugin.getExtractionService();
  }

  /**
   * Every call goes through the lazy loader, but after the first call the flag makes the loader
   * return at once.
   */
  private TextExtractionService obtainService(){
    loadTextExtractorExtensions();
    return textExtractionService;
  }

  /**
   * synchronized so that concurrent first callers scan only once. The flag is set before the scan,
   * so a failure part way through is never retried, and providers registered before the failure
   * stay registered.
   */
  private synchronized void loadTextExtractorExtensions() {

    if (extensionsLoaded)
      return;

    extensionsLoaded=true;
    try{
      // The extension point id is the plugin id followed by ".textExtractionProvider".
      IConfigurationElement[] config = Platform.getExtensionRegistry().getConfigurationElementsFor(PLUGIN_ID + "." +TEXT_EXTRACTION_PROVIDER_EXTENSION_ID);
      for (IConfigurationElement e : config) {
        Object o =  e.createExecutableExtension("class");

        String contentType= e.getAttribute("contentType");
        String fileExtensions= e.getAttribute("fileExtensions");

        String[] fExtensions=null;
        // "pdf,doc" splits into ["pdf","doc"]; pieces are not trimmed, so "pdf, doc" gives " doc"
        // with a leading space.
        if (fileExtensions!=null){
          fExtensions=fileExtensions.split(",");
        }

        // An element is skipped silently if its class is not a TextExtractionProvider or if it
        // declares neither a content type nor file extensions.
        if (o instanceof TextExtractionProvider && (contentType!=null || fExtensions!=null))
        {
          textExtractionService.register(contentType,fExtensions,(TextExtractionProvider)o);
        }
      }
    }catch(Exception e){
      // A single exception, for example from createExecutableExtension, stops the processing of
      // all remaining elements and is only logged.
      log.error("Failed to load text extractor extensions", e);
    }
  }

  private void initPreferences(){
    TextExtractionPreferences tePrefs=new TextExtractionPreferences(PLUGIN_ID);
    tePrefs.init();
  }

}
