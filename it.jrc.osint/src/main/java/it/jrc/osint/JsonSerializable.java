/*
 * Contract for objects that can render themselves as a JSON string.
 */
package it.jrc.osint;

public interface JsonSerializable {
	public String toJson();
}
