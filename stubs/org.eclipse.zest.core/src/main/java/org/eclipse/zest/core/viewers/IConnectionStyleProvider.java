/*
 * Stand-in for Eclipse Zest 1.x, which no Maven registry serves. Only the members the analysis
 * Graph view calls, written from that caller; drawing is done with Draw2d 3.2 (Maven Central).
 */
package org.eclipse.zest.core.viewers;

import org.eclipse.draw2d.IFigure;
import org.eclipse.swt.graphics.Color;

/**
 * Look of a connection, asked of the label provider with the connection's EntityConnectionData.
 * Style bits: 2 directed (arrow head), 4 dashed, 8 dotted, 16 dash-dot, otherwise solid. A width
 * below 1 and null colours mean the defaults.
 */
public interface IConnectionStyleProvider {
	int getConnectionStyle(Object rel);

	Color getColor(Object rel);

	Color getHighlightColor(Object rel);

	int getLineWidth(Object rel);

	IFigure getTooltip(Object entity);
}
