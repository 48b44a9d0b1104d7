/*
 * Implements the crawler service: configuration handling, running crawls and importing their
 * results. crawl refreshes the HTTP proxy settings, then schedules a CrawlJob with a job listener.
 * When the job is done, that listener wraps the job's operation name, bookmarks and target project
 * in a CRAWL_FINISHED event and posts it through the plugin's broker. The constructor registers an
 * inner listener on that broker for the topic, and it hands non-empty bookmark lists to the search
 * service's importer. start sets up the temporary directory; stop shuts down the broker and cleans
 * up that directory.
 */
package it.jrc.osint.crawler.internal;

import it.jrc.emmutils.HTTPStream;
import it.jrc.osint.crawler.CrawlerConfiguration;
import it.jrc.osint.crawler.CrawlerPlugin;
import it.jrc.osint.crawler.CrawlerService;
import it.jrc.osint.crawler.CrawlerServiceEvent;
import it.jrc.osint.crawler.CrawlerServiceEventTopics;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.operations.OperationStatus;
import it.jrc.osint.search.SearchService;
import it.jrc.osint.search.URLBookmark;
import it.jrc.osint.util.event.EventBroker;
import it.jrc.osint.util.event.SystemEvent;
import it.jrc.osint.util.event.TopicEventListener;
import it.jrc.osint.util.event.TopicEventListenerAdapter;
import it.jrc.osint.util.io.FileUtil;
import it.jrc.osint.util.io.PersistentMap;
import it.jrc.osint.util.io.TmpDirSupport;
import it.jrc.osint.util.net.ProxyData;
import it.jrc.osint.util.net.ProxyServiceClient;
import it.jrc.osint.workspace.CaseProject;

import java.io.InputStream;
import java.io.Writer;
import java.util.List;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

public class CrawlerServiceImpl implements CrawlerService
{
  private static final Logger log = LogManager.getLogger( CrawlerServiceImpl.class.getName() );

  private EventBroker eventBroker;
  
  /**
   * Created together with the instance so the constructor can register it. It reacts only to
   * CRAWL_FINISHED and ignores other topics.
   */
  private TopicEventListener topicEventListener = new TopicEventListenerImpl();

  private ProxyServiceClient proxyServiceClient;

  private SearchService searchService;

  private TmpDirSupport tmpDirSupport = new TmpDirSupport();

  private class TopicEventListenerImpl extends TopicEventListenerAdapter
  {
    public void handleEvent( SystemEvent event )
    {
      if( CrawlerServiceEventTopics.CRAWL_FINISHED.equals( event.getTopic() ) )
      {
        // The cast relies on CRAWL_FINISHED events being CrawlerServiceEvent objects, which is
        // what fireCrawlerServiceEvent posts.
        CrawlerServiceEvent csEvent = (CrawlerServiceEvent) event;
        importBookmarks( csEvent.getOperationName(), csEvent.getTargetProject(), csEvent.getBookmarks() );
      }
    }
  }
  
  private class JobChangeListener extends JobChangeAdapter
  {
    public JobChangeListener()
    {
    }

    /**
     * Eclipse calls done once the job has finished, whatever its result. The event is therefore
     * posted after failed or cancelled runs too, carrying whatever bookmarks the job had accepted.
     */
    public void done( IJobChangeEvent event )
    {
      super.done( event );
      CrawlJob job = (CrawlJob) event.getJob();
      // notify event broker that the operation is complete
      CrawlerServiceEventImpl serviceEvent = new CrawlerServiceEventImpl(
        CrawlerServiceEventTopics.CRAWL_FINISHED );
      serviceEvent.setOperationName( job.getOperationName() );
      serviceEvent.setOperationStatus( OperationStatus.OK_STATUS );
      serviceEvent.setBookmarks( job.getBookmarks() );
      serviceEvent.setTargetProject( job.getTargetProject() );
      fireCrawlerServiceEvent( serviceEvent );
    }
  }

