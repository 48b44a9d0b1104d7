/*
 * Stand-in for Eclipse Zest 1.x, which no Maven registry serves. Only the members the analysis
 * Graph view calls, written from that caller; drawing is done with Draw2d 3.2 (Maven Central).
 */
package org.eclipse.zest.layouts.algorithms;

import java.util.Random;

import org.eclipse.zest.layouts.LayoutAlgorithm;
import org.eclipse.zest.layouts.LayoutEntity;

/**
 * Force-directed layout (Fruchterman-Reingold): nodes repel each other, connections pull their
 * ends together; starts from the current places, unplaced nodes at random.
 */
public class SpringLayoutAlgorithm implements LayoutAlgorithm {
	private static final int ITERATIONS = 200;
	private final int style;

	public SpringLayoutAlgorithm(int style) {
		this.style = style;
	}

	@Override
	public void applyLayout(LayoutEntity[] nodes, double x, double y, double width, double height) {
		int n = nodes.length;
		if (n == 0)
			return;
		Random random = new Random(n);
		for (LayoutEntity e : nodes) {
			if (!e.placed) {
				e.x = x + random.nextDouble() * width;
				e.y = y + random.nextDouble() * height;
				e.placed = true;
			}
		}
		double k = Math.sqrt(width * height / n);
		double temperature = Math.max(width, height) / 10;
		double[] dx = new double[n], dy = new double[n];
		for (int it = 0; it < ITERATIONS; it++) {
			java.util.Arrays.fill(dx, 0);
			java.util.Arrays.fill(dy, 0);
			for (int i = 0; i < n; i++) {
				for (int j = i + 1; j < n; j++) {
					double ddx = nodes[i].x - nodes[j].x, ddy = nodes[i].y - nodes[j].y;
					double d = Math.max(0.01, Math.hypot(ddx, ddy));
					double f = k * k / d;
					if (d == 0.01) {
						ddx = random.nextDouble() - 0.5;
						ddy = random.nextDouble() - 0.5;
					}
					dx[i] += ddx / d * f;
					dy[i] += ddy / d * f;
					dx[j] -= ddx / d * f;
					dy[j] -= ddy / d * f;
				}
				for (int j : nodes[i].neighbours) {
					double ddx = nodes[i].x - nodes[j].x, ddy = nodes[i].y - nodes[j].y;
					double d = Math.max(0.01, Math.hypot(ddx, ddy));
					double f = d * d / k / 2;
					dx[i] -= ddx / d * f;
					dy[i] -= ddy / d * f;
				}
			}
			for (int i = 0; i < n; i++) {
				double d = Math.max(0.01, Math.hypot(dx[i], dy[i]));
				double step = Math.min(d, temperature);
				nodes[i].x = Math.min(x + width, Math.max(x, nodes[i].x + dx[i] / d * step));
				nodes[i].y = Math.min(y + height, Math.max(y, nodes[i].y + dy[i] / d * step));
			}
			temperature *= 0.97;
		}
	}
}
