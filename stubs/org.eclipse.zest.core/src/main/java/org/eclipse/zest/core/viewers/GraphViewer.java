/*
 * Stand-in for Eclipse Zest 1.x, which no Maven registry serves. Only the members the analysis
 * Graph view calls, written from that caller; drawing is done with Draw2d 3.2 (Maven Central).
 */
package org.eclipse.zest.core.viewers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.Layer;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.ScalableLayeredPane;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.zest.layouts.LayoutAlgorithm;
import org.eclipse.zest.layouts.LayoutEntity;
import org.eclipse.zest.layouts.algorithms.GridLayoutAlgorithm;

/**
 * Draws the nodes its IGraphEntityContentProvider gives (after the viewer filters) as labels with
 * the label provider's text and image, and a line to every visible node of getConnectedTo. A click
 * selects a node (its element) or a connection (an EntityConnectionData), a double-click also
 * fires the double-click listeners; nodes can be dragged. New nodes are placed by the layout
 * algorithm.
 */
public class GraphViewer extends AbstractZoomableViewer {
	private static final int MARGIN = 10;

	/**
	 * In this stub the control is a plain Draw2d FigureCanvas. In Zest, the GraphViewer's control
	 * is its Graph widget, a subclass of FigureCanvas.
	 */
	private final FigureCanvas canvas;
	private final ScalableLayeredPane pane;
	private final Layer nodeLayer;
	private final Layer connectionLayer;
	private final Map<Object, Label> nodes = new LinkedHashMap<Object, Label>();
	private final Map<EntityConnectionData, PolylineConnection> connections =
			new LinkedHashMap<EntityConnectionData, PolylineConnection>();
	private final List<Object> selection = new ArrayList<Object>();
	private LayoutAlgorithm layoutAlgorithm;
	private final Color nodeColor;
	private final Color selectedNodeColor;
	private final Color borderColor;
	private final Color selectedLineColor;

