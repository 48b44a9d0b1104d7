/*
 * Stand-in for Eclipse Zest 1.x, which no Maven registry serves. Only the members the analysis
 * Graph view calls, written from that caller; drawing is done with Draw2d 3.2 (Maven Central).
 */
package org.eclipse.zest.layouts;

/** Places the nodes inside the area (x, y, width, height). */
public interface LayoutAlgorithm {
	void applyLayout(LayoutEntity[] nodes, double x, double y, double width, double height);
}
