/*
 * Adds writing a key/value pair back to the store on top of the lookup contract.
 */
package it.jrc.osint.util.config;

public interface PropertyStorage extends PropertyProvider {
	public void setProperty(String key, String value);
}
