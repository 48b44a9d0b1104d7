/*
 * Converts configuration strings to boolean, int or int arrays, returning the supplied default for
 * null or empty input and, for ints, for unparsable text.
 */
package it.jrc.osint.util.config;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

public class TypeConversionUtil {
	private static Logger log = LogManager.getLogger(TypeConversionUtil.class.getName());
	
	public static boolean getBooleanValue(String value){
		return getBooleanValue(value, false);
	}
	
	public static boolean getBooleanValue(String value, boolean defaultValue){
		if(value == null || "".equals(value))
			return defaultValue;
		
		boolean result = defaultValue;
		
		try{
			// Boolean.parseBoolean never throws: any text other than true, ignoring case, gives
			// false, so defaultValue applies only to null or empty input.
			result = Boolean.parseBoolean(value);
		}catch(Exception e){
			log.warn(new StringBuilder().append("Failed to parse boolean value: ")
										.append(value)
										.toString(),e);
		}
		
		return result;
	}
	
	public static int getIntValue(String value, int defaultValue){
		if(value == null || "".equals(value))
			return defaultValue;
		
		int result = defaultValue;
		
		try{
			// Text such as " 5" with a space throws NumberFormatException; the default is kept and
			// a warning logged.
			result = Integer.parseInt(value);
		}catch(Exception e){
			log.warn(new StringBuilder().append("Failed to parse int value: ")
										.append(value)
										.toString(),e);
		}
		
		return result;
	}
	
	public static int[] getIntValuesCSV(String value, int defaultValue){
		// Null or empty input gives an empty array; defaultValue only fills entries that fail to
		// parse.
		if(value == null || "".equals(value))
			return new int[0];
		
		// Example: "1,,x" splits into "1", "" and "x", giving {1, d, d} where d is defaultValue.
		String[] values = value.split(",");
		if(values == null)
			return new int[0];
		
		int[] resultArray = new int[values.length];
		for(int i = 0; i < values.length; i++){
			resultArray[i] = getIntValue(values[i], defaultValue);
		}
		
		return resultArray;
	}
}
