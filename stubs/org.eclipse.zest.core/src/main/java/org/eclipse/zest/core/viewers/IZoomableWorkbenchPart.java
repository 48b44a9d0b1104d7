/*
 * Stand-in for Eclipse Zest 1.x, which no Maven registry serves. Only the members the analysis
 * Graph view calls, written from that caller; drawing is done with Draw2d 3.2 (Maven Central).
 */
package org.eclipse.zest.core.viewers;

/** A part whose viewer can be zoomed by a ZoomContributionViewItem. */
public interface IZoomableWorkbenchPart {
	AbstractZoomableViewer getZoomableViewer();
}
