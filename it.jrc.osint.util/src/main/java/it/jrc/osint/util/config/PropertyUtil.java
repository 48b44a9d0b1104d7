/*
 * Reads and writes java.util.Properties files, logging I/O errors instead of throwing them.
 */
package it.jrc.osint.util.config;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class PropertyUtil {
	private final static Logger log = LogManager.getLogger(PropertyUtil.class.getName());
	
	public static Properties loadProperties(String fileName){
		File propertiesFile = new File(fileName);
		
		// A missing file gives null rather than an empty set; FilePropertyStorage treats null as
		// having no local properties.
		if(!propertiesFile.exists())
			return null;
		
		FileInputStream fileIn = null;
		
		try{
			fileIn = new FileInputStream(fileName);
			Properties resultProperties = new Properties();
			resultProperties.load(fileIn);
			return resultProperties;
		}catch(IOException e){
			log.error("Could not load properties from "+fileName, e);
		}finally{
			// Closing in finally releases the stream on both success and error; a failed close is
			// only logged.
			if(fileIn != null){
				try{
					fileIn.close();
				}catch(IOException e){
					log.error("Could not close FileInputStream for file "+fileName + " properly",e);
				}
			}
		}
		// Reached only after a load error, so callers see the same null as for a missing file.
		return null;
	}
	
	public static void storeProperties(String fileName, Properties theProperties, String comment){
		FileOutputStream fileOut = null;
		try{
			// Opening the stream truncates any existing file before the whole set is written by
			// one store call.
			fileOut = new FileOutputStream(fileName);
			theProperties.store(fileOut, comment);
		}catch(IOException e){
			log.error("Could not store properties to file: "+fileName+" with comment "+comment, e);
		}finally{
			if(fileOut != null){
				try{
					fileOut.close();
				}catch(IOException e){
					log.error("Could not close FileOutputStream properly",e);
				}
			}
		}
	}
	
	
}
