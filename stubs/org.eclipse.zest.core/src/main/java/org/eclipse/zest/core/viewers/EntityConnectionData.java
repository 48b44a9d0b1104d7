/*
 * Stand-in for Eclipse Zest 1.x, which no Maven registry serves. Only the members the analysis
 * Graph view calls, written from that caller; drawing is done with Draw2d 3.2 (Maven Central).
 */
package org.eclipse.zest.core.viewers;

/** A connection between two node elements, as the viewer hands it to the label provider. */
public final class EntityConnectionData {
	public final Object source;
	public final Object dest;

	public EntityConnectionData(Object source, Object dest) {
		this.source = source;
		this.dest = dest;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof EntityConnectionData))
			return false;
		EntityConnectionData o = (EntityConnectionData) obj;
		return source.equals(o.source) && dest.equals(o.dest);
	}

	@Override
	public int hashCode() {
		return source.hashCode() * 31 + dest.hashCode();
	}

	@Override
	public String toString() {
		return source + " -> " + dest;
	}
}
