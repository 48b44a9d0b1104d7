/*
 * Wraps a PropertyProvider and converts its string values to int or boolean through
 * TypeConversionUtil. The default is passed both as text to the provider and as the fallback for
 * unparsable values.
 */
package it.jrc.osint.util.config;

public class ParsingPropertyProvider {
	private PropertyProvider propertyProvider;
	
	public ParsingPropertyProvider(PropertyProvider propertyProvider){
		this.propertyProvider = propertyProvider;
	}
	
	public String getString(String key, String defaultValue){
		return propertyProvider.getProperty(key, defaultValue);
	}
	
	public int getInt(String key, int defaultValue){
		return TypeConversionUtil.getIntValue(propertyProvider.getProperty(key,defaultValue+""), defaultValue);
	}
	
	public boolean getBoolean(String key){
		// A missing key yields the text false, so the result is true only if the stored value
		// parses as true.
		return TypeConversionUtil.getBooleanValue(propertyProvider.getProperty(key,Boolean.toString(Boolean.FALSE)));
	}
	
	public boolean getBoolean(String key, boolean defaultValue){
		return TypeConversionUtil.getBooleanValue(propertyProvider.getProperty(key,Boolean.toString(defaultValue)),defaultValue);
	}
	
	
}
