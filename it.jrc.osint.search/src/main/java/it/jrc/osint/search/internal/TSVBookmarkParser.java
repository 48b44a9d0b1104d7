/*
 * Reads a tab-separated bookmark file into URLBookmark objects, one per row, with the columns in
 * the order URL, title, creation time, search engine and search query. parse resets the error
 * state and takes a fresh import time. It then reads every row at once, drops a leading header row
 * and hands each row to parseBookmark, which fills absent trailing columns with defaults. Failures
 * don't throw: parse returns null, and the caller reads hasError and getErrorCause, which keep
 * their values until the next parse call.
 */
package it.jrc.osint.search.internal;

import au.com.bytecode.opencsv.CSVReader;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.search.URLBookmark;
import it.jrc.osint.util.io.FileUtil;

import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TSVBookmarkParser {
	
	private static final Logger log = LogManager.getLogger(TSVBookmarkParser.class.getName());

	/**
	 * Set by parse on any failure and read through hasError and getErrorCause.
	 */
	private boolean errorOccurred;
	private Throwable errorCause;
	/**
	 * Creation time given to rows that have no usable third column; one value is shared by every
	 * row of a single parse.
	 */
	private Date importTimestamp;
	
	/**
	 * Parses a tab separated bookmark file.
	 * @param filePath
	 * @return the parsed bookmarks, or null if an error occurred
	 */
	public List<URLBookmark> parse(String filePath) {

		List<URLBookmark> importedBookmarks = new ArrayList<URLBookmark>();

		errorCause = null;
		errorOccurred = false;

		importTimestamp = new Date(); 

		Reader inReader = null;
		CSVReader csvReader = null;
		try {
			inReader = new FileReader(filePath);
			csvReader = new CSVReader(inReader, '\t');
			List<String[]> allLines = csvReader.readAll();
			// The TSV exporter's header begins with "URL " followed by a tab, so the first cell is
			// trimmed before the compare.
			if (!allLines.isEmpty() && "URL".equals(allLines.get(0)[0].trim())) {
				allLines.remove(0); // first line is the header of the TSV export
			}
			for(String[] bmData : allLines) { 
				URLBookmark parsedBM = parseBookmark(bmData);
				if(parsedBM != null) {
					importedBookmarks.add(parsedBM);
				}
			}

			return importedBookmarks;
		} catch (Throwable t) {
			errorOccurred = true;
			errorCause = t;
			return null;
		} finally {
			if(csvReader != null) {
				try {
					csvReader.close();
				} catch (Throwable e) {
				}
			}
			FileUtil.close(inReader);
		}
	}


	/**	
	 * @param bmData
	 * @return null if the bookmark data could not parsed
	 */
	private URLBookmark parseBookmark(String[] bmData) {

		if(bmData == null || bmData.length < 1) {
			return null;
		}
		
		int itemCount = bmData.length;
		
		String url = bmData[0]; //URL \tTitle \tCreationDate \tSearchEngine \tSearchQuery

		String title = url;
		if(itemCount > 1) {
			title = bmData[1];
		}

		Date creationDate = importTimestamp;
		if(itemCount > 2) {
			String creationDateStr = bmData[2]; 
			if(creationDateStr != null && !"".equals(creationDateStr)) {
				try {
					// The column holds epoch milliseconds; a non-numeric value is logged and the
					// import time is kept.
					long time = Long.parseLong(creationDateStr);
					creationDate = new Date(time);
				} catch(Throwable t) {
					log.error("Failed to parse creationDate", t);
				}
			}
		}

		String searchEngine = "Bookmark import from text";
		if(itemCount > 3) {
			searchEngine = bmData[3];
		}

		String searchQuery = "";
		if(itemCount > 4) {
			searchQuery = bmData[4];
		}

		URLBookmark parsedBM = new URLBookmarkImpl(creationDate); 
		parsedBM.setURL(url);
		parsedBM.setTitle(title); 
		parsedBM.setSearchEngine(searchEngine);
		parsedBM.setSearchQuery(searchQuery);
		
		return parsedBM;
	}


	public boolean hasError() {
		return errorOccurred;
	}
	
	public Throwable getErrorCause() {
		return errorCause;
	}

}
