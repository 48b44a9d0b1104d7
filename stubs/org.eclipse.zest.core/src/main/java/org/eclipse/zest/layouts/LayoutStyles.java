/*
 * Stand-in for Eclipse Zest 1.x, which no Maven registry serves. Only the members the analysis
 * Graph view calls, written from that caller; drawing is done with Draw2d 3.2 (Maven Central).
 */
package org.eclipse.zest.layouts;

/** Style bits given to the layout algorithms. */
public interface LayoutStyles {
	int NONE = 0;
	/** Nodes keep their own size; this stand-in never resizes nodes. */
	int NO_LAYOUT_NODE_RESIZING = 1;
}
