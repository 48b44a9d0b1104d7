/*
 * Provides shared helpers that read attributes from an element and parse numbers. Each helper
 * turns a missing value or a parse failure into a ParseException, so subclasses only have to
 * handle that one checked exception.
 */
package it.jrc.osint.analysis.parser;

import it.jrc.rss.SimpleAttribute;
import it.jrc.rss.SimpleElement;

public abstract class _ElementParserBase {
	
	protected String getMandatoryAttribute(SimpleElement se, String attributeName) 
	throws ParseException {
		// Throws when the attribute is absent, and also when it is present but its value is null
		// or empty.
		SimpleAttribute sa = se.getAttribute(attributeName);
		if (sa == null) {
			throw new ParseException("Could not find mandatory attribute " + attributeName);
		}
		String value = sa.value;
		if ((value == null) || ("".equals(value))) {
			throw new ParseException("Could not find value of mandatory attribute " + attributeName);
		}
		return value;
	}

	protected String getOptionalAttribute(SimpleElement se, String attributeName, String defaultValue) 
	throws ParseException {
		// The default is used only when the attribute is absent. A present attribute with an empty
		// or null value is returned as it is.
		SimpleAttribute sa = se.getAttribute(attributeName);
		if (sa == null) {
			return defaultValue;
		}
		
		return sa.value;
	}

	protected int toInt(String str) throws ParseException {
		int result = 0;
		try {
			// A null or non-numeric string, for example "4a", makes parseInt fail. The failure is
			// wrapped as the cause of the ParseException.
			result = Integer.parseInt(str);
		} catch(Throwable t) {
			throw new ParseException("Could not parse to integer value", t);
		}
		
		return result;
	}
	
	protected long toLong(String str) throws ParseException {
		long result = 0L;
		try
		{
			result = Long.parseLong(str);
		} catch (Throwable t) {
			throw new ParseException("Could not parse to long value", t);
		}
		return result;
	}
	
	protected int[] toIntArray(String str) throws ParseException {
		if (str == null)
			return new int[0];
		if ("".equals(str))
			return new int[0];
		try
        {
            // use comma as separator
            String[] intParts = str.split(",");
            int[] results = null;
            if ("".equals(intParts[intParts.length - 1])) {
            	results = new int[intParts.length - 1];
            }
            results = new int[intParts.length];
            int index = 0;
            for (String part : intParts) {
            	if ("".equals(part))
            		continue;
            	results[index++] = Integer.parseInt(part);
            }
            // For "5,,9", index ends at 2 and the copy is [5,9]. A part with spaces, such as " 9",
            // fails parseInt and raises ParseException.
            return java.util.Arrays.copyOf(results, index);
        } catch(Throwable t) {
        	throw new ParseException("Failed to parse to int array", t);
        }

	}
}
