/*
 * Lookup contract: return the value for a key, or the given default when it is absent.
 */
package it.jrc.osint.util.config;

public interface PropertyProvider {
	public String getProperty(String key, String defaultValue);
}
