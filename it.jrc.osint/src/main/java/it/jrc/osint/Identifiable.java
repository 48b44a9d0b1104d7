/*
 * Contract for objects exposing a string identifier, as DocumentMetaItem does.
 */
package it.jrc.osint;

public interface Identifiable {
	public String getId();
}
