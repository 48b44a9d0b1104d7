/*
 * Stand-in for Eclipse Zest 1.x, which no Maven registry serves. Only the members the analysis
 * Graph view calls, written from that caller; drawing is done with Draw2d 3.2 (Maven Central).
 */
package org.eclipse.zest.layouts.algorithms;

import org.eclipse.zest.layouts.LayoutAlgorithm;
import org.eclipse.zest.layouts.LayoutEntity;

/** Nodes in rows and columns of equal cells, as square as the count allows. */
public class GridLayoutAlgorithm implements LayoutAlgorithm {
	private final int style;

	public GridLayoutAlgorithm(int style) {
		this.style = style;
	}

	@Override
	public void applyLayout(LayoutEntity[] nodes, double x, double y, double width, double height) {
		if (nodes.length == 0)
			return;
		int cols = (int) Math.ceil(Math.sqrt(nodes.length));
		int rows = (nodes.length + cols - 1) / cols;
		for (int i = 0; i < nodes.length; i++) {
			nodes[i].x = x + width * (i % cols + 0.5) / cols;
			nodes[i].y = y + height * (i / cols + 0.5) / rows;
			nodes[i].placed = true;
		}
	}
}