  public CrawlerServiceImpl(EventBroker eventBroker, ProxyServiceClient proxyServiceClient, SearchService searchService )
  {
    this.proxyServiceClient = proxyServiceClient;
    this.searchService = searchService;
    this.eventBroker = eventBroker;
    // Subscribes only to CRAWL_FINISHED, so the inner listener imports the bookmarks of every
    // finished crawl.
    this.eventBroker.register( new String[] {CrawlerServiceEventTopics.CRAWL_FINISHED}, topicEventListener );
  }

  public void start()
  {
    // Needs CrawlerPlugin.getPlugin() to be non-null, which is why the plugin assigns its
    // singleton before calling start.
    tmpDirSupport.init( CrawlerPlugin.getPlugin().getStateLocation().toFile() );
  }

  public void stop()
  {
    if( eventBroker != null )
    {
      // The broker was created by the plugin and passed in, yet it is stopped here as part of the
      // service shutdown.
      eventBroker.stop();
    }
    tmpDirSupport.cleanup();
  }

  public void crawl( CrawlerConfiguration config, String operationName, CaseProject targetProject )
  {
    // Proxy settings are pushed to HTTPStream at the start of each crawl, so preference changes
    // take effect from the next crawl on.
    updateHttpStreamProxy();
    CrawlJob crawlJob = new CrawlJob( "HTTP Crawler ", config, operationName, targetProject );
    crawlJob.addJobChangeListener( new JobChangeListener() );
    // Marks the job as user-initiated so Eclipse shows its progress. schedule returns at once and
    // the crawl runs in the background.
    crawlJob.setUser( true );
    crawlJob.schedule();
  }

  private void fireCrawlerServiceEvent(CrawlerServiceEvent event)
  {
    // Posts through the broker held by CrawlerPlugin, the same instance this service registered
    // its listener on.
    CrawlerPlugin.getEventBroker().postEvent( event );
  }

  public CrawlerConfiguration loadConfiguration( InputStream in )
  {
    try
    {
      PersistentMap map = new PersistentMap( CrawlerConfiguration.CONTENT_TYPE_ID );
      // A false result from load yields null. Exceptions are logged and also yield null, and the
      // stream is closed on every path.
      boolean loadsuccess = map.load( in );
      if( !loadsuccess )
      {
        return null;
      }
      return new CrawlerConfigurationImpl( map );
    }
    catch( Throwable t )
    {
      log.error( "Failed to load crawler configuration", t );
    }
    finally
    {
      FileUtil.close( in );
    }
    return null;
  }

  public InputStream saveConfiguration( CrawlerConfiguration config )
  {
    Writer outWriter = null;
    try
    {
      // Only CrawlerConfigurationImpl can be saved. Any other implementation fails the cast, which
      // is logged, and the method returns null.
      CrawlerConfigurationImpl configImpl = (CrawlerConfigurationImpl) config;
      PersistentMap map = (PersistentMap) configImpl.getPersistenceObject();
      return map.save();
    }
    catch( Throwable t )
    {
      log.error( "Failed to save crawler configuration", t );
    }
    finally
    {
      FileUtil.close( outWriter );
    }
    return null;
  }

  public CrawlerConfiguration createConfiguration()
  {
    return new CrawlerConfigurationImpl();
  }

  private void updateHttpStreamProxy()
  {
    if( proxyServiceClient == null )
    {
      return;
    }
    // When HTTP proxying is enabled, the host, the port as a string, the bypass list and the
    // credentials go to HTTPStream. Otherwise HTTPStream.disableProxy is called.
    if( proxyServiceClient.isProxyEnabled( "HTTP" ) )
    {
      ProxyData pd = proxyServiceClient.getProxyData( "HTTP" );
      HTTPStream.setProxy( pd.getProxyHost(), Integer.toString( pd.getProxyPort() ), pd.getNonProxiedHostsList(), pd
        .getUserId(), pd.getUserPassword() );
    }
    else
    {
      HTTPStream.disableProxy();
    }
  }

  private void importBookmarks( String operationName, CaseProject targetProject, List<URLBookmark> bookmarks )
  {
    // Empty results are skipped, so the importer is called only when a crawl kept at least one
    // bookmark.
    if( !bookmarks.isEmpty() )
    {
      searchService.getImporter().importBookmarks( operationName, targetProject, bookmarks );
    }
  }

}
