/*
 * Stand-in for Eclipse Zest 1.x, which no Maven registry serves. Only the members the analysis
 * Graph view calls, written from that caller; drawing is done with Draw2d 3.2 (Maven Central).
 */
package org.eclipse.zest.core.viewers;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/** Menu items for zoom levels and "Fit", acting on the part's zoomable viewer. */
public class ZoomContributionViewItem extends ContributionItem {
	static final double[] LEVELS = { 0.25, 0.5, 0.75, 1.0, 1.5, 2.0, 4.0 };
	private final IZoomableWorkbenchPart part;

	public ZoomContributionViewItem(IZoomableWorkbenchPart part) {
		this.part = part;
	}

	@Override
	public boolean isDynamic() {
		return true;
	}

	@Override
	public void fill(Menu menu, int index) {
		AbstractZoomableViewer viewer = part.getZoomableViewer();
		double current = viewer == null ? 1.0 : viewer.getZoom();
		int at = index < 0 ? menu.getItemCount() : index;
		for (double level : LEVELS) {
			MenuItem item = new MenuItem(menu, SWT.RADIO, at++);
			item.setText((int) Math.round(level * 100) + "%");
			item.setSelection(Math.abs(level - current) < 1e-6);
			item.addListener(SWT.Selection, e -> {
				AbstractZoomableViewer v = part.getZoomableViewer();
				if (v != null && item.getSelection())
					v.setZoom(level);
			});
		}
		MenuItem fit = new MenuItem(menu, SWT.PUSH, at);
		fit.setText("Fit");
		fit.addListener(SWT.Selection, e -> {
			AbstractZoomableViewer v = part.getZoomableViewer();
			if (v != null)
				v.zoomToFit();
		});
	}
}
