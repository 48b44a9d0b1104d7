/*
 * Looks up JVM system properties, prepending a fixed prefix to every key, and returns the caller's
 * default when the prefixed key is absent.
 */
package it.jrc.osint.util.config;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

public class SystemPropertyProvider implements PropertyProvider {
	private final static Logger log = LogManager.getLogger(SystemPropertyProvider.class.getName());
	private String prefix;
	
	public SystemPropertyProvider(String keyPrefix){
		// With prefix app. a lookup of port reads the system property app.port; the no-argument
		// constructor uses an empty prefix.
		this.prefix = keyPrefix;
	}
	
	public SystemPropertyProvider(){
		this.prefix = "";
	}
	
	public String getProperty(String key, String defaultValue){
		// Presence is checked first so the default is returned only for an absent key; the debug
		// log shows the key without its prefix.
		if(System.getProperties().containsKey(prefix+key)){
			String result = System.getProperty(prefix+key);
			log.debug(new StringBuilder().append("Obtained property (")
										 .append(key)
										 .append(",")
										 .append(result)
										 .append(")")
										 .toString());
			return result;
		}else{
			log.debug(new StringBuilder().append("Property not found, returning default (")
										 .append(key)
										 .append(",")
										 .append(defaultValue)
										 .append(")").toString());
			
			return defaultValue;
		}
		
	}
}
