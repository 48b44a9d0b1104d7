/*
 * Logs workspace resource changes at debug level. For each event it walks the whole delta tree and
 * writes one line per node. Each line gives the change kind, any moved-from and moved-to paths,
 * and the resource, followed by one line per persistent property of that resource. resourceChanged
 * passes the event's delta to dumpResourceDelta, whose visitor calls the two private helpers for
 * each node. No state is kept between events.
 */
package it.jrc.osint.workspace.internal;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.QualifiedName;

public class DebugResourceMonitorListener implements IResourceChangeListener {

    private static final Logger log = LogManager.getLogger(DebugResourceMonitorListener.class.getName());

    public void dumpResourceDelta(final IResourceDelta delta) {
	// Some event types carry no delta, so there is nothing to walk.
	if (delta == null)
	    return;
	try {
	    delta.accept(new IResourceDeltaVisitor() {
		public boolean visit(IResourceDelta delta) {

		    StringBuffer buf = new StringBuffer(80);

		    switch (delta.getKind()) {
		    case IResourceDelta.ADDED:
			buf.append("ADDED");
			break;
		    case IResourceDelta.REMOVED:
			buf.append("REMOVED");
			break;
		    case IResourceDelta.CHANGED:
			buf.append("CHANGED");
			break;
		    // Kinds other than the three named ones are logged as their raw number in brackets.
		    default:
			buf.append("[");
			buf.append(delta.getKind());
			buf.append("]");
			break;
		    }

		    buf.append(" ");
		    // The flag text comes straight before the resource with no space, e.g. a move gives
		    // "ADDED (MF=/p/a.txt)/p/b.txt".
		    buf.append(dumpResourceDeltaFlags(delta));
		    buf.append(delta.getResource());

		    log.debug(buf.toString());

		    dumpResourceProperties(delta.getResource());

		    // Returning true makes the visitor descend into the children, so the whole subtree is
		    // logged.
		    return true;
		}

	    });
	} catch (CoreException e) {
	    log.error("Failed to collect resource change", e);
	}
    }

    public void resourceChanged(IResourceChangeEvent event) {
	IResourceDelta delta = event.getDelta();
	dumpResourceDelta(delta);

    }

    private void dumpResourceProperties(IResource resource) {
	if (resource == null)
	    return;
	// A removed resource has no readable persistent properties, so only existing ones are dumped.
	if (!resource.exists())
	    return;
	try {
	    Map<QualifiedName, String> persistantProperties = resource.getPersistentProperties();
	    for (Map.Entry<QualifiedName, String> entry : persistantProperties.entrySet()) {
		log.debug("Property " + entry.getKey().toString() + " : " + persistantProperties.get(entry.getKey()));
	    }
	} catch (Throwable t) {
	    log.error("Failed to dump resource properties", t);
	}
    }

    private String dumpResourceDeltaFlags(IResourceDelta delta) {
	StringBuffer buf = new StringBuffer();
	try {
	    int flags = delta.getFlags();
	    buf.append("(");
	    // The same mask test is used for MOVED_TO; both can be set on one delta, giving
	    // "(MF=...MT=...)".
	    if ((flags & IResourceDelta.MOVED_FROM) == IResourceDelta.MOVED_FROM) {
		buf.append("MF=");
		IPath movedFromPath = delta.getMovedFromPath();
		if (movedFromPath != null)
		    buf.append(movedFromPath.toString());
	    }
	    if ((flags & IResourceDelta.MOVED_TO) == IResourceDelta.MOVED_TO) {
		buf.append("MT=");
		IPath movedToPath = delta.getMovedToPath();
		if (movedToPath != null)
		    buf.append(movedToPath.toString());
	    }

	    buf.append(")");
	} catch (Throwable e) {

	}
	return buf.toString();
    }
}
