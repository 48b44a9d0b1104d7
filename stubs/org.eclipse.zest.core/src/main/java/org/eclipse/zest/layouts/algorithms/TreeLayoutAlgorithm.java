/*
 * Stand-in for Eclipse Zest 1.x, which no Maven registry serves. Only the members the analysis
 * Graph view calls, written from that caller; drawing is done with Draw2d 3.2 (Maven Central).
 */
package org.eclipse.zest.layouts.algorithms;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.eclipse.zest.layouts.LayoutAlgorithm;
import org.eclipse.zest.layouts.LayoutEntity;

/**
 * Top-down tree: each connected part is walked breadth first from its best connected node; the
 * depth gives the row, the order within the depth the column.
 */
public class TreeLayoutAlgorithm implements LayoutAlgorithm {
	protected final int style;

	public TreeLayoutAlgorithm(int style) {
		this.style = style;
	}

	@Override
	public void applyLayout(LayoutEntity[] nodes, double x, double y, double width, double height) {
		List<List<Integer>> levels = levels(nodes);
		place(nodes, levels, x, y, width, height, false);
	}

	/** Rows of node indexes, roots (the most connected node of each part) first. */
	static List<List<Integer>> levels(LayoutEntity[] nodes) {
		int n = nodes.length;
		int[] depth = new int[n];
		Arrays.fill(depth, -1);
		Integer[] order = new Integer[n];
		for (int i = 0; i < n; i++)
			order[i] = i;
		Arrays.sort(order, (a, b) -> nodes[b].neighbours.size() - nodes[a].neighbours.size());
		List<List<Integer>> levels = new ArrayList<List<Integer>>();
		for (int root : order) {
			if (depth[root] >= 0)
				continue;
			Deque<Integer> queue = new ArrayDeque<Integer>();
			depth[root] = 0;
			queue.add(root);
			while (!queue.isEmpty()) {
				int v = queue.poll();
				while (levels.size() <= depth[v])
					levels.add(new ArrayList<Integer>());
				levels.get(depth[v]).add(v);
				for (int w : nodes[v].neighbours) {
					if (depth[w] < 0) {
						depth[w] = depth[v] + 1;
						queue.add(w);
					}
				}
			}
		}
		return levels;
	}

	static void place(LayoutEntity[] nodes, List<List<Integer>> levels, double x, double y, double width,
			double height, boolean horizontal) {
		double across = horizontal ? height : width;
		double along = horizontal ? width : height;
		for (int d = 0; d < levels.size(); d++) {
			List<Integer> row = levels.get(d);
			double a = along * (d + 0.5) / levels.size();
			for (int i = 0; i < row.size(); i++) {
				double c = across * (i + 0.5) / row.size();
				LayoutEntity e = nodes[row.get(i)];
				e.x = x + (horizontal ? a : c);
				e.y = y + (horizontal ? c : a);
				e.placed = true;
			}
		}
	}
}
