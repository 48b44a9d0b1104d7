package it.jrc.osint.crawler.internal;

import it.jrc.emmcrawler.Crawler;
import it.jrc.osint.crawler.CrawlerPlugin;
import it.jrc.osint.search.URLBookmark;
import it.jrc.osint.search.internal.URLBookmarkImpl;
import it.jrc.rss.RSSItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Collects each crawled RSS item link as one URL bookmark, keyed by URL.
 */
public class BookmarkCrawler extends Crawler
{  
  private IProgressMonitor monitor;

  private Map<String, URLBookmark> bookmarks = new HashMap<String, URLBookmark>();

  /**
   * We use an unlimited number of domains. 
   * @param initialURLs - list with the URLs to start crawling from.
   * @param maxDepth - how deep in the hierarchy to search for links.
   * @param nWorkers - number of threads to perform the downloads.
   * @param randomDelay - random delay between downloads.
   * @param monitor - progress monitor used to report progress and check for cancellation, may be null.
   */
  public BookmarkCrawler( ArrayList<String> initialURLs, int maxDepth, int nWorkers, int randomDelay, IProgressMonitor monitor )
  {
    super( initialURLs, maxDepth, null );
    this.monitor = monitor;
    setWorkers( nWorkers );
    setRandomDelay(randomDelay);
    setHtmlType( "rss" );
  }

  public List<URLBookmark> getBookmarks()
  {
    // Returns a new list each call, in HashMap order rather than crawl order.
    List<URLBookmark> resultingBookmarks = new ArrayList<URLBookmark>();
    resultingBookmarks.addAll( bookmarks.values() );
    return resultingBookmarks;
  }

  @Override
  public void newItem( RSSItem item )
  {
    String url = item.getLink();
    // Repeated links are dropped, so the first title seen for a URL is kept.
    if( !bookmarks.containsKey( url ) )
    {
      URLBookmark newBookmark = new URLBookmarkImpl( item.getLink() );
      newBookmark.setCreationTimestamp( new Date() );
      newBookmark.setTitle( item.getTitle() );
      newBookmark.setSearchEngine( "HTTP Web Crawler" );
      bookmarks.put( url, newBookmark );
    }
    if( monitor != null )
    {
      // The count is of distinct URLs, not of fetches.
      monitor.subTask( bookmarks.size() + " pages downloaded." );
      // Cancellation is only checked as items arrive.
      if( monitor.isCanceled() )
      {
        cancel();
      }
    }
  }

  @Override
  public void finished()
  {
  }

  @Override
  protected boolean canExtract( String contentType )
  {
    // Only content types the text extraction service can handle are processed.
    return CrawlerPlugin.getTextExtractionService().canExtract( contentType );
  }

}
