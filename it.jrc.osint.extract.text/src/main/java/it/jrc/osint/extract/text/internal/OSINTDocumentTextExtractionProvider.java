/*
 * Reads a document stored as an RSS feed and copies the first feed item's fields onto the RSSItem
 * held by the given metadata item. Success or failure is recorded through repository and
 * error-status metadata, and any problem is returned as a status rather than thrown. The stream is
 * passed to FileUtil.close in every case.
 */
package it.jrc.osint.extract.text.internal;

import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.extract.text.ErrorConditions;
import it.jrc.osint.extract.text.TextExtractionProvider;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.metadata.ErrorStatusMetaData;
import it.jrc.osint.metadata.RepositoryMetaData;
import it.jrc.osint.operations.OperationStatus;
import it.jrc.osint.util.io.FileUtil;
import it.jrc.rss.RSS;
import it.jrc.rss.RSSItem;
import it.jrc.rss.RSSParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public class OSINTDocumentTextExtractionProvider implements TextExtractionProvider {

  private static Logger log=LogManager.getLogger(OSINTDocumentTextExtractionProvider.class.getCanonicalName());

  
  @SuppressWarnings("resource")
  @Override
  public OperationStatus extract(InputStream in, DocumentMetaItem anItem) {
    RSSItem item=anItem.getItem();
    // Both metadata wrappers are built over a new DocumentMetaItem around the same RSSItem, not
    // over anItem itself.
    RepositoryMetaData rmd=new RepositoryMetaData(new DocumentMetaItem(item));
    ErrorStatusMetaData emd=new ErrorStatusMetaData(new DocumentMetaItem(item));
    OperationStatus resultStatus=OperationStatus.OK_STATUS;
    try{
      RSSParser rssParser=new RSSParser();
      // The stream is decoded as UTF-8 here.
      RSS rss=rssParser.parse(new InputStreamReader(in,"UTF-8"));
      Vector<RSSItem> items=rss.getItems();
      // Only the first feed item is used and any later ones are ignored. An empty feed gives
      // RSS_ITEM_NOT_FOUND instead of an exception.
      if (items.size()>0){
        RSSItem loadedItem=items.get(0);
        // Fields are copied one by one onto the existing item, so other holders of that item see
        // the loaded values.
        item.setTitle(loadedItem.getTitle());
        item.setGuid(loadedItem.getGuid());
        item.setLink(loadedItem.getLink());
        item.setText(loadedItem.getText());
        item.setLanguage(loadedItem.getLanguage());
        item.setContentType(loadedItem.getContentType());
        item.setPubDate(loadedItem.getPubDate());
        item.setLastModified(loadedItem.getLastModified());
        rmd.setTextExtracted(true);
      }else{
        resultStatus = new OperationStatus(
          ErrorConditions.getErrorConditions().getErrorCondition(
            ErrorConditions.RSS_ITEM_NOT_FOUND));
        emd.setOperationStatus(resultStatus);
        rmd.setTextExtracted(false);
      }
    }catch(Throwable t){
      // Any Throwable, including a parse failure or an unsupported encoding, becomes
      // TEXT_EXTRACTION_FAILED with the cause attached.
      log.error("Failed to extract text from RSSItem", t);
      resultStatus = new OperationStatus(
        ErrorConditions.getErrorConditions().getErrorCondition(
          ErrorConditions.TEXT_EXTRACTION_FAILED,t));
      emd.setOperationStatus(resultStatus);
      rmd.setTextExtracted(false);
    }finally{
      FileUtil.close(in);
    }
    return resultStatus;
  }

}
