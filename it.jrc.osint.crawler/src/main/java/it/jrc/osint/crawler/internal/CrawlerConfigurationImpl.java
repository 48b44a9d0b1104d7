/*
 * Stores every crawler setting in one PersistentMap keyed by string constants, and
 * getPersistenceObject hands out that same map for saving. The no-argument constructor fills in
 * defaults. The map constructor adopts a loaded map, upgrading older versions first. Each setter
 * writes the map and then calls modelChanged so the editor model learns of the edit. Typed getters
 * cast the stored objects back, so a key holding another type raises ClassCastException.
 */
package it.jrc.osint.crawler.internal;

import it.jrc.osint.crawler.CrawlerConfiguration;
import it.jrc.osint.util.WorkspaceFileEditorModelImpl;
import it.jrc.osint.util.io.PersistentMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CrawlerConfigurationImpl extends WorkspaceFileEditorModelImpl implements CrawlerConfiguration
{
  private static final long serialVersionUID = -6924910435961379684L;

  /**
   * The map constructor treats any loaded map with a lower version than this as an old one to
   * upgrade.
   */
  private static final int VERSION = 1;

  private static final String SITES = "sites";

  private static final String RANDOM_DELAY_MS = "randomDelayMs";

  private static final String MAX_DEPTH = "maxDepth";

  private static final String MIN_TEXT_SIZE = "minTextSize";

  private static final String WORKERS_PER_SITE = "workersPerSite";
  
  private static final String EXCLUDE_PATTERN = "excludePattern";
  
  private static final String INCLUDE_PATTERN = "includePattern";

  private PersistentMap map;

  CrawlerConfigurationImpl()
  {
    map = new PersistentMap( CONTENT_TYPE_ID, VERSION );
    map.put( SITES, new ArrayList<String>() );
    // Defaults are a 2500 ms delay, depth 1, one worker, no sites and empty patterns. CrawlJob
    // treats the empty patterns as no filtering.
    map.put( RANDOM_DELAY_MS, 2500 );
    map.put( MAX_DEPTH, 1 );
    map.put( MIN_TEXT_SIZE, 200 );
    map.put( WORKERS_PER_SITE, 1 );
    map.put( EXCLUDE_PATTERN, "" );
    map.put( INCLUDE_PATTERN, "" );
  }

  CrawlerConfigurationImpl( PersistentMap map )
  {
    // Maps saved before version 1 may lack the pattern keys. Any missing key is added as an empty
    // string, and the map is then marked with the current version.
    if( map.getVersion() < VERSION )
    {
      if( !map.containsKey( EXCLUDE_PATTERN ) )
      {
        map.put( EXCLUDE_PATTERN, "" );
      }
      if( !map.containsKey( INCLUDE_PATTERN ) )
      {
        map.put( INCLUDE_PATTERN, "" );
      }
      map.setVersion( VERSION );
    }
    this.map = map;
  }
  
  public void setExcludePattern( String pattern )
  {
    map.put( EXCLUDE_PATTERN, pattern );
    modelChanged();
  }

  public String getExcludePattern()
  {
    return (String) map.get( EXCLUDE_PATTERN );
  }
  
  public void setIncludePattern( String pattern )
  {
    map.put( INCLUDE_PATTERN, pattern );
    modelChanged();
  }

  public String getIncludePattern()
  {
    return (String) map.get( INCLUDE_PATTERN );
  }

  public void setRandomDelayMs( int randomDelayMs )
  {
    map.put( RANDOM_DELAY_MS, randomDelayMs );
    modelChanged();
  }

  public int getRandomDelayMs()
  {
    return (Integer) map.get( RANDOM_DELAY_MS );
  }

  public void addSite( String site )
  {
    // Null and empty input is ignored. Both the duplicate check and the stored value use the
    // trimmed text, so " a.com " is not added when "a.com" is present. modelChanged fires only
    // when a site is actually added.
    if( site == null || "".equals( site ) )
      return;
    if( !hasSite( site.trim() ) )
    {
      getSites().add( site.trim() );
      modelChanged();
    }
  }

  private boolean hasSite( String site )
  {
    return getSites().contains( site );
  }

  public void setSite( int index, String site )
  {
    // Unlike addSite, this does no trimming or duplicate check. List.set throws
    // IndexOutOfBoundsException for an index outside 0 to size-1.
    getSites().set( index, site );
    modelChanged();
  }

  public void removeSite( String site )
  {
    // modelChanged fires even when the site was not in the list.
    getSites().remove( site );
    modelChanged();
  }

  public int getMaxDepth()
  {
    return (Integer) map.get( MAX_DEPTH );
  }

  public List<String> getSites()
  {
    // Returns the live list stored in the map, so changes made through it alter the configuration
    // without calling modelChanged.
    return (List<String>) map.get( SITES );
  }

  public String[] getSitesArray()
  {
    // The array is sized to match the list, so toArray fills and returns that same array.
    String[] sites = new String[ getSites().size() ];
    sites = getSites().toArray( sites );
    return sites;
  }

  public int getWorkersPerSite()
  {
    return (Integer) map.get( WORKERS_PER_SITE );
  }

  public void setMaxDepth( int maxDepth )
  {
    map.put( MAX_DEPTH, maxDepth );
    modelChanged();
  }

  public void setWorkersPerSite( int workersPerSite )
  {
    map.put( WORKERS_PER_SITE, workersPerSite );
    modelChanged();
  }

  @Override
  protected Serializable getPersistenceObject()
  {
    // Returns the live map itself, which saveConfiguration in the service casts back and saves.
    return map;
  }

}
