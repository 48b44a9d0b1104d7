/*
 * Stand-in for Eclipse Zest 1.x, which no Maven registry serves. Only the members the analysis
 * Graph view calls, written from that caller; drawing is done with Draw2d 3.2 (Maven Central).
 */
package org.eclipse.zest.core.viewers;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/** Content given as nodes (getElements) and, per node, the nodes it connects to. */
public interface IGraphEntityContentProvider extends IStructuredContentProvider {
	Object[] getConnectedTo(Object entity);
}
