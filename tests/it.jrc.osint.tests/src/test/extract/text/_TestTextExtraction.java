/*
 * Tests the text extraction service against sample files in a "test" folder under the working
 * directory. A one-time class setup fetches the service and builds that folder path, which every
 * test then reads. Extraction tests pick files by name suffix and run each one through the service
 * with a prepared metadata item. They pass only if every file's text starts with the expected
 * phrase and is flagged as extracted. Content type detection is only logged, not asserted.
 */
package test.extract.text;

import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.extract.text.TextExtractPlugin;
import it.jrc.osint.extract.text.TextExtractionService;
import it.jrc.osint.metadata.RepositoryMetaData;
import it.jrc.osint.util.test.TestUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;

import junit.framework.Assert;

import org.apache.log4j.Logger;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 
 * JUnit tests for text extraction. 
 * 
 *
 */
public class _TestTextExtraction {

	private static final Logger log = Logger.getLogger(_TestTextExtraction.class.getCanonicalName());
	
	/**
	 * Shared by all tests and set once in setup before any test runs.
	 */
	private static TextExtractionService tes;
	private static String testBaseDir;
	
	@BeforeClass
	public static void setup() {
		TestUtil.setupLogging();
		tes = TextExtractPlugin.getTextExtractionService();
		
		// String.valueOf turns a missing user.dir property into the text "null" rather than
		// failing here.
		testBaseDir = new StringBuilder(String.valueOf(System.getProperty("user.dir"))).append(File.separator)
													.append("test").toString();
		System.out.println(new StringBuilder("testBaseDir=").append(testBaseDir).toString());
	}
	
	@Test
	public void detectContentTypes() {
		
		File testBaseDirFile = new File(testBaseDir);
		File[] testFiles = testBaseDirFile.listFiles();
			
		// Each file is opened, probed and closed on its own, so one failing file is logged and the
		// loop moves on.
		for (File testFile : testFiles) {
			
			InputStream in = null;
		
			try {
				in = new FileInputStream(testFile);
				String contentType = tes.detectContentType(in, testFile.getName());
				log.debug(	new StringBuilder("File: ").append(testFile.getName())
													.append("; contentType: ").append(contentType).toString());
			} catch (Throwable t) {
				log.error("Failed to detect content type", t);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						log.warn("Failed to close input stream", e);
					}
				}
			}
		}
		
	}	
	
	public void extractFromOSINTDocument() {
		
	}
	
	public void extractFromHTML() {
		
	}
	
	public void extractFromText() {
		
	}
	
	@Test
	public void extractWord97() {
		Assert.assertEquals(true, extractFiles(getTestFiles("doc"), "Lorem ipsum"));
	}
	
	@Test
	public void extractExcel97() {
		Assert.assertEquals(true, extractFiles(getTestFiles("xls"), "Sheet1"));
	}

	@Test
	public void extractPowerpoint97() {
		Assert.assertEquals(true, extractFiles(getTestFiles("ppt"), "Lorem ipsum"));
	}
	
	@Test
	public void extractWord2010() {
		Assert.assertEquals(true, extractFiles(getTestFiles("docx"), "Lorem ipsum"));
	}
	
	@Test
	public void extractExcel2010() {
		Assert.assertEquals(true, extractFiles(getTestFiles("xlsx"), "Sheet1"));
	}

	@Test
	public void extractPowerpoint2010() {
		Assert.assertEquals(true, extractFiles(getTestFiles("pptx"), "Lorem ipsum"));
	}

	/**
	 * Returns true only when every file yields text starting with matchResultText, so an empty
	 * array gives true.
	 */
	private boolean extractFiles(File[] inputFiles, String matchResultText) {
			
		boolean result = true;
		for (File inFile : inputFiles) {
			InputStream in = null;
		
			try {			
				
				in = new FileInputStream(inFile);

		
			
				// prepare the input item and the related metadata
				DocumentMetaItem metaItem = new DocumentMetaItem();
				// The file name goes into the repository metadata, where the provider reads it as
				// a parsing hint and as the title fallback.
				RepositoryMetaData rmd = new RepositoryMetaData(metaItem);
				rmd.setFileName(inFile.getName());
				metaItem.setContentType("application/msword");

				// extract the text 
				tes.extract(in, inFile.getName(), metaItem);
				
				// validate extraction
				if (!metaItem.getText().startsWith(matchResultText)) {
					result = false;
				}
				// A failed assertion is a Throwable, so the catch below turns it into a false
				// result for this call and the loop moves on to the next file.
				Assert.assertEquals(true, rmd.isTextExtracted());
			
			} catch (Throwable t) {
				log.error(new StringBuilder("Failed to extract text from ").append(inFile.getName()).toString(), t);
				result = false;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						log.warn("Failed to close input stream", e);
					}
				}
			}
		} 
		return result;
		
	}
	
	/**
	 * Matches the raw suffix with no dot, so "doc" picks "a.doc" but not "a.docx", since "a.docx"
	 * ends in "docx".
	 */
	private File[] getTestFiles(final String fileExtension) {
	
		File testBaseDirFile = new File(testBaseDir);
		return testBaseDirFile.listFiles(new FilenameFilter() {
											@Override
											public boolean accept(File dir, String name) {
												if (name.endsWith(fileExtension)) {
													return true;
												} else {
													return false;
												}
											}
									}); 
	}


	
}
