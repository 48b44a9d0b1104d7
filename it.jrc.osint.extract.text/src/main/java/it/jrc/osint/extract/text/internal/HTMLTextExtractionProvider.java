/*
 * Turns an HTML stream into the item's text, title, description and guid. extract reads the
 * extraction mode preference and chooses between the content filter and the all-text filter.
 * performExtract then fixes the encoding, parses the document, runs the filter and writes the
 * results onto the item, recording success or failure in the repository and error-status metadata.
 * Failures come back as a status instead of being thrown, and the stream is passed to
 * FileUtil.close in every case.
 */
package it.jrc.osint.extract.text.internal;

import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;

import it.jrc.emmutils.Utils;
import it.jrc.htmlparser.HTMLDocument;
import it.jrc.htmlparser.HTMLDocumentBuilder;
import it.jrc.htmlparser.TextFilter;
import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.extract.text.ErrorConditions;
import it.jrc.osint.extract.text.TextExtractPlugin;
import it.jrc.osint.extract.text.TextExtractionPreferences;
import it.jrc.osint.extract.text.TextExtractionProvider;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.metadata.AcquisitionMetaData;
import it.jrc.osint.metadata.ErrorStatusMetaData;
import it.jrc.osint.metadata.RepositoryMetaData;
import it.jrc.osint.operations.OperationStatus;
import it.jrc.osint.util.io.FileUtil;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class HTMLTextExtractionProvider implements TextExtractionProvider {

  
  private static final Logger log = LogManager.getLogger(HTMLTextExtractionProvider.class.getCanonicalName());

  @Override
  public OperationStatus extract(InputStream in, DocumentMetaItem anItem) {
    TextExtractionPreferences prefs=TextExtractPlugin.getPlugin().getPreferences();
    // With no preferences object, full-text mode is used.
    if (prefs==null)
      return performExtract(in,anItem,false);
    // Content mode applies only when the stored mode is exactly emmHTMLExtractionMode; any other
    // value, including the seeded default, selects full-text extraction.
    if (prefs.useContentTextExtractionMode())
      return performExtract(in,anItem,true);
    else
      return performExtract(in,anItem,false);
  }


  private OperationStatus performExtract(InputStream in, DocumentMetaItem anItem, boolean contentPageExtraction) {
    String text=null;
    // Stays OK unless one of the failure branches below replaces it.
    OperationStatus resultStatus=OperationStatus.OK_STATUS;
    ErrorStatusMetaData emd=new ErrorStatusMetaData(anItem);
    RepositoryMetaData rmd=new RepositoryMetaData(anItem);
    try{
      // The encoding must be chosen before parsing, because both read the same stream; the
      // charset detector needs mark/reset to give the bytes it reads back to the parser.
      in=new BufferedInputStream(in);
      String encoding=determineEncoding(in,anItem);
      HTMLDocumentBuilder docBuilder=new HTMLDocumentBuilder();
      HTMLDocument theDoc=docBuilder.parse(in,encoding);
      String title=theDoc.getTitle();
      // The title is set straight after parsing, so it remains on the item even if the text filter
      // then fails.
      anItem.setTitle(title);
      TextFilter textFilter=new TextFilter();
      boolean parsingSuccess=false;
      // The flag chosen in extract selects the filter method; both return whether filtering
      // succeeded, and the plain text is read only in that case.
      if (contentPageExtraction)
        parsingSuccess=textFilter.parse(theDoc,null);
      else
        parsingSuccess=textFilter.parseAllText(theDoc,null);
      if (parsingSuccess){
        text=textFilter.getPlainText();
        // Whitespace-only text counts as a failure: "  \n" trims to "" and takes the error branch.
        if (text!=null && !"".equals(text.trim())){
          anItem.setText(text);
          // A description shorter than 30 characters, such as a 12-character summary, is replaced
          // by the filter's description; one of 30 characters or more is kept.
          if (anItem.getDescription() == null || anItem.getDescription().equals("")
              || anItem.getDescription().length()<30){
            anItem.setDescription(textFilter.getDescription());
          }
          // The guid is derived from the extracted text, not from the link or any earlier guid.
          anItem.setGuid(Utils.createGuid(text));
          rmd.setTextExtracted(true);
        }
        else{
          log.error("Text Extraction failed for item:"+anItem.getResourceId());
          resultStatus = new OperationStatus(
            4,
            ErrorConditions.getErrorConditions().getErrorCondition(
              ErrorConditions.TEXT_EXTRACTION_FAILED));
          emd.setOperationStatus(resultStatus);
          rmd.setTextExtracted(false);
        }
      }
      else{
        resultStatus = new OperationStatus(
          4,
          ErrorConditions.getErrorConditions().getErrorCondition(
            ErrorConditions.TEXT_EXTRACTION_FAILED));
        emd.setOperationStatus(resultStatus);
        rmd.setTextExtracted(false);
      }
    }catch(Throwable t){
      log.error("Failed to extract text from html for link: "+anItem.getLink(), t);
      resultStatus = new OperationStatus(
        4,
        ErrorConditions.getErrorConditions().getErrorCondition(
          ErrorConditions.TEXT_EXTRACTION_FAILED,t));
      emd.setOperationStatus(resultStatus);
      rmd.setTextExtracted(false);

    }finally{
      // in now refers to the buffered wrapper, and closing it also closes the stream passed in.
      FileUtil.close(in);
    }
    return resultStatus;
  }


  /**
   * Returns UTF-8 unless the item's acquisition source is "Import local disk". Only in that case
   * does ICU's CharsetDetector run, and its match name replaces the default when it is non-empty.
   * A detection error is logged and the default is kept.
   */
  private String determineEncoding(InputStream in, DocumentMetaItem metaItem){
    String encoding="UTF-8";
    AcquisitionMetaData amd=new AcquisitionMetaData(metaItem);
    String acquisitionSource=amd.getSource();
    if (acquisitionSource!=null && !"".equals(acquisitionSource) && "Import local disk".equals(acquisitionSource)){
      try{
        CharsetDetector detector=new CharsetDetector();
        detector.setText(in);
        CharsetMatch cm=detector.detect();
        String detectedEncdoing=cm.getName();
        if (detectedEncdoing!=null && !"".equals(detectedEncdoing))
          encoding=detectedEncdoing;

      }
      catch (Throwable t) {
        log.error("Failed to determine text encoding",t);
      }
    }
    return encoding;
  }
}
