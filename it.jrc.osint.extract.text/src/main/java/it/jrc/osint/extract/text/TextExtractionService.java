/*
 * Text extraction front: detects a stream's content type, reports whether a content type is
 * extractable, and extracts text into an item.
 */
package it.jrc.osint.extract.text;

import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.operations.OperationStatus;

import java.io.InputStream;

public interface TextExtractionService {

  public OperationStatus extract(InputStream resource, String contentType, DocumentMetaItem anItem);
  public boolean canExtract(String contentType);
  
  public String detectContentType(InputStream in, String fileName);

}
