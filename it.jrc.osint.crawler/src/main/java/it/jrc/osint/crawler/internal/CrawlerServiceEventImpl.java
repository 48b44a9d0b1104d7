/*
 * Mutable event object that the crawler service fills in after a job finishes and then posts on
 * the event broker. Bookmarks start as an immutable empty list, so listeners get an empty list
 * rather than null when setBookmarks is never called.
 */
package it.jrc.osint.crawler.internal;

import it.jrc.osint.crawler.CrawlerServiceEvent;
import it.jrc.osint.operations.OperationStatus;
import it.jrc.osint.search.URLBookmark;
import it.jrc.osint.util.event.SystemEventImpl;
import it.jrc.osint.workspace.CaseProject;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class CrawlerServiceEventImpl extends SystemEventImpl implements CrawlerServiceEvent
{

  private OperationStatus operationStatus;

  private CaseProject targetProject;

  private String operationName;

  private List<URLBookmark> bookmarks = Collections.emptyList();

  /**
   * A fresh random UUID for each event instance, fixed at construction.
   */
  private String correlationId = UUID.randomUUID().toString();

  public CrawlerServiceEventImpl( String topic )
  {
    super( topic );
  }

  public void setOperationStatus( OperationStatus operationStatus )
  {
    this.operationStatus = operationStatus;
  }

  public CaseProject getTargetProject()
  {
    return targetProject;
  }

  public void setTargetProject( CaseProject targetProject )
  {
    this.targetProject = targetProject;
  }

  public String getOperationName()
  {
    return operationName;
  }

  public void setOperationName( String operationName )
  {
    this.operationName = operationName;
  }

  /**
   * @see it.jrc.osint.crawler.CrawlerServiceEvent#getOperationStatus()
   */
  public OperationStatus getOperationStatus()
  {
    return operationStatus;
  }

  public void setBookmarks( List<URLBookmark> bookmarks )
  {
    this.bookmarks = bookmarks;
  }

  /**
   * @see it.jrc.osint.crawler.CrawlerServiceEvent#getBookmarks()
   */
  public List<URLBookmark> getBookmarks()
  {
    return bookmarks;
  }

  public String getCorrelationId()
  {
    return correlationId;
  }

}
