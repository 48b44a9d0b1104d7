/*
 * Runs one crawl as an Eclipse background job and keeps the resulting bookmarks. run copies the
 * configured sites into a BookmarkCrawler set up with the configured depth, worker count and
 * delay, then starts it and calls sync. Each collected bookmark then passes through optional
 * include and exclude URL filters. Kept bookmarks accumulate in a list that getBookmarks returns
 * directly, so it should be read once the job is done. The service's job listener does this and
 * posts the list together with the operation name and target project.
 */
package it.jrc.osint.crawler.internal;

import it.jrc.osint.console.OSINTConsolePlugin;
import it.jrc.osint.crawler.CrawlerConfiguration;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.search.URLBookmark;
import it.jrc.osint.util.URLFilter;
import it.jrc.osint.util.URLUtil;
import it.jrc.osint.util.io.FileUtil;
import it.jrc.osint.workspace.CaseProject;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class CrawlJob extends Job
{
  private static final Logger log = LogManager.getLogger( CrawlJob.class.getName() );

  private CrawlerConfiguration config;

  /**
   * Filled only by run. It is empty until then, and partial if run throws part way through the
   * filter loop.
   */
  private List<URLBookmark> bookmarks = new ArrayList<URLBookmark>();
  
  private CaseProject targetProject;
  
  private String operationName;

  public CrawlJob( String jobName, CrawlerConfiguration config, String operationName, CaseProject targetProject )
  {
    super( jobName );
    this.config = config;
    this.operationName = operationName;
    this.targetProject = targetProject;
  }

  public List<URLBookmark> getBookmarks()
  {
    return bookmarks;
  }
  
  public String getOperationName()
  {
    return operationName;
  }
  
  public CaseProject getTargetProject()
  {
    return targetProject;
  }

  @Override
  protected IStatus run( IProgressMonitor monitor )
  {
    log.debug( "user.dir:" + System.getProperty( "user.dir" ) );
    // Progress is indeterminate. The monitor is also handed to the crawler, which shows the
    // running page count and calls cancel once the user cancels.
    monitor.beginTask( "Crawling ", IProgressMonitor.UNKNOWN );
    FileWriter out = null;
    try
    {
      ArrayList<String> urls = new ArrayList<String>();
      urls.addAll( config.getSites() );
      // BookmarkCrawler keys its bookmarks by link, so each URL appears at most once in
      // crawledBookmarks.
      BookmarkCrawler crawler = new BookmarkCrawler( urls, config.getMaxDepth(), config.getWorkersPerSite(), config.getRandomDelayMs(), monitor );
      crawler.start();
      crawler.sync();
      monitor.subTask( "Importing crawled bookmarks" );
      List<URLBookmark> crawledBookmarks = crawler.getBookmarks();
      URLFilter includeFilter = null;
      // A null or empty pattern means no filter. Otherwise the single pattern is wrapped in a
      // one-element array for URLUtil.createFilter; the exclude pattern below is handled the same
      // way.
      if( config.getIncludePattern()!=null && !"".equals( config.getIncludePattern() ) )
      {
        String filterPatterns[]={ config.getIncludePattern() };
        includeFilter = URLUtil.createFilter(filterPatterns );
      }
      URLFilter excludeFilter = null;
      if( config.getExcludePattern()!=null && !"".equals( config.getExcludePattern() ) )
      {
        String filterPatterns[]={ config.getExcludePattern() };
        excludeFilter = URLUtil.createFilter(filterPatterns );
      }
      for( Iterator<URLBookmark> bmIterator = crawledBookmarks.iterator(); bmIterator.hasNext(); )
      {
        // A bookmark is kept only if it matches the include filter (when set) and does not match
        // the exclude filter (when set). Exclusion wins, so a URL matching both is dropped and
        // reported on the console.
        boolean addBookmark = true;
        URLBookmark bm = bmIterator.next();
        if( includeFilter != null && !includeFilter.matches( bm.getURL() ) )
        {
          addBookmark = false;
        }
        if( excludeFilter != null && excludeFilter.matches( bm.getURL() ) )
        {
          addBookmark = false;
        }
        if( addBookmark )
        {
          bookmarks.add( bm );
        }
        else
        {
          OSINTConsolePlugin.getConsole().info( "Bookmark with URL " + bm.getURL() + " filtered out due to settings in crawler configuration" );
        }
      }
    }
    catch( Exception e )
    {
      // Any failure is logged and ends the job with CANCEL_STATUS. Bookmarks already accepted stay
      // in the list.
      log.error( "Exception occurred during crawl operation", e );
      return Status.CANCEL_STATUS;
    }
    finally
    {
      // Runs on both the normal and the error path, so the progress monitor is closed either way.
      monitor.done();
      FileUtil.close(out);
    }
    return Status.OK_STATUS;
  }

}
