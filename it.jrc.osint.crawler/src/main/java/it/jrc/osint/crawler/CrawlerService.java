/*
 * Client entry point for crawling: create, load and save crawl configurations as streams, and
 * start a crawl for a named operation that targets a case project.
 */
package it.jrc.osint.crawler;

import it.jrc.osint.workspace.CaseProject;

import java.io.InputStream;

public interface CrawlerService
{
  public CrawlerConfiguration createConfiguration();
  
  public CrawlerConfiguration loadConfiguration( InputStream in );
  
  public InputStream saveConfiguration( CrawlerConfiguration config );
  
  public void crawl( CrawlerConfiguration config, String operationName, CaseProject targetProject );

}
