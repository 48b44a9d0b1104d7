/*
 * Starts and stops the crawler bundle and hands out its shared services through static accessors.
 * On start it records the singleton and creates an event broker and a proxy client from the bundle
 * context. It then fetches the search and text extraction services from their plugins, and builds
 * and starts the crawler service with them. On stop it shuts down the proxy client and then the
 * crawler service, and only then clears the singleton. The accessors read the singleton, so they
 * work only between start and stop.
 */
package it.jrc.osint.crawler;

import it.jrc.osint.crawler.internal.CrawlerServiceImpl;
import it.jrc.osint.extract.text.TextExtractPlugin;
import it.jrc.osint.extract.text.TextExtractionService;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.search.SearchPlugin;
import it.jrc.osint.search.SearchService;
import it.jrc.osint.util.event.EventBroker;
import it.jrc.osint.util.net.ProxyServiceClient;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class CrawlerPlugin extends Plugin
{
  private static final Logger log = LogManager.getLogger( CrawlerPlugin.class.getName() );

  public static final String PLUGIN_ID = "it.jrc.osint.crawler";

  /**
   * Set in start and cleared in stop. getPlugin returns null outside that window, and the static
   * accessors below would then throw NullPointerException.
   */
  private static CrawlerPlugin plugin;

  private CrawlerServiceImpl crawlerService;
  
  private ProxyServiceClient proxyServiceClient;

  private SearchService searchService;

  private EventBroker eventBroker;
  
  private TextExtractionService textExtractionService;
      
  /*
   * (non-Javadoc)
   * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
   */
  @Override
  public void start( BundleContext context ) throws Exception
  {
    super.start( context );
    // Must be assigned before crawlerService.start, which calls
    // CrawlerPlugin.getPlugin().getStateLocation() to place its temporary directory.
    plugin = this;
    eventBroker = new EventBroker( context );
    searchService = SearchPlugin.getSearchService();
    proxyServiceClient = new ProxyServiceClient( context );
    textExtractionService = TextExtractPlugin.getTextExtractionService();
    // The service registers its CRAWL_FINISHED listener on this broker. Finished jobs post that
    // event through getEventBroker, which returns this same broker, so both ends meet on one
    // instance.
    crawlerService = new CrawlerServiceImpl( eventBroker, proxyServiceClient, searchService );
    crawlerService.start();
  }

  /*
   * (non-Javadoc)
   * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
   */
  @Override
  public void stop( BundleContext context ) throws Exception
  {
    // crawlerService.stop also stops the event broker created in start and cleans up its temporary
    // directory.
    proxyServiceClient.stop();
    crawlerService.stop();
    plugin = null;
    super.stop( context );
  }

  public static CrawlerPlugin getPlugin()
  {
    return plugin;
  }

  public static CrawlerService getCrawlerService()
  {
    return getPlugin().crawlerService;
  }

  public static TextExtractionService getTextExtractionService()
  {
    return getPlugin().textExtractionService;
  }
  
  public static EventBroker getEventBroker()
  {
    return getPlugin().eventBroker;
  }

  /**
   * CrawlerPlugin's bundle path.
   * @return String representation of CrawlerPlugin's bundle absolute path, or null if it cannot be resolved.
   */
  private String getPluginBasePath()
  {
    //get the bundle for the plugin
    Bundle bundle = Platform.getBundle( PLUGIN_ID );
    if( bundle == null )
    {
      return null;
    }
    try
    {
      //get the url to that path using the bundle
      //this is the logical path
      //this may point to actual directroy or a jar file
      URL fileurl = bundle.getEntry( "/" );
      if( fileurl == null )
      {
        return null;
      }
      URL localpath = FileLocator.resolve( fileurl );
      //convert local url to a file
      //this wil give the absolute path to the application library directory
      File f = new File( FileLocator.toFileURL( localpath ).getFile() );
      return f.getAbsolutePath();
    }
    catch( IOException ioe )
    {
      // Resolution failures are logged and fall through to the null return, the same result as a
      // missing bundle or a missing root entry.
      String message = "it.jrc.osint.crawler plugin and its resource dir not found "+" Exception: " + ioe.getMessage();
      log.error( message, ioe );
    }
    return null;
  }

  private String getPhantomExecutableName()
  {
    // Matches substrings of the lower-cased os.name, checking "win" first. For example, "Windows
    // 10" yields phantomjs.exe and "Linux" yields phantomjs. Any name that matches none of the
    // checks throws IllegalStateException.
    String os = System.getProperty( "os.name" ).toLowerCase();
    if( os.indexOf( "win" ) >= 0 )
    {
      return "phantomjs.exe";
    }
    else if( os.indexOf( "mac" ) >= 0 || os.indexOf( "linux" ) >= 0 )
    {
      return "phantomjs";
    }
    else
    {
      throw new IllegalStateException( "Unsupported OS detected" );
    }
  }

  private String getScriptBasePath()
  {
    // Appends the scripts directory name to the bundle path with the platform separator, e.g.
    // /opt/app/plugins/crawler becomes /opt/app/plugins/crawler/scripts on Linux.
    return getPluginBasePath() + File.separator + "scripts";
  }
  
  private String getJsonTempBasePath()
  {
    // Built the same way as getScriptBasePath, but for the jsontemp directory.
    return getPluginBasePath() + File.separator + "jsontemp";
  }

}
