/*
 * One format's extractor: reads the stream into the item and returns a status.
 */
package it.jrc.osint.extract.text;

import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.operations.OperationStatus;

import java.io.InputStream;

public interface TextExtractionProvider {

  public OperationStatus extract(InputStream in, DocumentMetaItem anItem); 
  
}
