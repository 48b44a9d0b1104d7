/*
 * Copies a fixed subset of the files under an input directory tree into an output directory. All
 * files are first listed recursively into one list. Only files whose list index falls strictly
 * inside one of the fixed ranges are copied, each named file_ followed by that index.
 */
package it.jrc.osint.extract.timelines.tools;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class selectDocuments 
{		
  
  private static List<String> getFilesOfDirectory(String path) 
  {
	  List<String> filePaths = new ArrayList<String>();
	  traverseDirectory(path, filePaths);
	  return filePaths;	  
  }
  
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
	 String inputDirectory = args[0];
	 String outputDirectory = args[1];
	 
	 List<String> myFiles = getFilesOfDirectory(inputDirectory);

	 // copy only the files whose position in the listing falls into one of the fixed index ranges
	 for(int i=0 ; i < myFiles.size(); i++)
	 {
		  // Both bounds are exclusive, so the first range copies indexes 4001 to 4999.
		  // File.listFiles guarantees no order, so which files get these indexes depends on the
		  // file system.
		  if((i > 4000 && i < 5000) || (i > 11000 && i < 12000) ||
				  (i > 15000 && i < 16000)	|| (i > 17000 && i < 18000) || 		  
				  (i > 22000 && i < 23000) || (i > 66000 && i < 67000) ||  
		 		  (i > 81000 && i < 83000) || (i > 138000 && i < 139000) || 
		 		  (i > 144000 && i < 145000) || (i > 150000 && i < 152000) || (i > 153000 && i < 154000) ||
		 		  (i > 158000 && i < 159000) || (i > 160000 && i < 161000) || (i > 162000 && i < 163000) ||
		 		  (i > 169000 && i < 170000))
		  {
			  Path originalPath = Paths.get(myFiles.get(i));
			  // Copies have no extension, REPLACE_EXISTING overwrites a same-named file from an
			  // earlier run, and the output directory must already exist.
			  Path copied = Paths.get(outputDirectory, "file_"+i);			  		
			  Files.copy(originalPath, copied, StandardCopyOption.REPLACE_EXISTING);			  
		  }
	 }
 }
}
