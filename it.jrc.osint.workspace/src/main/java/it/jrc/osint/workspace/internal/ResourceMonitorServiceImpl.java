/*
 * Registers a workspace listener for pre-delete and pre-build changes, walks each change delta
 * with a ResourceDeltaVisitor into a list of ResourceEvent, and hands that same list to every live
 * subscription. Add and remove calls never touch the live set directly. They queue into pending
 * sets, which updateSubscriptions applies at the start of each notification and in stop. start
 * must run before stop, since stop unregisters the listener instance that start created.
 */
package it.jrc.osint.workspace.internal;

import it.jrc.osint.ResourceId;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.workspace.ResourceEvent;
import it.jrc.osint.workspace.WorkspacePlugin;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Monitors the workspace resources and notifies the subscribed "listeners" of
 * any change.
 * <p>
 * The resource deltas are collected with a {@link ResourceDeltaVisitor} and
 * passed on as a list of events.
 * </p>
 * <p>
 * Listeners can be added / removed while the service is running. The pending
 * additions and removals are applied before the next notification.
 * </p>
 * 
 */
public class ResourceMonitorServiceImpl implements ResourceMonitorService {
	/**
	 * Logger
	 */
	private static final Logger log = LogManager
			.getLogger(ResourceMonitorServiceImpl.class.getName());

	/**
	 * Set by start, so that stop can unregister this same instance.
	 */
	private IResourceChangeListener changeListener;

	/**
	 * Declared as an inner class so that it can reach fireParsedEvents on the enclosing service.
	 */
	private class ResourceChangeListener implements IResourceChangeListener {
		public void resourceChanged(IResourceChangeEvent event) {
			try {
				int eventType = event.getType();

				log.debug("event.getType=" + eventType);

				IResourceDelta rootDelta;
				rootDelta = event.getDelta();

				// With no delta there is nothing to walk, so no subscriber hears of this event.
				if (rootDelta == null) {
					return;
				}
				ResourceDeltaVisitor visitor = new ResourceDeltaVisitor();
				event.getDelta().accept(visitor);

				fireParsedEvents(visitor.getEvents());
			} catch (CoreException e) {
				log.error("Failed to collect resource change", e);
			}
		}
	}

	/**
	 * Subscriptions currently notified
	 */
	private Set<ResourceMonitorSubscription> subscriptions = new HashSet<ResourceMonitorSubscription>();

	/**
	 * Subscriptions whose listeners are to be removed at the next update
	 */
	private Set<ResourceMonitorSubscription> subscriptionsToBeRemoved = new HashSet<ResourceMonitorSubscription>();

	/**
	 * Subscriptions which have been added but not used yet
	 */
	private Set<ResourceMonitorSubscription> subscriptionsToBeAdded = new HashSet<ResourceMonitorSubscription>();

	public void start() {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		changeListener = new ResourceChangeListener();
		// The two event kinds are OR-ed into one mask, so other kinds of change never reach this
		// listener.
		workspace.addResourceChangeListener(changeListener,
				IResourceChangeEvent.PRE_DELETE
						| IResourceChangeEvent.PRE_BUILD);
	}

	public void stop() {
		// Applies any queued adds and removes, so that nothing is left pending at shutdown.
		updateSubscriptions();
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		workspace.removeResourceChangeListener(changeListener);
	}

	@Override
	public void addListener(ResourceMonitorListener listener, IPath path) {
		// Casts to the implementation to reach its file index, resolves the path to an id, and
		// then subscribes by that id.
		WorkspaceServiceImpl ws = (WorkspaceServiceImpl) WorkspacePlugin
				.getWorkspaceService();
		FileIndex fi = ws.getFileIndex();
		ResourceId id = fi.getId(path);
		addListener(listener, id);
	}

	@Override
	public void addListener(ResourceMonitorListener listener, ResourceId id) {

		ResourceIdSubscription s = new ResourceIdSubscription(listener, id);
		// Only queued here; the listener hears nothing until the next change applies the pending
		// sets.
		subscriptionsToBeAdded.add(s);
	}

	@Override
	public void addListener(ResourceMonitorListener listener) {

		ResourceMonitorSubscription s = new ResourceMonitorSubscription(
				listener);
		subscriptionsToBeAdded.add(s);
	}

	@Override
	public void removeListener(ResourceMonitorListener listener) {
		// This subscription carries only the listener, because removal matches subscriptions by
		// listener equality alone.
		subscriptionsToBeRemoved.add(new ResourceMonitorSubscription(listener));
	}

	private void updateSubscriptions() {
		// Adds are applied before removes, so a listener that is added and then removed between
		// two notifications ends up removed.
		for (ResourceMonitorSubscription s : subscriptionsToBeAdded) {
			subscriptions.add(s);
		}
		subscriptionsToBeAdded.clear();

		for (ResourceMonitorSubscription s : subscriptionsToBeRemoved) {
			Iterator<ResourceMonitorSubscription> it = subscriptions.iterator();
			while (it.hasNext()) {
				ResourceMonitorSubscription es = it.next();
				// Every live subscription with an equal listener is dropped, including those bound
				// to an id or a path.
				if (es.getListener().equals(s.getListener())) {
					it.remove();
				}
			}
		}
		subscriptionsToBeRemoved.clear();
	}

	private void fireParsedEvents(List<ResourceEvent> events) {
		// Pending changes are applied before the loop, so the live set is not modified while it is
		// being iterated.
		updateSubscriptions();
		for (ResourceMonitorSubscription s : subscriptions) {
			s.processEvents(events);
		}
	}
}
