package it.jrc.osint.analysis.relation;

/**
 * Where an entity occurs in a document's text: a character offset and a length. Equal when both
 * are equal, so repeated offsets collapse in a set.
 */
public class EntityTextPosition {
	private final int pos;
	private final int length;

	public EntityTextPosition(int pos, int length) {
		this.pos = pos;
		this.length = length;
	}

	public int getPos() {
		return pos;
	}

	public int getLength() {
		return length;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof EntityTextPosition))
			return false;
		EntityTextPosition other = (EntityTextPosition) obj;
		return pos == other.pos && length == other.length;
	}

	@Override
	public int hashCode() {
		return 31 * pos + length;
	}

	@Override
	public String toString() {
		return "(" + pos + "," + length + ")";
	}
}
