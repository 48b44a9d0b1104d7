/*
 * Stand-in for Eclipse Zest 1.x, which no Maven registry serves. Only the members the analysis
 * Graph view calls, written from that caller; drawing is done with Draw2d 3.2 (Maven Central).
 */
package org.eclipse.zest.layouts.algorithms;

import org.eclipse.zest.layouts.LayoutAlgorithm;
import org.eclipse.zest.layouts.LayoutEntity;

/** Runs the given algorithms in turn, each starting from where the one before left the nodes. */
public class CompositeLayoutAlgorithm implements LayoutAlgorithm {
	private final LayoutAlgorithm[] algorithms;

	public CompositeLayoutAlgorithm(LayoutAlgorithm[] algorithms) {
		this.algorithms = algorithms;
	}

	@Override
	public void applyLayout(LayoutEntity[] nodes, double x, double y, double width, double height) {
		for (LayoutAlgorithm a : algorithms)
			a.applyLayout(nodes, x, y, width, height);
	}
}
