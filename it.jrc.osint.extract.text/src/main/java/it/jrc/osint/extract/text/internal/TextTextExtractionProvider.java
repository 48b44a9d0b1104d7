/*
 * Reads the whole input stream as UTF-8 into the item's text and sets its text-extracted flag. On
 * any failure it returns a TEXT_EXTRACTION_FAILED status, also stored in the item's error
 * metadata, and clears the flag; otherwise it returns the OK status.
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
import it.jrc.osint.util.io.FileReaderUtil;
import it.jrc.osint.util.io.FileUtil;

import java.io.InputStream;

public class TextTextExtractionProvider implements
		TextExtractionProvider {

	private static final Logger log = LogManager.getLogger(TextTextExtractionProvider.class
			.getCanonicalName());
	
	public TextTextExtractionProvider() {
		
	}
	
	@Override
	public OperationStatus extract(InputStream in, DocumentMetaItem anItem) {
		OperationStatus resultStatus = OperationStatus.OK_STATUS;	
		
		ErrorStatusMetaData emd = new ErrorStatusMetaData(anItem);
		RepositoryMetaData rmd = new RepositoryMetaData(anItem);		
		
		try {
			FileReaderUtil readerUtil = new FileReaderUtil();
			// The charset is fixed, whatever the file's real encoding.
			String text = readerUtil.read(in, "UTF-8");
			anItem.setText(text);
			rmd.setTextExtracted(true);
		} catch (Throwable t) {
			// Catching Throwable turns errors as well as exceptions into a failed status instead
			// of letting them propagate.
			resultStatus = new OperationStatus(ErrorConditions.getErrorConditions().getErrorCondition(ErrorConditions.TEXT_EXTRACTION_FAILED, t));
			emd.setOperationStatus(resultStatus);
			rmd.setTextExtracted(false);
			log.error("Failed to extract text", t);
			return resultStatus;
		} finally {
			// Closes the stream on every path; TextExtractionServiceImpl.extract closes it again
			// in its own finally.
			FileUtil.close(in);
		}
		
		
		return resultStatus;
	}


}
