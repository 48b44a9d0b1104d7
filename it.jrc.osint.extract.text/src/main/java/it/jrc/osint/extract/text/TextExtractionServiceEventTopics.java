/*
 * Event topic names for text extraction; the success and failure topics share the
 * "osint/textExtraction" prefix.
 */
package it.jrc.osint.extract.text;

public class TextExtractionServiceEventTopics {

  public static final String TEXT_EXTRACTION_TOPIC="osint/textExtraction";

  public static final String TEXT_EXTRACTION_SUCCESS=TEXT_EXTRACTION_TOPIC+"/extractionSuccess";
  public static final String TEXT_EXTRACTION_FAILED=TEXT_EXTRACTION_TOPIC+"/extractionFailed";

}
