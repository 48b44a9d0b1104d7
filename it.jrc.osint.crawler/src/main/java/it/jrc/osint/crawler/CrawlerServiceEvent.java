/*
 * Event posted when a crawl finishes. It carries the operation name, status, target case project
 * and the bookmarks kept after filtering, so listeners can import them.
 */
package it.jrc.osint.crawler;

import it.jrc.osint.operations.OperationStatus;
import it.jrc.osint.search.URLBookmark;
import it.jrc.osint.util.event.SystemEvent;
import it.jrc.osint.workspace.CaseProject;

import java.util.List;

public interface CrawlerServiceEvent extends SystemEvent
{
  public OperationStatus getOperationStatus();

  public CaseProject getTargetProject();

  public String getOperationName();

  public List<URLBookmark> getBookmarks();

}
