/*
 * Turns every RSS file found under an input directory into one plain-text document per item that
 * has non-blank text. main walks the directory tree with getFilesOfDirectory and parses each file
 * with RSSParser. It fills a Properties object for each item, renders it with metaDataToString
 * into a fixed seven-line layout and writes it with StringBufferToFile. One counter, shared across
 * all input files, numbers the written documents and serves both as the id line and as part of the
 * file name.
 */
package it.jrc.osint.extract.timelines.tools;

import it.jrc.rss.RSS;
import it.jrc.rss.RSSItem;
import it.jrc.rss.RSSParser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class CreateCorpusFromRSSFiles 
{	
  /**
   * Property keys that carry item fields from main to metaDataToString; they only need to match
   * between those two methods.
   */
  private static String MD_LANGUAGE = "language";
  private static String MD_DATE = "date";
  private static String MD_URL = "url";
  private static String MD_ID = "id";
  private static String MD_TITLE = "title";
  private static String MD_TEXT = "text";
  private static String MD_ANNOTATIONS = "annotations";
  /**
   * Joins the input file name and the document number in each output file name.
   */
  private static String FILE_NAME = "_file_";
  private static String defaultEncoding="UTF-8";
  
  private static final String newline = System.lineSeparator(); 
  
  /**
   * Writes id, language, date, url, annotations, title and text in that order, one per line; a
   * missing key becomes an empty line, so every field keeps its line position. Text comes last, so
   * line breaks inside it do not shift the other fields.
   */
  private static StringBuffer metaDataToString(Properties metadata)
  {
	  StringBuffer sb = new StringBuffer();
	  String id = metadata.getProperty(MD_ID);
	  String language = metadata.getProperty(MD_LANGUAGE);
	  String date = metadata.getProperty(MD_DATE);
	  String url = metadata.getProperty(MD_URL);
	  String annotations = metadata.getProperty(MD_ANNOTATIONS);
	  String title = metadata.getProperty(MD_TITLE);
	  String text = metadata.getProperty(MD_TEXT);
	  
	  if(id == null)
		  id = "";
	  if(language == null)
		  language = "";
	  if(date == null)
		  date = "";
	  if(url == null)
		  url = "";
	  if(annotations == null)
		  annotations = "";
	  if(title == null)
		  title = "";
	  if(text == null)
		  text = "";
	  appendLine(sb, id);
	  appendLine(sb, language);
	  appendLine(sb, date);
	  appendLine(sb, url);
	  appendLine(sb, annotations);
	  appendLine(sb, title);
	  appendLine(sb, text);
	  return sb;
  }
  
  private static void appendLine(StringBuffer sb, String what)
  {
	  sb.append(what != null ? what : "");
	  sb.append(newline);
  }
  
  /**
   * Returns false on an IOException instead of throwing. main stops with an IOException when a
   * write fails, e.g. when the output folder does not exist.
   */
  private static boolean StringBufferToFile(String fileName, StringBuffer sB, String encoding)
	{
		try (BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName),encoding)))
	    {
	       out.write(sB.toString());
	       return true;
	    }
	    catch(IOException e)
	    {
	       return false;   
	    }
	}
  
  /**
   * Expects year-month-day with a four-digit year and a two-digit month, as in YYYY-MM-DD, and
   * returns DD-MM-YYYY; everything from index 8 on is taken as the day. Input shorter than 8
   * characters throws StringIndexOutOfBoundsException.
   */
  private static String convertDateFormat(String d)
  {
	  return d.substring(8) 
	  + "-" 
	  + d.substring(5,7) 
	  + "-" 
	  + d.substring(0,4);
  }
  
  private static List<String> getFilesOfDirectory(String path) 
  {
	  List<String> filePaths = new ArrayList<String>();
	  traverseDirectory(path, filePaths);
	  return filePaths;	  
  }
  
  /**
   * Collects the absolute paths of all regular files below directoryPath, recursing into
   * subdirectories depth-first; a path that is not a directory, or one that listFiles cannot read
   * (null), adds nothing.
   */
  private static void traverseDirectory(String directoryPath, List<String> filePaths) 
  {
	  File directory = new File(directoryPath);	  
	  if (!directory.isDirectory()) {
	      return; 
	  }
	  	  
	  File[] children = directory.listFiles();
	  if(children == null) {
		  return; 
	  }
	  
	  for(File child: children)
	  {
		if (child.isDirectory()) {
	         traverseDirectory(child.getAbsolutePath() , filePaths);
	      } else {
	    	  filePaths.add(child.getAbsolutePath());
	      }
	  }   
  }
  
  
 public static void main(String args[]) throws Exception
 {
	 if(args.length != 2)
	 {
		 System.out.println("it.jrc.osint.extract.timelines.tools.CreateCorpusFromRSS <input RSS file with EMM articles> <path to the folder where single docucments will be written to (each for every RSS item)>");
		 return;
	 }
	 
	 String inputRSSdirectory = args[0];
	 String outputDirectory = args[1];
	 
	 
	 // Starts at 1 and is incremented only after a successful write, so skipped items use up no
	 // numbers and ids stay consecutive.
	 int fileCounter = 1;
	 
	 RSSParser rssparser = new RSSParser();
	 List<String> myFiles = getFilesOfDirectory(inputRSSdirectory);
	 for(String inputRSSfile: myFiles) {
		 InputStreamReader reader = new InputStreamReader(
						new FileInputStream(inputRSSfile),"UTF-8");
		 RSS rss;
		 try {
			 rss = rssparser.parse(reader);
		 } finally {
			 reader.close();
		 }
	
		 // The prefix is the file name: the path after the last separator of this system.
		 int last = inputRSSfile.lastIndexOf(File.separatorChar);
		 String extra = inputRSSfile.substring(last+1);
		 
		 for(RSSItem rssi: rss.getItems()) {
			 if(fileCounter%1000 == 0)
				 System.out.println("Processed: "+fileCounter);

			 Properties metadata = new Properties();
			 metadata.setProperty(MD_LANGUAGE, rssi.getLanguage() != null ? rssi.getLanguage() : "");
			 metadata.setProperty(MD_URL, rssi.getLink() != null ? rssi.getLink() : "");
			 metadata.setProperty(MD_ANNOTATIONS, "");			
	
			 String d = rssi.getPubDate();
	
			 // Only the part before the time separator 'T' is converted; a date without 'T' is
			 // converted whole.
			 int end = d.indexOf('T');
			 if(end == -1)
				 end = d.length();	
			 String newDate = convertDateFormat(d.substring(0,end));
			 metadata.setProperty(MD_DATE, newDate);
	
			 metadata.setProperty(MD_TITLE, rssi.getTitle() != null ? rssi.getTitle() : "");
			 String text = rssi.getText();
			 // Items with no text, or whose text is blank after trimming, are reported by guid and
			 // produce no document.
			 if(text == null)
			 {
				 System.out.println("No text in item: "+rssi.getGuid());
				 continue;
			 }
			 text = text.trim();
			
			 if(text.length() == 0)
			 {
				 System.out.println("No text in item: "+rssi.getGuid());
				 continue;
			 }
			 
			 
			 metadata.setProperty(MD_TEXT, text);
			 metadata.setProperty(MD_ID, Integer.toString(fileCounter));
			 
			 String count = Integer.toString(fileCounter);
			 			 
			 if(!StringBufferToFile(outputDirectory+File.separator+extra+FILE_NAME+count+".txt", metaDataToString(metadata),defaultEncoding))
				 throw new IOException("Failed to write document "+count+" to "+outputDirectory);
			 fileCounter++;
		 }
	 }
 }
}