	public GraphViewer(Composite parent, int style) {
		// Draw2d 3.2's canvas takes scroll and buffering bits only (no SWT.BORDER)
		canvas = new FigureCanvas(parent, (style & (SWT.H_SCROLL | SWT.V_SCROLL | SWT.NO_REDRAW_RESIZE))
				| SWT.DOUBLE_BUFFERED);
		nodeColor = new Color(canvas.getDisplay(), 216, 228, 248);
		selectedNodeColor = new Color(canvas.getDisplay(), 255, 230, 140);
		borderColor = new Color(canvas.getDisplay(), 90, 110, 150);
		selectedLineColor = new Color(canvas.getDisplay(), 40, 90, 220);
		pane = new ScalableLayeredPane();
		pane.setOpaque(true);
		pane.setBackgroundColor(canvas.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		connectionLayer = new Layer();
		nodeLayer = new Layer();
		nodeLayer.setLayoutManager(new XYLayout());
		pane.add(connectionLayer);
		pane.add(nodeLayer);
		pane.addMouseListener(new MouseListener.Stub() {
			@Override
			public void mousePressed(MouseEvent me) {
				select(null);
			}
		});
		canvas.setContents(pane);
		canvas.addDisposeListener(e -> {
			nodeColor.dispose();
			selectedNodeColor.dispose();
			borderColor.dispose();
			selectedLineColor.dispose();
		});
		hookControl(canvas);
	}

	@Override
	public Control getControl() {
		return canvas;
	}

	public void setLayoutAlgorithm(LayoutAlgorithm algorithm, boolean applyNow) {
		this.layoutAlgorithm = algorithm;
		if (applyNow)
			applyLayout();
	}

	/** Places every node with the current algorithm (a grid when none is set). */
	public void applyLayout() {
		if (nodes.isEmpty())
			return;
		List<Object> elements = new ArrayList<Object>(nodes.keySet());
		Map<Object, Integer> index = new HashMap<Object, Integer>();
		LayoutEntity[] entities = new LayoutEntity[elements.size()];
		double maxW = 0, maxH = 0;
		for (int i = 0; i < entities.length; i++) {
			Label l = nodes.get(elements.get(i));
			Rectangle r = constraint(l);
			entities[i] = new LayoutEntity(r.x + r.width / 2.0, r.y + r.height / 2.0, r.width, r.height, r.x >= 0);
			index.put(elements.get(i), i);
			maxW = Math.max(maxW, r.width);
			maxH = Math.max(maxH, r.height);
		}
		for (EntityConnectionData c : connections.keySet()) {
			int s = index.get(c.source), d = index.get(c.dest);
			entities[s].neighbours.add(d);
			entities[d].neighbours.add(s);
		}
		org.eclipse.swt.graphics.Rectangle area = canvas.getClientArea();
		double w = Math.max(area.width, 400) / getZoom(), h = Math.max(area.height, 300) / getZoom();
		double mx = maxW / 2 + MARGIN, my = maxH / 2 + MARGIN;
		LayoutAlgorithm algorithm = layoutAlgorithm != null ? layoutAlgorithm : new GridLayoutAlgorithm(0);
		algorithm.applyLayout(entities, mx, my, Math.max(1, w - 2 * mx), Math.max(1, h - 2 * my));
		for (int i = 0; i < entities.length; i++) {
			Label l = nodes.get(elements.get(i));
			Rectangle r = constraint(l);
			nodeLayer.setConstraint(l, new Rectangle((int) Math.round(entities[i].x - r.width / 2.0),
					(int) Math.round(entities[i].y - r.height / 2.0), r.width, r.height));
		}
		nodeLayer.revalidate();
	}

	private Rectangle constraint(Label l) {
		Object c = nodeLayer.getLayoutManager().getConstraint(l);
		return c instanceof Rectangle ? (Rectangle) c : new Rectangle(-1, -1, 0, 0);
	}

	@Override
	public void setZoom(double zoom) {
		pane.setScale(zoom);
		pane.revalidate();
		canvas.redraw();
	}

	@Override
	public double getZoom() {
		return pane.getScale();
	}

	@Override
	public void zoomToFit() {
		Rectangle all = null;
		for (Label l : nodes.values()) {
			Rectangle r = constraint(l);
			all = all == null ? r.getCopy() : all.union(r);
		}
		org.eclipse.swt.graphics.Rectangle area = canvas.getClientArea();
		if (all == null || area.width == 0 || area.height == 0)
			return;
		double zoom = Math.min(area.width / (double) (all.right() + MARGIN), area.height / (double) (all.bottom() + MARGIN));
		setZoom(Math.max(0.05, zoom));
	}

	@Override
	protected void inputChanged(Object input, Object oldInput) {
		refresh();
	}

	@Override
	protected void internalRefresh(Object element) {
		if (canvas.isDisposed())
			return;
		IGraphEntityContentProvider cp = (IGraphEntityContentProvider) getContentProvider();
		Object input = getInput();
		Set<Object> visible = new LinkedHashSet<Object>();
		if (cp != null && input != null)
			Collections.addAll(visible, getFilteredChildren(input));

		boolean added = false;
		for (Iterator<Map.Entry<Object, Label>> it = nodes.entrySet().iterator(); it.hasNext();) {
			Map.Entry<Object, Label> e = it.next();
			if (!visible.contains(e.getKey())) {
				nodeLayer.remove(e.getValue());
				it.remove();
			}
		}
		for (Object o : visible) {
			Label l = nodes.get(o);
			if (l == null) {
				l = createNode(o);
				nodes.put(o, l);
				added = true;
			}
			updateNode(o, l);
		}

		Set<EntityConnectionData> wanted = new LinkedHashSet<EntityConnectionData>();
		if (cp != null) {
			for (Object o : visible) {
				Object[] to = cp.getConnectedTo(o);
				if (to == null)
					continue;
				for (Object d : to) {
					if (d != null && !d.equals(o) && visible.contains(d)
							&& !wanted.contains(new EntityConnectionData(d, o)))
						wanted.add(new EntityConnectionData(o, d));
				}
			}
		}
		for (Iterator<Map.Entry<EntityConnectionData, PolylineConnection>> it = connections.entrySet().iterator(); it.hasNext();) {
			Map.Entry<EntityConnectionData, PolylineConnection> e = it.next();
			if (!wanted.contains(e.getKey())) {
				connectionLayer.remove(e.getValue());
				it.remove();
			}
		}
		for (EntityConnectionData c : wanted) {
			PolylineConnection pc = connections.get(c);
			if (pc == null) {
				pc = createConnection(c);
				connections.put(c, pc);
			}
			updateConnection(c, pc);
		}
		selection.retainAll(all());
		if (added)
			applyLayout();
		showSelection();
	}

	private Set<Object> all() {
		Set<Object> all = new LinkedHashSet<Object>(nodes.keySet());
		all.addAll(connections.keySet());
		return all;
	}

	private Label createNode(final Object element) {
		final Label l = new Label();
		l.setOpaque(true);
		l.setBorder(new LineBorder(borderColor, 1));
		nodeLayer.add(l, new Rectangle(-1, -1, 0, 0));
		l.addMouseListener(new MouseListener.Stub() {
			@Override
			public void mousePressed(MouseEvent me) {
				select(element);
				me.consume();
			}

			@Override
			public void mouseDoubleClicked(MouseEvent me) {
				select(element);
				fireDoubleClick(new DoubleClickEvent(GraphViewer.this, getSelection()));
			}
		});
		l.addMouseMotionListener(new MouseMotionListener.Stub() {
			@Override
			public void mouseDragged(MouseEvent me) {
				Rectangle r = constraint(l).getCopy();
				Point p = me.getLocation();
				r.x = p.x - r.width / 2;
				r.y = p.y - r.height / 2;
				nodeLayer.setConstraint(l, r);
			}
		});
		return l;
	}

	private void updateNode(Object element, Label l) {
		IBaseLabelProvider lp = getLabelProvider();
		if (lp instanceof ILabelProvider) {
			l.setText(" " + ((ILabelProvider) lp).getText(element) + " ");
			l.setIcon(((ILabelProvider) lp).getImage(element));
		} else {
			l.setText(String.valueOf(element));
		}
		Dimension size = l.getPreferredSize().getCopy().expand(6, 4);
		Rectangle r = constraint(l);
		nodeLayer.setConstraint(l, new Rectangle(r.x, r.y, size.width, size.height));
	}

	private PolylineConnection createConnection(final EntityConnectionData data) {
		PolylineConnection pc = new PolylineConnection();
		pc.setSourceAnchor(new ChopboxAnchor(nodes.get(data.source)));
		pc.setTargetAnchor(new ChopboxAnchor(nodes.get(data.dest)));
		pc.setTolerance(3);
		connectionLayer.add(pc);
		pc.addMouseListener(new MouseListener.Stub() {
			@Override
			public void mousePressed(MouseEvent me) {
				select(data);
				me.consume();
			}

			@Override
			public void mouseDoubleClicked(MouseEvent me) {
				select(data);
				fireDoubleClick(new DoubleClickEvent(GraphViewer.this, getSelection()));
			}
		});
		return pc;
	}

	private void updateConnection(EntityConnectionData data, PolylineConnection pc) {
		int style = 0, width = 1;
		Color color = null;
		IFigure tooltip = null;
		IBaseLabelProvider lp = getLabelProvider();
		if (lp instanceof IConnectionStyleProvider) {
			IConnectionStyleProvider sp = (IConnectionStyleProvider) lp;
			style = sp.getConnectionStyle(data);
			width = sp.getLineWidth(data);
			color = sp.getColor(data);
			tooltip = sp.getTooltip(data);
		}
		pc.setLineWidth(width < 1 ? 1 : width);
		pc.setLineStyle((style & 4) != 0 ? Graphics.LINE_DASH : (style & 8) != 0 ? Graphics.LINE_DOT
				: (style & 16) != 0 ? Graphics.LINE_DASHDOT : Graphics.LINE_SOLID);
		pc.setTargetDecoration((style & 2) != 0 ? new PolygonDecoration() : null);
		pc.setForegroundColor(color != null ? color : canvas.getDisplay().getSystemColor(SWT.COLOR_BLACK));
		pc.setToolTip(tooltip);
	}

	private void select(Object element) {
		selection.clear();
		if (element != null)
			selection.add(element);
		showSelection();
		updateSelection(getSelection());
	}

	private void showSelection() {
		for (Map.Entry<Object, Label> e : nodes.entrySet())
			e.getValue().setBackgroundColor(selection.contains(e.getKey()) ? selectedNodeColor : nodeColor);
		IBaseLabelProvider lp = getLabelProvider();
		for (Map.Entry<EntityConnectionData, PolylineConnection> e : connections.entrySet()) {
			if (selection.contains(e.getKey())) {
				Color h = lp instanceof IConnectionStyleProvider
						? ((IConnectionStyleProvider) lp).getHighlightColor(e.getKey()) : null;
				e.getValue().setForegroundColor(h != null ? h : selectedLineColor);
			} else {
				updateConnection(e.getKey(), e.getValue());
			}
		}
	}

	@Override
	protected Widget doFindInputItem(Object element) {
		// This stub keeps no item widgets: finding an element always gives null, and updating an
		// item does nothing. In Zest, nodes and connections are GraphItem widgets that these
		// methods find and update. Here, label changes show only through refresh.
		return null;
	}

	@Override
	protected Widget doFindItem(Object element) {
		return null;
	}

	@Override
	protected void doUpdateItem(Widget item, Object element, boolean fullMap) {
	}

	@Override
	@SuppressWarnings("rawtypes")
	protected List getSelectionFromWidget() {
		return new ArrayList<Object>(selection);
	}

	@Override
	@SuppressWarnings("rawtypes")
	protected void setSelectionToWidget(List list, boolean reveal) {
		selection.clear();
		if (list != null) {
			Set<Object> all = all();
			for (Object o : list)
				if (all.contains(o))
					selection.add(o);
		}
		showSelection();
	}

	@Override
	public void reveal(Object element) {
		Label l = nodes.get(element);
		if (l != null)
			canvas.scrollSmoothTo(constraint(l).x, constraint(l).y);
	}
}
