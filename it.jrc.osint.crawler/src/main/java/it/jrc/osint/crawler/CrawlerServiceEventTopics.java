/*
 * Topic strings for crawler events. CRAWL_FINISHED is built under the osint/crawler prefix, while
 * both phantom-crawler topics use a separate prefix.
 */
package it.jrc.osint.crawler;

public class CrawlerServiceEventTopics
{
  public static final String CRAWLER_TOPIC = "osint/crawler";
  
  public static final String CRAWL_FINISHED = CRAWLER_TOPIC+"/crawlFinished";
  
  public static final String PHANTOM_CRAWLER_START = "osint/phantomCrawler/started";
  
  public static final String PHANTOM_CRAWLER_FINISH = "osint/phantomCrawler/finished";

}
