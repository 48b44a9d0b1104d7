/*
 * Stand-in for Eclipse Zest 1.x, which no Maven registry serves. Only the members the analysis
 * Graph view calls, written from that caller; drawing is done with Draw2d 3.2 (Maven Central).
 */
package org.eclipse.zest.layouts.algorithms;

import org.eclipse.zest.layouts.LayoutEntity;

/** Left-to-right tree: the depth gives the column. */
public class HorizontalTreeLayoutAlgorithm extends TreeLayoutAlgorithm {

	public HorizontalTreeLayoutAlgorithm(int style) {
		super(style);
	}

	@Override
	public void applyLayout(LayoutEntity[] nodes, double x, double y, double width, double height) {
		place(nodes, levels(nodes), x, y, width, height, true);
	}
}
