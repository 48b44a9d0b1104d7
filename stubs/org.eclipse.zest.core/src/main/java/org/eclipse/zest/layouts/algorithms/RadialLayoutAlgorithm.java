/*
 * Stand-in for Eclipse Zest 1.x, which no Maven registry serves. Only the members the analysis
 * Graph view calls, written from that caller; drawing is done with Draw2d 3.2 (Maven Central).
 */
package org.eclipse.zest.layouts.algorithms;

import java.util.List;

import org.eclipse.zest.layouts.LayoutAlgorithm;
import org.eclipse.zest.layouts.LayoutEntity;

/** The tree rows as rings around the centre, the roots in the middle. */
public class RadialLayoutAlgorithm implements LayoutAlgorithm {
	private final int style;

	public RadialLayoutAlgorithm(int style) {
		this.style = style;
	}

	@Override
	public void applyLayout(LayoutEntity[] nodes, double x, double y, double width, double height) {
		List<List<Integer>> levels = TreeLayoutAlgorithm.levels(nodes);
		double cx = x + width / 2, cy = y + height / 2;
		double maxR = Math.min(width, height) / 2;
		for (int d = 0; d < levels.size(); d++) {
			List<Integer> ring = levels.get(d);
			double r = levels.size() == 1 ? (ring.size() == 1 ? 0 : maxR) : maxR * d / (levels.size() - 1);
			if (r == 0 && ring.size() > 1)
				r = maxR / levels.size();
			for (int i = 0; i < ring.size(); i++) {
				double angle = 2 * Math.PI * i / ring.size();
				LayoutEntity e = nodes[ring.get(i)];
				e.x = cx + r * Math.cos(angle);
				e.y = cy + r * Math.sin(angle);
				e.placed = true;
			}
		}
	}
}
