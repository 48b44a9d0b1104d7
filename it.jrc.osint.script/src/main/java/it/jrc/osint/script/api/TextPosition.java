/*
 * Span in a document's text, given as a start position and a length.
 */
package it.jrc.osint.script.api;

public interface TextPosition {
	
	int getPos();
	int getLength();
	String toString();
}
