/*
 * Turns the documents under a workspace folder into XML doc elements holding the title, text,
 * description, URL and language from each document's meta item. The constructor lists the folder's
 * direct members once. The export methods walk those members and skip files that have no workspace
 * id, no meta item or empty text. They recurse into subfolders through a child exporter that
 * starts with copies of the buffer and counters and hands the counters back. exportToXmlFiles
 * writes one file per document, while exportToXmlFile collects every element and writes a single
 * file at the end.
 */
package it.jrc.osint.search.internal.exporter;

import static org.apache.commons.lang3.StringEscapeUtils.escapeXml10;

import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.ResourceId;
import it.jrc.osint.console.Console;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.operations.OperationStatus;
import it.jrc.osint.workspace.CaseProject;
import it.jrc.osint.workspace.WorkspaceService;
import it.jrc.rss.RSSItem;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public class XmlDocumentExporter {		
	private static final Logger log = LogManager.getLogger(XmlDocumentExporter.class.getName());

	//labels
	private static final String documentLabel = "doc";
	private static final String titleLabel = "title";
	private static final String textLabel = "text";
	private static final String descriptionLabel = "desc";
	private static final String urlLabel = "url";
	private static final String languageLabel = "lang";

	/**
	 * Not set by the second constructor; a parent assigns it to each child exporter right after
	 * creating it.
	 */
	private Console console;
	private StringBuffer outBuf;
	private IResource[] resources;

	private String title;
	private String text;
	private String desc;
	private String url;
	private String lang;

	/**
	 * totaldocs counts every file seen and totalprocessed only the documents exported; both run
	 * across the whole tree.
	 */
	private int totaldocs;
	private int totalprocessed;

	public XmlDocumentExporter(IFolder sourceFolder, Console cons) {
		outBuf = new StringBuffer();
		console = cons;
		totaldocs = 0;
		totalprocessed = 0;
		try {
			resources = sourceFolder.members();
		} catch (CoreException e) {
			// A folder whose members can't be listed is logged and treated as empty, so the export
			// carries on.
			resources = new IResource[0];
			log.error("XmlDocumentExporter: " + e.toString());
		} 
	}

	/**
	 * Used for subfolders: the buffer is copied into a new StringBuffer, and the counters continue
	 * from the given values.
	 */
	public XmlDocumentExporter(IFolder sourceFolder, StringBuffer str, int totalproc, int totaldoc) {
		outBuf = new StringBuffer(str);
		totalprocessed = totalproc;
		totaldocs = totaldoc;
		try {
			resources = sourceFolder.members();
		} catch (CoreException e) {
			resources = new IResource[0];
			log.error("XmlDocumentExporter: " + e.toString());
		} 
	}

	/**
	 * Each setter turns null into an empty string, so setStringBuffer can call string methods on
	 * every field.
	 */
	public void setTitle(String title) {
		if(title != null) {
			this.title = title;
		} else {
			this.title = "";
		}
	}

	public void setText(String text) {
		if(text != null) {
			this.text = text;
		} else {
			this.text = "";
		}
	}
	
	public void setDescription(String desc) {
		if(desc != null) {
			this.desc = desc;
		} else {
			this.desc = "";
		}
	}
	
	public void setUrl(String url) {
		if(url != null) {
			this.url = url;
		} else {
			this.url = "";
		}
	}
	
	public void setLanguage(String lang) {
		if(lang != null) {
			this.lang = lang;
		} else {
			this.lang = "";
		}
	}

	/**
	 * The fields must be set first, as they start out null. Only a trailing newline is stripped
	 * from the title, every newline is removed from the URL and language, and text and description
	 * are kept as they are; all five values are XML-escaped.
	 */
	public void setStringBuffer() {
		outBuf.append("<" + documentLabel + ">\n");
		outBuf.append("<"+titleLabel+">" + escapeXml10(title.replaceAll("\n$", "")) + "</" + titleLabel + ">\n");
		outBuf.append("<"+textLabel+">" + escapeXml10(text) + "</" + textLabel + ">\n");
		outBuf.append("<"+descriptionLabel+">" + escapeXml10(desc) + "</" + descriptionLabel + ">\n");
		outBuf.append("<"+urlLabel+">" + escapeXml10(url.replaceAll("\n", "")) + "</" + urlLabel + ">\n");
		outBuf.append("<"+languageLabel+">" + escapeXml10(lang.replaceAll("\n", "")) + "</" + languageLabel + ">\n");
		outBuf.append("</" + documentLabel +">\n");
	}

	public String getStringBuffer() {
		return  outBuf.toString();
	}

	public String appendStringBuffer() {
		return  outBuf.toString();
	}

	public int getExportedDocs() {
		return totalprocessed;
	}

	public int getTotalDocs() {
		return totaldocs; 
	}

	public OperationStatus exportToXmlFiles(String folderPath, WorkspaceService ws) {
		String namefile;

		for(int i=0;i<resources.length;i++) {
			if(resources[i] instanceof IFile) {
				totaldocs++;
				IPath filefullpath = resources[i].getFullPath();
				ResourceId file_rid = ws.getId(filefullpath);
				if(file_rid != ResourceId.NULL_ID) {
					CaseProject cp = ws.getCaseProjectByDocumentId(file_rid);
					DocumentMetaItem dmi = cp.getMetaItem(file_rid);
					if(dmi != null) {
						RSSItem item = dmi.getItem();
						if(item.getText() != null && item.getText().length() != 0) {
							setTitle(item.getTitle());
							setDescription(item.getDescription());
							setText(item.getText());
							setUrl(item.getLink());
							setLanguage(item.getLanguage());
							setStringBuffer();
							// Swaps the file extension for xml and places the name in folderPath,
							// so a document named report.html becomes folderPath/report.xml.
							namefile = filefullpath.lastSegment().replaceAll(filefullpath.getFileExtension() + "$", "xml");
							namefile = folderPath + File.separator + namefile;
							OperationStatus os = writeToXmlFile(namefile);
							// Clears the buffer after each write, so the next file holds only its
							// own document.
							outBuf.setLength(0);
							if(os == OperationStatus.OK_STATUS) {
								totalprocessed++;
							} 
						} else {
							console.warn("Document " + filefullpath.lastSegment() + " is empty");
						}
					}
				}
			}
			if(resources[i] instanceof IFolder) {
				// The child works on its own buffer copy, which is not taken back here; only the
				// counters return.
				XmlDocumentExporter xmldoc = new XmlDocumentExporter((IFolder)resources[i], outBuf, totalprocessed, totaldocs);
				xmldoc.console = console;
				xmldoc.exportToXmlFiles(folderPath, ws);
				totalprocessed = xmldoc.totalprocessed;
				totaldocs = xmldoc.totaldocs;
			}
		}
		// The status is OK whatever the individual writes did; a failed write shows in the log and
		// leaves totalprocessed unchanged.
		log.info(totalprocessed + " documents exported");
		return OperationStatus.OK_STATUS;
	}

	public OperationStatus exportToXmlFile(String filePath, WorkspaceService ws) {
		for(int i=0;i<resources.length;i++) {
			if(resources[i] instanceof IFile) {
				totaldocs++;
				IPath filefullpath = resources[i].getFullPath();
				ResourceId file_rid = ws.getId(filefullpath);
				if(file_rid != ResourceId.NULL_ID) {
					CaseProject cp = ws.getCaseProjectByDocumentId(file_rid);
					DocumentMetaItem dmi = cp.getMetaItem(file_rid);
					if(dmi != null) {
						RSSItem item = dmi.getItem();
						if(item.getText() != null && item.getText().length() != 0) {
							setTitle(item.getTitle());
							setDescription(item.getDescription());
							setText(item.getText());
							setUrl(item.getLink());
							setLanguage(item.getLanguage());
							setStringBuffer();
							// Counts documents appended to the buffer, since this path writes
							// nothing until the end.
							totalprocessed++;
						} else {
							console.warn("Document " + filefullpath.lastSegment() + " is empty");
						}
					}
				}
			}
			if(resources[i] instanceof IFolder) {
				XmlDocumentExporter xmldoc = new XmlDocumentExporter((IFolder)resources[i], outBuf, totalprocessed, totaldocs);
				xmldoc.console = console;
				xmldoc.exportToXmlFile(filePath, ws);
				// The child started from a copy of this buffer and appended its own documents, so
				// taking its buffer keeps every element in walk order.
				outBuf = xmldoc.outBuf;
				totalprocessed = xmldoc.totalprocessed;
				totaldocs = xmldoc.totaldocs;
			}
		}
		log.info(totalprocessed + " documents exported");
		return writeToXmlFile(filePath);
	}

	public OperationStatus writeToXmlFile(String namefile) {
		try {
			// Any failure, such as an unwritable path, is logged and reported as CANCEL_STATUS
			// instead of being thrown.
			FileUtils.writeStringToFile(new File(namefile), getStringBuffer(), "utf-8");
		}catch(Throwable t){
			log.error("Failed to export document to XML file");
			return OperationStatus.CANCEL_STATUS;
		}
		return OperationStatus.OK_STATUS;
	}

}
