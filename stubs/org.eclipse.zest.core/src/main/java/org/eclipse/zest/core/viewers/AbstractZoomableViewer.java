/*
 * Stand-in for Eclipse Zest 1.x, which no Maven registry serves. Only the members the analysis
 * Graph view calls, written from that caller; drawing is done with Draw2d 3.2 (Maven Central).
 */
package org.eclipse.zest.core.viewers;

import org.eclipse.jface.viewers.StructuredViewer;

/** A structured viewer whose drawing can be scaled. */
public abstract class AbstractZoomableViewer extends StructuredViewer {

	/** Scale of the drawing, 1.0 = 100 %. */
	public abstract void setZoom(double zoom);

	public abstract double getZoom();

	/** Scales the drawing so that every node fits the visible area. */
	public abstract void zoomToFit();
}
