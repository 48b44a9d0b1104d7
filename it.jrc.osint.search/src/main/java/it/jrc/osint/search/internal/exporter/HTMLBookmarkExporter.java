package it.jrc.osint.search.internal.exporter;

import it.jrc.osint.search.URLBookmark;
import it.jrc.osint.search.URLBookmarkFolder;
import it.jrc.osint.search.URLBookmarkFolderItem;

import java.util.Date;

public class HTMLBookmarkExporter {

	private int bookmarkCount;
	
	public String export(URLBookmarkFolder folder) {
		bookmarkCount = 0;
		StringBuffer outBuf = new StringBuffer();

		outBuf.append("<!DOCTYPE NETSCAPE-Bookmark-file-1>\n");
		outBuf.append("<!--This is an automatically generated file. \n");
		outBuf.append("It will be read and overwritten.\n");
		outBuf.append("Do Not Edit! -->\n");
		outBuf.append("<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\n");
		outBuf.append("<TITLE>Bookmarks</TITLE>\n");
		outBuf.append("<H1>" + escapeHtml(folder.getName()) + "</H1>\n");
		outBuf.append("<DL><p>");
		
		exportFolder(folder, outBuf);
		
		outBuf.append("</DL><p>");
		return outBuf.toString();
	}
	
	public int getExportedBookmarkCount() {
		return bookmarkCount;
	}
	
	private void exportItem(URLBookmarkFolderItem item, StringBuffer outBuf) {
		if(item.isBookmark()) {
			exportShortcut(item.getBookmark(), outBuf);
		}
		if(item.isFolder()) {
			exportFolder(item.getFolder(), outBuf);
		}
	}
	
	private void exportShortcut(URLBookmark bookmark, StringBuffer outBuf) {
		
		Date lastVisit = new Date(); //now
		outBuf.append(String.format("<DT><A HREF=\"%s\" ADD_DATE=\"%d\" LAST_VISIT=\"%d\" LAST_MODIFIED=\"%d\">%s</A>\n", 
				escapeHtml(bookmark.getURL()), 
				bookmark.getCreationTimestamp().getTime(), 
				lastVisit.getTime(), 
				bookmark.getCreationTimestamp().getTime(), 
				escapeHtml(bookmark.getTitle())));
		
		bookmarkCount++;
	}
	
	private void exportFolder(URLBookmarkFolder folder, StringBuffer outBuf) {
		// write start tag
		outBuf.append(String.format("<DT><H3 FOLDED ADD_DATE=\"%s\">%s</H3>\n", "0", escapeHtml(folder.getName())));
		outBuf.append("<DL><p>\n");
		
		// write content
		for(URLBookmarkFolderItem item : folder.getItems()) {
			exportItem(item, outBuf);
		}
		
		// write close tag
		outBuf.append("</DL><p>\n");
	}
	
	private static String escapeHtml(String s) {
		if(s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for(int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch(c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
