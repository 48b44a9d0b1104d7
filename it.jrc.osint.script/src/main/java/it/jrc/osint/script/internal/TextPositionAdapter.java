package it.jrc.osint.script.internal;

import it.jrc.osint.script.api.TextPosition;

/**
 * One occurrence of an entity in a document's text: start position and length.
 */
public class TextPositionAdapter implements TextPosition {

	private final int pos;
	private final int length;

	public TextPositionAdapter(int pos, int length) {
		this.pos = pos;
		this.length = length;
	}

	public int getPos() {
		return pos;
	}

	public int getLength() {
		return length;
	}

	/**
	 * Position and length, e.g. "10:4".
	 */
	public String toString() {
		return pos + ":" + length;
	}
}
