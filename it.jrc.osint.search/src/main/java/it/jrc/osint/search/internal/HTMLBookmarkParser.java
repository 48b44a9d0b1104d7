/*
 * Imports a browser-exported HTML bookmark file into a tree of bookmark folders under one root
 * folder. parse reads the file with jsoup and walks the dt entries of the first dl list. Each
 * entry goes either to parseSubFolder, which recurses, or to parseShortcut, which turns its first
 * link into a bookmark through createBookmark. Failure of the whole parse is reported through
 * hasError and getErrorCause rather than an exception, and both are reset at the start of every
 * parse.
 */
package it.jrc.osint.search.internal;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.search.SearchService;
import it.jrc.osint.search.URLBookmark;
import it.jrc.osint.search.URLBookmarkFolder;

import java.io.File;
import java.util.Date;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HTMLBookmarkParser {

	private static final Logger log = LogManager.getLogger(HTMLBookmarkParser.class.getName());
	private SearchService searchSvc;
	private boolean errorOccurred;
	private Throwable errorCause;
	/**
	 * Regular expressions set through setImportFilters; an href matching any of them as a whole is
	 * not imported.
	 */
	private String[] importFilterExpressions = new String[0];
	/**
	 * Shared by every bookmark created during one parse call, so all entries of one import carry
	 * the same creation time.
	 */
	private Date importTimestamp = new Date();
	
	public void setSearchService(SearchService searchSvc) {
		this.searchSvc = searchSvc;
	}
	
	public URLBookmarkFolder parse(String filePath) {
		//The importTimestamp is set to the current time.
		importTimestamp = new Date();
		this.errorCause = null;
		this.errorOccurred = false;
		URLBookmarkFolderImpl rootFolder = null;
		File inputFile = new File(filePath);
		rootFolder = new URLBookmarkFolderImpl("Imported Bookmarks");
		try {
            Document doc = Jsoup.parse(inputFile, "UTF-8", "");
            Elements listElements = doc.select("dl");            
            Element rootList = listElements.first();
            // select returns every descendant dt, nested ones included, in document order. A file
            // with no dl leaves rootList null, which ends in the catch below with a null result.
            Elements rootListChildren = rootList.select("dt");
            
            for(int i = 0; i < rootListChildren.size(); i++) {
        		Element e = rootListChildren.get(i);
        		// Folders are tested first because a folder's dt also contains its children's
        		// links. parseSubFolder returns how many nested dt elements it covered, and adding
        		// that to i, plus the loop's own increment, skips them so they are not imported
        		// again at top level: for a folder holding 3 entries, i advances by 4.
        		if(isSubFolder(e)) {
        			//Ajust for-loop index
        			i += parseSubFolder(rootFolder, e);
        		} else if(isShortCut(e)) {
        			parseShortcut(rootFolder, e);
        		}
        	}
            
            return rootFolder;
	
        } catch (Throwable t) {
        	log.error("Import of bookmarks from html file failed", t);
        	this.errorOccurred = true;
        	this.errorCause = t;
        	return null;
        }
	}

	private int parseSubFolder(URLBookmarkFolderImpl parent, Element folderElement) {
		URLBookmarkFolderImpl subFolder = URLBookmarkFolderImpl.NULL_FOLDER;
		if(folderElement == null) {
			return  1;
		}
		try {
			
			Elements h3TagElements = folderElement.select("h3");
			if(h3TagElements.isEmpty()) {
				return 1;
			}
			
			//Get the folder name
			Element h3TagElement = h3TagElements.first();
			String folderName = h3TagElement.text();
			
			//Create the sub-folder
			subFolder = new URLBookmarkFolderImpl(folderName);
			
			//search all children 
			Elements listElements = folderElement.select("dl dt");
			// "dl dt" also reaches grandchildren, which the recursive calls handle, and the same
			// skip-ahead keeps them from being added twice here. The returned size is the total dt
			// count under this folder.
			for(int i = 0; i < listElements.size(); i++) {
        		Element e = listElements.get(i);
        		if(isSubFolder(e)) {
        			i += parseSubFolder(subFolder, e);
        		} else if(isShortCut(e)) {
        			parseShortcut(subFolder, e);
        		}
        	}
        	// The sub-folder is attached only after its contents are filled, so an exception
        	// before this point leaves it out and returns 1.
        	parent.add(subFolder);
        	
        	return listElements.size();
		} catch(Throwable t) {
			log.error("Failed to parse sub folder for element: " + folderElement.toString(),t);
		}
		return 1;
		
	}

	private void parseShortcut(URLBookmarkFolderImpl parent, Element e) {
		URLBookmark bookmark = URLBookmarkImpl.NULL_BOOKMARK;
		if(e == null) {
			return;
		}
		try {
			Elements linkElements = e.select("a");
			Element aElement = linkElements.first();
			if(aElement!=null) {
				String href = aElement.attr("href");
				String title = aElement.text();
				bookmark = createBookmark(href, title,importTimestamp);
			}
			// A dt whose link is filtered out still passes NULL_BOOKMARK to parent.add.
			parent.add(bookmark);
		} catch(Throwable t) {
			log.error("Failed to parse shortcut for element: " + e.toString(),t);
		}
		
		
	}
	
	private boolean isSubFolder(Element e) {
		Elements h3TagElements = e.select("h3");
		if(h3TagElements.isEmpty()) {
			return false;
		}
		return true;
	}
	
	private boolean isShortCut(Element e) {
		Elements aTagElements = e.select("a");
		if(aTagElements.isEmpty()) {
			return false;
		}
		return true;
	}

	private URLBookmark createBookmark(String url, String title, Date creationDate) {
		URLBookmark bookmark = URLBookmarkImpl.NULL_BOOKMARK;
		if(filterOut(url)) {
			return URLBookmarkImpl.NULL_BOOKMARK;
		}
		if(searchSvc == null) {
			bookmark = new URLBookmarkImpl(url);
		} else {
			bookmark = searchSvc.createBookmark(url);
		}
		bookmark.setTitle(title);
		bookmark.setSearchEngine("Bookmark import from HTML");
		bookmark.setSearchQuery("");
		bookmark.setCreationTimestamp(creationDate);
		return bookmark;
		
	}

	private boolean filterOut(String href) {
		//filter null and empty links
		if(href == null || "".equals(href)) return true;
		
		//filter all non-web links
		if(!href.matches("https?://.*")) return true;
		
		// Only http and https links reach this loop. An invalid filter expression is logged and
		// skipped rather than aborting the import.
		for(String filterExpr : importFilterExpressions) {
			try {
				if(href.matches(filterExpr)) {
					return true;
				}
			} catch(Throwable t) {
				log.error("Failed to match filter expr:" + filterExpr,t);
			}
		}
		return false;
	}

	public void setImportFilters(String[] filterExpressions) {
		this.importFilterExpressions = filterExpressions;
	}
	
	public boolean hasError() {
		return errorOccurred;
	}
	
	public Throwable getErrorCause() {
		return errorCause;
	}
	
}
