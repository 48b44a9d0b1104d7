/*
 * Defines the editable crawl settings: seed sites, link depth, workers per site, random delay
 * between downloads, and URL include and exclude patterns. It extends WorkspaceFileEditorModel.
 * The shown implementation reports each change through modelChanged and exposes a persistence
 * object, which the service saves.
 */
package it.jrc.osint.crawler;

import it.jrc.osint.util.WorkspaceFileEditorModel;

import java.util.List;

public interface CrawlerConfiguration extends WorkspaceFileEditorModel
{
  /**
   * Passed to PersistentMap both when a new configuration is built and when a saved one is loaded.
   */
  public static final String CONTENT_TYPE_ID = "it.jrc.osint.contenttype.CrawlerConfig";
  
  public abstract void setRandomDelayMs( int randomDelayMs );

  public abstract int getRandomDelayMs();

  public abstract void addSite( String site );

  /**
   * Replaces the site at position i in the list rather than appending.
   */
  public abstract void setSite( int i, String site );

  public abstract void removeSite( String site );

  public abstract int getMaxDepth();

  public abstract List<String> getSites();

  public abstract String[] getSitesArray();

  public abstract int getWorkersPerSite();

  public abstract void setMaxDepth( int maxDepth );

  public abstract void setWorkersPerSite( int workersPerSite );

  public abstract String getExcludePattern();

  public abstract void setExcludePattern( String pattern );
  
  public abstract String getIncludePattern();

  public abstract void setIncludePattern( String pattern );

}
