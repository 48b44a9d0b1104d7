/*
 * Keeps settings in a properties file that is loaded once in the constructor and rewritten in full
 * on every setProperty. Lookups check the loaded values first, then the parent provider, then the
 * caller's default. If the file is missing or unreadable, the in-memory set stays null until the
 * first write creates it, and reads go straight to the parent.
 */
package it.jrc.osint.util.config;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import java.util.Properties;

public class FilePropertyStorage implements PropertyStorage {
	private final static Logger log = LogManager.getLogger(FilePropertyStorage.class.getName());
	private String propertyFileName;
	private Properties properties;
	/**
	 * By default a SystemPropertyProvider with no prefix; the two-argument constructor may replace
	 * it with null, which turns off the fallback.
	 */
	private PropertyProvider parentProvider = new SystemPropertyProvider();
	
	public FilePropertyStorage(String propertyFileName, PropertyProvider parentProvider){
		this(propertyFileName);
		this.parentProvider = parentProvider;
	}
	
	public FilePropertyStorage(String propertyFileName){
		this.propertyFileName = propertyFileName;
		properties = PropertyUtil.loadProperties(propertyFileName);
	}
	
	public void setProperty(String key, String value){
		if(properties == null)
			properties = new Properties();
		
		// Every call stores the whole set with an empty header comment; write failures are only
		// logged by PropertyUtil.
		properties.setProperty(key, value);
		
		PropertyUtil.storeProperties(propertyFileName, properties, "");
	}
	
	public String getProperty(String key, String defaultValue){
		if(properties == null){
			if(parentProvider != null)
				return parentProvider.getProperty(key, defaultValue);
			else
				return defaultValue;
		}
			
		
		if(properties.containsKey(key)){
			// containsKey has already matched, so defaultValue is not used here.
			String result = properties.getProperty(key,defaultValue);
			
			log.debug(new StringBuilder().append("Obtained property (")
										 .append(key)
										 .append(",")
										 .append(result)
										 .append(")").toString());
			
			return result;
		}
		
		log.debug(new StringBuilder().append("Property (")
									 .append(key)
									 .append(") not found searching parent provider").toString());
		if(parentProvider != null)
			return parentProvider.getProperty(key, defaultValue);
		else
			return defaultValue;
		
	}
}
