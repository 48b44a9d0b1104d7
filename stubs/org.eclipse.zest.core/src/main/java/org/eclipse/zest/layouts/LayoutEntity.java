/*
 * Stand-in for Eclipse Zest 1.x, which no Maven registry serves. Only the members the analysis
 * Graph view calls, written from that caller; drawing is done with Draw2d 3.2 (Maven Central).
 */
package org.eclipse.zest.layouts;

/**
 * One node as a layout algorithm sees it: its centre (x, y), which the algorithm sets, its size
 * and the indexes of its neighbours.
 */
public class LayoutEntity {
	public double x;
	public double y;
	public final double width;
	public final double height;
	public boolean placed;
	public final java.util.List<Integer> neighbours = new java.util.ArrayList<Integer>();

	public LayoutEntity(double x, double y, double width, double height, boolean placed) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.placed = placed;
	}
}
